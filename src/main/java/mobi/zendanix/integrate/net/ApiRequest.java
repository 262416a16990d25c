/*
 * Sends one API call through RequestTask. When a known primary host fails or yields a null result,
 * it repeats the call once against a backup host, made by swapping the host name in the URL. A
 * backup success stores the current time in Prefs under a per-host key, and for five minutes after
 * that, later calls go straight to the backup. Once that window passes, the stored time is reset
 * to zero and the primary host is tried first again. The url field, set by request, drives every
 * helper, while the stored times live in Prefs and so outlast this object.
 */
package mobi.zendanix.integrate.net;

import android.content.Context;
import android.os.AsyncTask;

import java.util.concurrent.Executor;

import mobi.zendanix.integrate.ui.dialog.LoadingDialog;
import mobi.zendanix.integrate.util.Prefs;

public class ApiRequest<T> {

	/**
	 * Used whenever requestOn has not set an executor.
	 */
	public static final Executor THREAD_POOL_EXECUTOR = AsyncTask.THREAD_POOL_EXECUTOR;
	/**
	 * Set by requestOn and kept for later request calls on this object, including the backup
	 * retry.
	 */
	private Executor executor;
	/**
	 * Timeouts in milliseconds, copied into each RequestTask when it is built, so setters affect
	 * only requests started afterwards.
	 */
	private int connectTimeout = 10000;
	private int readTimeout = 10000;
	private int requestTimeout = 10000;
	private Context context;
	private int method;
	private LoadingDialog dialog;
	private ResultParser<T> parser;
	private ResultCallback<T> callback;
	private String url;

	public static final int METHOD_GET = 1;
	public static final int METHOD_POST = 2;

	/**
	 * Constructors that omit the method pass METHOD_POST, and those that omit the dialog or parser
	 * pass null.
	 */
	public ApiRequest(Context context, ResultCallback<T> callback) {
		this(context, METHOD_POST, callback);
	}

	public ApiRequest(Context context, int method, ResultCallback<T> callback) {
		this(context, method, null, null, callback);
	}

	public ApiRequest(Context context, ResultParser<T> parser,
			ResultCallback<T> callback) {
		this(context, METHOD_POST, null, parser, callback);
	}

	public ApiRequest(Context context, LoadingDialog dialog,
			ResultParser<T> parser, ResultCallback<T> callback) {
		this(context, METHOD_POST, dialog, parser, callback);
	}

	public ApiRequest(Context context, int method, ResultParser<T> parser,
			ResultCallback<T> callback) {
		this(context, method, null, parser, callback);
	}

	public ApiRequest(Context context, int method, LoadingDialog dialog,
			ResultParser<T> parser, ResultCallback<T> callback) {
		this.context = context;
		this.method = method;
		this.dialog = dialog;
		this.parser = parser;
		this.callback = callback;
	}

	public void requestOn(Executor executor, String url, String postData) {
		this.executor = executor;
		request(url, postData);
	}

	public void request(String url, final String postData) {

		this.url = url;
		RequestTask<T> requestTask = new RequestTask<T>(context, dialog, parser,
				new ResultCallback<T>() {
					@Override
					public void onSuccess(T result) {
						if (result != null) {
							callback.onSuccess(result);
						} else {
							// A null result counts as failure. There is no retry when the backup
							// window is already open, because resolveUrl then sent this call to
							// the backup host, or when the host has no backup (empty string).
							// Example: if the backup succeeded 2 minutes ago, a failure here is
							// reported directly; at 6 minutes resolveUrl reset the time to 0, so a
							// failure goes to requestBackup.
							if (isBackupEnabled() || toBackupDomain(url).isEmpty()) {
								callback.onFailure(-1, "");
							} else {
								requestBackup(postData);
							}
						}
					}

					@Override
					public void onFailure(int errorCode, String errorMessage) {
						if (isBackupEnabled() || toBackupDomain(url).isEmpty()) {
							callback.onFailure(errorCode, errorMessage);
						} else {
							requestBackup(postData);
						}

					}
				});
		requestTask.setConnectTimeout(connectTimeout);
		requestTask.setRequestTimeout(requestTimeout);
		requestTask.setReadTimeout(readTimeout);

		if (executor != null) {
			requestTask.executeOnExecutor(executor,
					new String[] { resolveUrl(false), postData });
		} else {
			requestTask.executeOnExecutor(THREAD_POOL_EXECUTOR,
					new String[] { resolveUrl(false), postData });
		}
	}

	/**
	 * Runs the same call once against the backup host and passes its result or error to the caller
	 * with no further retry.
	 */
	private void requestBackup(final String postData) {
		RequestTask<T> requestTask = new RequestTask<T>(context, dialog, parser,
				new ResultCallback<T>() {
					@Override
					public void onSuccess(T result) {

						// Recorded on any success callback, even when the result is null, which
						// opens the five-minute window for later calls.
						recordBackupTime();
						if (result != null) {
							callback.onSuccess(result);
						} else {
							callback.onFailure(-1, "数据解析失败");
						}
					}

					@Override
					public void onFailure(int errorCode, String errorMessage) {
						callback.onFailure(errorCode, errorMessage);
					}
				});

		requestTask.setConnectTimeout(connectTimeout);
		requestTask.setRequestTimeout(requestTimeout);
		requestTask.setReadTimeout(readTimeout);

		if (executor != null) {
			requestTask.executeOnExecutor(executor,
					new String[] { resolveUrl(true), postData });
		} else {
			requestTask.executeOnExecutor(THREAD_POOL_EXECUTOR,
					new String[] { resolveUrl(true), postData });
		}
	}

	private String resolveUrl(boolean shouldBackup) {
		if (shouldBackup) {
			return toBackupDomain(url);
		} else {
			if (isBackupEnabled()) {
				// the backup host is used directly for five minutes after it last succeeded
				String resolvedUrl = url;
				if (url.contains("service-one.example")) {
					long time = Prefs.getInstance(context).getLong(
							"rh_backup_domain_api_19meng_enable_time",
							0L);
					// 5 * 60 * 1000 is 300000 ms. With a time stored at t, a call at t + 299999
					// still goes to the backup host, and one at t + 300001 does not.
					if (System.currentTimeMillis() - time <= 5 * 60 * 1000) {
						resolvedUrl = toBackupDomain(url);
					} else {
						// Resetting to 0 makes isBackupEnabled false, so a failure on the primary
						// host will try the backup again.
						Prefs.getInstance(context)
								.putLong(
										"rh_backup_domain_api_19meng_enable_time",
										0L);
					}
				} else if (url.contains("service-two.example")) {
					long time = Prefs
							.getInstance(context)
							.getLong(
									"rh_backup_domain_passport_910app_enable_time",
									0L);
					if (System.currentTimeMillis() - time <= 5 * 60 * 1000) {
						resolvedUrl = toBackupDomain(url);
					} else {
						Prefs
								.getInstance(context)
								.putLong(
										"rh_backup_domain_passport_910app_enable_time",
										0L);
					}
				} else if (url.contains("service-three.example")) {
					long time = Prefs.getInstance(context).getLong(
							"rh_backup_domain_PAY_910APP_enable_time",
							0L);
					if (System.currentTimeMillis() - time <= 5 * 60 * 1000) {
						resolvedUrl = toBackupDomain(url);
					} else {
						Prefs.getInstance(context)
								.putLong(
										"rh_backup_domain_PAY_910APP_enable_time",
										0L);
					}
				}
				return resolvedUrl;
			} else {
				return url;
			}
		}
	}

	/**
	 * Any positive stored time counts, however old. Expired times are cleared only by resolveUrl,
	 * which request runs before these callbacks can fire.
	 */
	private boolean isBackupEnabled() {
		if (url.contains("service-one.example")) {
			long time = Prefs.getInstance(context).getLong(
					"rh_backup_domain_api_19meng_enable_time", 0L);
			return time > 0;
		} else if (url.contains("service-two.example")) {
			long time = Prefs.getInstance(context).getLong(
					"rh_backup_domain_passport_910app_enable_time", 0L);
			return time > 0;
		} else if (url.contains("service-three.example")) {
			long time = Prefs.getInstance(context).getLong(
					"rh_backup_domain_PAY_910APP_enable_time", 0L);
			return time > 0;
		} else {
			return false;
		}
	}

	/**
	 * Hosts are checked in a fixed order and the first match wins. An unknown host gives an empty
	 * string, which request treats as no backup available.
	 */
	private String toBackupDomain(String originalUrl) {
		if (originalUrl.contains("service-one.example")) {
			return originalUrl.replace("service-one.example", "backup-one.example");
		} else if (originalUrl.contains("service-two.example")) {
			return originalUrl.replace("service-two.example",
					"backup-two.example");
		} else if (originalUrl.contains("service-three.example")) {
			return originalUrl.replace("service-three.example", "backup-three.example");
		} else {
			return "";
		}
	}

	/**
	 * URLs on none of the three hosts store nothing.
	 */
	private void recordBackupTime() {
		if (url.contains("service-one.example")) {
			Prefs.getInstance(context).putLong(
					"rh_backup_domain_api_19meng_enable_time",
					System.currentTimeMillis());
		} else if (url.contains("service-two.example")) {
			Prefs.getInstance(context).putLong(
					"rh_backup_domain_passport_910app_enable_time",
					System.currentTimeMillis());
		} else if (url.contains("service-three.example")) {
			Prefs.getInstance(context).putLong(
					"rh_backup_domain_PAY_910APP_enable_time",
					System.currentTimeMillis());
		}
	}

	public void setReadTimeout(int readTimeout) {
		this.readTimeout = readTimeout;
	}

	public void setConnectTimeout(int connectTimeout) {
		this.connectTimeout = connectTimeout;
	}

	public void setRequestTimeout(int requestTimeout) {
		this.requestTimeout = requestTimeout;
	}
}
