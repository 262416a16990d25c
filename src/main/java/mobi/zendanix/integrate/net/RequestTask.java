/*
 * Runs one HTTP call as an AsyncTask whose first parameter is the URL and whose optional second is
 * the body. onPreExecute shows the dialog on the UI thread. In the background, the body is encoded
 * with Codec, a watchdog thread is started, the GET or POST is sent, and the reply is decoded and
 * handed to the parser. That step leaves a result, or an error code and message in fields, which
 * onPostExecute reads to call the callback. If the watchdog fires first, it cancels the task and
 * reports failure through abortRequest.
 */
package mobi.zendanix.integrate.net;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import mobi.zendanix.integrate.ui.dialog.LoadingDialog;
import mobi.zendanix.integrate.util.Codec;
import mobi.zendanix.integrate.util.Logger;
import mobi.zendanix.integrate.util.StringUtil;

import org.json.JSONObject;

public class RequestTask<T> extends AsyncTask<String, Integer, T> {

	public static final int METHOD_GET = 1;
	public static final int METHOD_POST = 2;
	/**
	 * Written by doInBackground and read on the UI thread by onPostExecute or abortRequest. They
	 * stay 0 and null until a failure path sets them.
	 */
	private int errorCode;
	private String errorMessage;
	private Context context;
	private int method;
	/**
	 * Timeouts are in milliseconds. requestTimeout is the watchdog limit and stays 0, which
	 * disables the watchdog, unless it is set.
	 */
	private int connectTimeout;
	private int requestTimeout;
	private LoadingDialog dialog;
	private ResultCallback<T> callback;
	private ResultParser<T> parser;
	private int readTimeout;

	public RequestTask(Context context, ResultCallback<T> callback) {
		this(context, METHOD_POST, callback);
	}

	public RequestTask(Context context, int method, ResultCallback<T> callback) {
		this(context, method, null, null, callback);
	}

	public RequestTask(Context context, ResultParser<T> parser,
			ResultCallback<T> callback) {
		this(context, METHOD_POST, null, parser, callback);
	}

	public RequestTask(Context context, LoadingDialog dialog,
			ResultParser<T> parser, ResultCallback<T> callback) {
		this(context, METHOD_POST, dialog, parser, callback);
	}

	public RequestTask(Context context, int method, ResultParser<T> parser,
			ResultCallback<T> callback) {
		this(context, method, null, parser, callback);
	}

	public RequestTask(Context context, int method, LoadingDialog dialog,
			ResultParser<T> parser, ResultCallback<T> callback) {
		this.context = context;
		this.method = method;
		this.dialog = dialog;
		this.parser = parser;
		this.callback = callback;
	}

	@Override
	protected void onPreExecute() {
		try {
			if (dialog != null) {
				dialog.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected T doInBackground(String... params) {
		if (params.length == 0) {
			errorCode = -1;
			errorMessage = "参数错误！";
			return null;
		}

		try {
			String url = params[0];
			String post = "";
			// Only exactly two parameters carry a body; with three or more the body stays empty.
			if (params.length == 2) {
				post = params[1];
			}

			Logger.log("url = " + url + "\n" + "post = " + post);
			// Logged before encoding, so the log shows the plain body.
			post = Codec.encode(post);

			try {
				startTimeoutTimer(getRequestTimeout());
			} catch (Exception e) {
				e.printStackTrace();
			}
			String response = "";
			if (method == METHOD_GET) {
				response = HttpClient.get(url);
			} else if (method == METHOD_POST) {
				response = HttpClient.postWithTimeout(url, post, "UTF-8",
						getConnectTimeout(), getReadTimeout());
			}
			Logger.log("content:" + response);

			String jsonClear = Codec.decode(response);

			// An empty decoded reply returns null without setting the error fields, so the
			// callback gets onFailure with code 0 and a null message.
			if (!StringUtil.isEmpty(jsonClear)) {
				if (parser != null) {
					T result = parser.parse(jsonClear);
					if (result == null) {
						// 解析器对 code 非 0 的应答返回 null：把应答的 code 和 msg 交给回调
						JSONObject answer = new JSONObject(jsonClear);
						errorCode = answer.optInt("code");
						errorMessage = answer.optString("msg");
					}
					return result;
				} else {
					// Without a parser the decoded text itself is the result, so the caller's T
					// must be String.
					return (T) jsonClear;
				}
			}

			return null;
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Reached only after an exception, which is reported as a network error with code -1.
		errorCode = -1;
		errorMessage = "网络错误，网络不给力";
		return null;
	}

	// cancels the task from its own looper thread if it is still running after the timeout
	private void startTimeoutTimer(final int timeout) {
		// Zero or negative disables the watchdog. ApiRequest passes 10000, giving a "10s" log
		// line; timeout / 1000 is integer division, so 1500 would log "1s".
		if (timeout <= 0) {
			return;
		}
		new Thread() {
			public void run() {
				try {
					Looper.prepare();
					final Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						public void run() {
							try {
								if (RequestTask.this != null
										&& RequestTask.this.getStatus() != Status.FINISHED) {
									RequestTask.this.cancel(true);
									RequestTask.this.abortRequest();
									Logger.log("-------------- request time out with "
											+ timeout / 1000 + "s");
								}
								handler.removeCallbacks(this);
								// Quitting this thread's looper ends Looper.loop, and with it the
								// thread.
								Looper.myLooper().quit();
								Logger.log(timeout / 1000 + "s" + ",request timer end");
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}, timeout);
					Looper.loop();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	@Override
	protected void onPostExecute(T result) {
		// A cancelled task reports nothing here; when the watchdog cancels it, abortRequest
		// delivers the failure instead.
		if (isCancelled()) {
			return;
		}
		try {
			if (dialog != null) {
				dialog.close();
			}
			// References are dropped before the callback, so the task no longer holds the dialog
			// or context afterwards.
			dialog = null;
			context = null;
			if (result != null) {
				callback.onSuccess(result);
			} else {
				callback.onFailure(errorCode, errorMessage);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onCancelled() {
		try {
			super.onCancelled();
			Logger.log("onCancelled");
			if (dialog != null) {
				dialog.close();
			}
			dialog = null;
			context = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void abortRequest() {
		try {
			// Failure is reported only when the context is an Activity, posted to its UI thread.
			// The error fields hold whatever doInBackground had set by then.
			if (context != null) {
				if (context instanceof Activity) {
					((Activity) context).runOnUiThread(new Runnable() {
						public void run() {
							if (dialog != null) {
								dialog.close();
							}
							if (callback != null) {
								callback.onFailure(errorCode, errorMessage);
							}
							dialog = null;
							context = null;
						}
					});
				}
			}
			Logger.log("close Request");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public int getReadTimeout() {
		return readTimeout;
	}

	public void setReadTimeout(int readTimeout) {
		this.readTimeout = readTimeout;
	}

	public int getConnectTimeout() {
		return connectTimeout;
	}

	public void setConnectTimeout(int connectTimeout) {
		this.connectTimeout = connectTimeout;
	}

	public int getRequestTimeout() {
		return requestTimeout;
	}

	public void setRequestTimeout(int requestTimeout) {
		this.requestTimeout = requestTimeout;
	}

}
