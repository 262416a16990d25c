/*
 * Runs an in-app APK update on a transparent screen. On creation it reads the download URL,
 * orientation and weak-coercion flag from the launching intent. It then shows an update prompt,
 * unless an APK file already exists and no newer version is flagged; in that case it opens the
 * progress dialog and either installs the file or resumes the download. Accepting the prompt goes
 * through checkToDownload, which chooses by network type between downloading at once and asking
 * about non-Wi-Fi data. DownloadManager reports back through downloadHandler, and the shared
 * boolean flags keep repeated completion, failure or reconnect messages from being handled twice.
 */
package mobi.zendanix.integrate.activity.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.File;
import java.text.DecimalFormat;

import mobi.zendanix.integrate.download.DownloadConfig;
import mobi.zendanix.integrate.download.DownloadManager;
import mobi.zendanix.integrate.download.DownloadProgress;
import mobi.zendanix.integrate.download.NetworkBroadcastReceiver;
import mobi.zendanix.integrate.game.GameSDKExitListener;
import com.veldezo.entity.SDKInitInfo;
import com.veldezo.zendanix.sdk.strongupdate.install.ApkInstaller;
import mobi.zendanix.integrate.util.Logger;
import mobi.zendanix.integrate.util.NetworkUtil;
import mobi.zendanix.integrate.util.Prefs;

public class GameUpdateActivity extends Activity {

	/**
	 * Called through the static dismissListener when the user skips a weak-coercion update, just
	 * before the activity finishes.
	 */
	public static interface DismissListener {

		public void onSkipped();
	}

	private Context context;

	private String url = "";

	/**
	 * Taken from the "weak_coercion" intent extra, defaulting to false; when true, skipping the
	 * prompt also notifies dismissListener.
	 */
	private boolean weakCoercion = false;

	private DownloadDialog progressDialog;

	private AlertDialog wifiWarningDialog;

	/**
	 * Static, so it is shared by every instance and stays set across launches until replaced.
	 */
	public static DismissListener dismissListener;

	public static void setDismissListener(DismissListener dismissListener) {

		GameUpdateActivity.dismissListener = dismissListener;

	}

	public static GameSDKExitListener getExitListener() {

		return exitListener;
	}

	public static GameSDKExitListener exitListener;

	private static SDKInitInfo initInfo;

	public static void setInitInfo(SDKInitInfo info) {

		initInfo = info;
	}

	public static void setGameSDKExitListener(GameSDKExitListener listener) {

		exitListener = listener;
	}

	public String TAG = "GameUpdateActivity";

	/**
	 * True while the progress dialog is the current UI (set by showUpdateProgressDialog, cleared
	 * by showUpdateDialog); while false, the handler ignores every code except the Wi-Fi
	 * reconnect.
	 */
	private boolean downloadActive = false;

	/**
	 * Set while the install error dialog is up, so reconnect messages do not restart a download
	 * underneath it.
	 */
	private boolean installDialogShown = false;

	/**
	 * Stops a second CODE_FINISHED message from running the install twice; startDownload resets it
	 * before each new task.
	 */
	private boolean completionHandled = false;

	/**
	 * Set by the first failure or server error, so later failures and reconnects are ignored until
	 * startDownload resets it.
	 */
	private boolean retryHandled = false;

	private boolean cancelled = false;

	/**
	 * A Handler built without a Looper binds to the creating thread, so messages are handled on
	 * the main thread where this activity is constructed.
	 */
	private Handler downloadHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			int code = msg.what;
			// The cast and size reads happen before the code is checked, so every message sent
			// here must carry a DownloadProgress in obj.
			DownloadProgress progress = (DownloadProgress) msg.obj;
			long total = progress.getTotalSize();
			long finished = progress.getFinishedSize();
			// The Wi-Fi reconnect passes this check even while the prompt is showing, but
			// connectedToDownload then only acts if downloadActive is true.
			if (!downloadActive && code != DownloadManager.CODE_WIFI_CONNECTED) {
				Logger.debug("收到下载回调 code=" + code + "，但是不在下载进度界面");
				return;
			}
			switch (code) {
			// download finished
			case DownloadManager.CODE_FINISHED:
				if (completionHandled)
					return;
				completionHandled = true;
				onDownloadComplete(finished, total);
				break;
			// connection timed out
			case DownloadManager.CODE_TIMEOUT:
				Logger.i("SOCKET_TIMEOUT_EXCEPTION 连接超时，需要主动重连");
				// A timeout takes the reconnect path instead of the error path, so it retries
				// according to the current network rather than showing the failed state.
				connectedToDownload(code);
				break;
			// download failed
			case DownloadManager.CODE_SERVER_ERROR:
			case DownloadManager.CODE_FAILED:
				if (retryHandled)
					return;
				retryHandled = true;
				handleDownloadError(code);
				break;
			// download paused
			case DownloadManager.CODE_PAUSED:
				Logger.i("收到下载暂停");
				break;
			// download in progress
			case DownloadManager.CODE_PROGRESS:
				// Skips updates until both sizes are known, which also keeps the progress bar from
				// getting a zero maximum.
				if (total <= 0 || finished <= 0)
					break;
				updateProgress(finished, total, false);
				break;
			// reconnected over a non-wifi network
			case DownloadManager.CODE_MOBILE_CONNECTED:
				Logger.i("收到非wifi重连通知");
				connectedToDownload(code);
				return;
			// reconnected over wifi
			case DownloadManager.CODE_WIFI_CONNECTED:
				Logger.i("收到wifi重连通知");
				connectedToDownload(code);
				return;
			default:
				Logger.i("收到下载过程 遇到其他情况code=" + code);
				return;
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		context = this;
		// Assigned before getApkPath is first called below.
		DownloadConfig.apkDirectory = "zendanix/" + getPackageName() + "/apk";

		// A missing extra means landscape.
		boolean isLandscape = getIntent().getBooleanExtra("isLandscape", true);
		url = getIntent().getStringExtra("url");
		weakCoercion = getIntent().getBooleanExtra("weak_coercion", false);
		String apkPath = null;
		try {

			// The orientation is requested before super.onCreate; if the request throws, the
			// exception is printed and creation continues.
			if (isLandscape) {

				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			} else {

				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		} catch (Exception e) {

			e.printStackTrace();
		}

		super.onCreate(savedInstanceState);

		setBlankContentView(this);
		apkPath = DownloadConfig.getApkPath(context, url);
		File apkFile = new File(apkPath);
		// With no file, or with a newer version flagged, the prompt is shown. Otherwise the
		// existing file is treated as complete when the stored download code is 1 and goes to
		// install; any other code resumes through checkToDownload.
		if (!apkFile.exists()) {

			showUpdateDialog(this);
		} else if (DownloadConfig.hasNewVersion) {

			showUpdateDialog(this);
		} else {

			showUpdateProgressDialog();
			if (ApkInstaller.getDownloadCode(context) == 1) {

				// Both sizes come from the file length, so the progress shows 100%.
				long totalSize = apkFile.length();
				long currentSize = apkFile.length();
				onDownloadComplete(currentSize, totalSize);
			} else {

				checkToDownload(null);
			}
		}
		registerNetworkReceiver();
	}

	private NetworkBroadcastReceiver networkReceiver;

	private void registerNetworkReceiver() {

		networkReceiver = new NetworkBroadcastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		registerReceiver(networkReceiver, filter);
	}

	private void unregisterNetworkReceiver() {

		// Guards an onDestroy that runs without registration having happened.
		if (networkReceiver != null) {

			unregisterReceiver(networkReceiver);
		}
	}

	@Override
	protected void onDestroy() {

		// Any exception here, including one from unregistering, is printed and swallowed.
		try {
			Logger.debug(TAG + " onDestroy called");
			super.onDestroy();
			unregisterNetworkReceiver();
			Logger.debug(TAG + " onDestroy called end");
		} catch (Exception e) {
			e.printStackTrace();
			Logger.debug(TAG + " onDestroy Exception");
		}
	};

	/**
	 * Network type 0 toasts and does nothing, type 1 downloads directly, and any other type goes
	 * through the non-Wi-Fi confirmation.
	 */
	private void checkToDownload(Dialog updateDialog) {

		// Closes an earlier non-Wi-Fi dialog so the choice is made afresh for the current network.
		if (wifiWarningDialog != null && wifiWarningDialog.isShowing()) {

			wifiWarningDialog.dismiss();
			Logger.debug("checkToDownload 关闭非WIFI下载提示框");
		}
		int networkType = NetworkUtil.getNetworkType(context);
		if (networkType == 0) {

			Logger.debug("无网络连接，无法下载");
			Toast.makeText(context, "无网络连接，无法下载", Toast.LENGTH_SHORT).show();
		} else if (networkType == 1) {

			// If the progress dialog is already up (resume from onCreate or an install-error
			// retry), it is reused; otherwise the prompt is swapped for a new progress dialog.
			if (downloadActive) {

				startDownload();
			} else {

				if (updateDialog != null) {

					updateDialog.dismiss();
				}
				showUpdateProgressDialog();
				startDownload();
			}
		} else {

			// Passing null while downloading keeps the "是" handler from building a second progress
			// dialog.
			if (downloadActive)
				showWifiWarningDialog(null);
			else
				showWifiWarningDialog(updateDialog);
		}
	}

	/**
	 * Reconnect and timeout path. Unlike checkToDownload, it never opens the progress dialog and
	 * only resumes one already showing. It returns early after a handled failure, while the
	 * install error dialog is up, or when the stored download code marks the file complete.
	 */
	private void connectedToDownload(int code) {

		if (retryHandled) {
			return;
		}
		if (installDialogShown) {
			return;
		}
		if (ApkInstaller.getDownloadCode(context) == 1)
			return;
		if (wifiWarningDialog != null && wifiWarningDialog.isShowing()) {

			wifiWarningDialog.dismiss();
			Logger.debug("connectedToDownload 关闭非WIFI下载提示框");
		}
		int networkType = NetworkUtil.getNetworkType(context);
		if (networkType == 0) {

			Logger.debug("无网络连接，无法下载");
			// The toast appears only for a timeout during an active download, so connectivity
			// messages with no network stay silent.
			if (downloadActive && code == DownloadManager.CODE_TIMEOUT) {

				Toast.makeText(GameUpdateActivity.this, "无网络连接，无法下载", Toast.LENGTH_SHORT).show();
			}
		} else if (networkType == 1) {

			if (downloadActive) {

				startDownload();
			}
		} else {

			if (downloadActive)
				showWifiWarningDialog(null);
		}
	}

	/**
	 * A transparent full-screen layout, so only the dialogs are visible.
	 */
	private void setBlankContentView(Context context) {

		LinearLayout mainLayout = new LinearLayout(context);
		mainLayout.setBackgroundColor(Color.TRANSPARENT);
		LinearLayout.LayoutParams mainLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		mainLayout.setOrientation(LinearLayout.VERTICAL);
		mainLayout.setLayoutParams(mainLayoutParams);
		setContentView(mainLayout);
	}

	private void showUpdateDialog(Activity activity) {

		// Clearing this makes the handler ignore download messages while the prompt is showing.
		downloadActive = false;
		UpdatePromptDialog dialog = new UpdatePromptDialog(activity, "更新提示", url, getIntent().getStringExtra("content"), weakCoercion);
		dialog.setUpdateListener(new ActionDialog.UpdateListener() {

			@Override
			public void onDismiss(Dialog dialog) {

				// Closing the prompt finishes the activity and reports exit code 0 to
				// exitListener.
				dialog.dismiss();
				GameUpdateActivity.this.finish();
				if (exitListener != null)
					exitListener.onExit(0, "退出游戏");
			}

			@Override
			public void onUpdate(Dialog dialog, String url) {

				checkToDownload(dialog);
			}

			@Override
			public void onSkip(Dialog dialog, boolean skipForSevenDays) {

				// The current time is stored under "not_show_update" only when the seven-day
				// option is chosen.
				if (skipForSevenDays)
					Prefs.getInstance(activity).putLong("not_show_update", System.currentTimeMillis());
				dialog.dismiss();
				if (weakCoercion && dismissListener != null)
					dismissListener.onSkipped();
				GameUpdateActivity.this.finish();
			}
		});
		dialog.show();
	}

	private void showWifiWarningDialog(final Dialog updateDialog) {

		// Allows only one non-Wi-Fi dialog at a time.
		if (wifiWarningDialog != null && wifiWarningDialog.isShowing()) {
			Logger.debug("downloadAlertDialog.isShowing true");
			return;
		}
		// No confirmation is shown while DownloadManager reports a running task.
		if (!DownloadManager.getInstance().isIdle()) {
			Logger.debug("task is running, should not show downloadAlertDialog");
			return;
		}
		AlertDialog.Builder downloadAlertDialogBuilder = new AlertDialog.Builder(this);
		downloadAlertDialogBuilder.setMessage("当前不是Wi-Fi连接，继续下载？");
		// The positive button is labelled "否" and only closes the dialog; the negative "是" button
		// proceeds.
		downloadAlertDialogBuilder.setPositiveButton("否", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {

				dialog.dismiss();

			}
		});
		downloadAlertDialogBuilder.setNegativeButton("是", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {

				dialog.dismiss();
				// A prompt passed in is replaced by the progress dialog before the download
				// starts; with null, the existing progress dialog stays.
				if (updateDialog != null) {
					updateDialog.dismiss();
					showUpdateProgressDialog();
				}
				startDownload();
			}
		});
		downloadAlertDialogBuilder.setCancelable(false);
		wifiWarningDialog = downloadAlertDialogBuilder.show();
	}

	/**
	 * Each call builds a new DownloadDialog and replaces the progressDialog reference, so the
	 * state methods below act on the newest one.
	 */
	private void showUpdateProgressDialog() {

		downloadActive = true;
		progressDialog = new DownloadDialog(this, url);
		progressDialog.setDownloadListener(new ActionDialog.DownloadListener() {

			@Override
			public void onExit(Dialog dialog) {

				dialog.dismiss();
				finish();
				if (exitListener != null)
					exitListener.onExit(0, "退出游戏");
			}

			@Override
			public void onInstall(Dialog dialog) {

				// Runs the installer again on the already downloaded file.
				showInstallDialog();
			}

			@Override
			public void onCancel(Dialog dialog) {

				dialog.dismiss();
				cancelDownload();
			}
		});
		progressDialog.show();
	}

	/**
	 * Re-checks the file and the stored download code before adding a task, so a file already
	 * marked complete goes straight to onDownloadComplete.
	 */
	private void startDownload() {

		Logger.debug("startDownload()");
		boolean needDownload = true;
		String apkPath = DownloadConfig.getApkPath(context, url);
		File apkFile = new File(apkPath);
		long currentSize = 0;
		long totalSize = 0;
		if (!apkFile.exists()) {

			// The code is reset to -1 when the file is missing, so a stale completion mark is not
			// trusted later.
			ApkInstaller.saveDownloadCode(GameUpdateActivity.this, -1);
			Logger.debug("不存在文件，重新下载");
			needDownload = true;
		} else if (DownloadConfig.hasNewVersion) {

			Logger.debug("存在文件，但有新版本，重新下载");
			needDownload = true;
		} else {

			int downloadCode = ApkInstaller.getDownloadCode(context);
			if (downloadCode == 1) {

				Logger.debug("下载完成的，直接安装");
				totalSize = apkFile.length();
				currentSize = apkFile.length();
				onDownloadComplete(currentSize, totalSize);
				needDownload = false;
			} else {

				Logger.debug("下载未完成的，继续下载");
			}
		}
		if (needDownload) {
			Logger.debug("允许添加任务");
			// Resets the flags before each task so that the new task's finish or failure is
			// handled exactly once.
			completionHandled = false;
			retryHandled = false;
			cancelled = false;
			DownloadManager.getInstance().addTask(context, url, downloadHandler);
		}
	}

	private ApkInstaller.InstallCallback installListener;

	private void showInstallDialog() {

		// Created once and reused for later install attempts.
		if (installListener == null) {

			installListener = new ApkInstaller.InstallCallback() {

				@Override
				public void onSuccess() {

					installDialogShown = false;
					Logger.debug("成功弹出安装界面");
				}

				@Override
				public void onError(int code, String message) {

					// Resetting the code to -1 makes the next startDownload treat the existing
					// file as unfinished and resume downloading rather than install it again.
					ApkInstaller.saveDownloadCode(GameUpdateActivity.this, -1);
					showInstallErrorDialog(code, message);
				}

			};
		}
		ApkInstaller.installApk(this, url, installListener);
	}

	/**
	 * "否" closes the progress dialog and returns to the prompt; "是" resets the progress view and
	 * retries through checkToDownload.
	 */
	private void showInstallErrorDialog(int code, String message) {

		installDialogShown = true;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message);
		builder.setPositiveButton("否", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				dialog.dismiss();
				if (progressDialog != null)
					progressDialog.dismiss();
				installDialogShown = false;
				showUpdateDialog(GameUpdateActivity.this);
			}
		});
		builder.setNegativeButton("是", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				dialog.dismiss();
				installDialogShown = false;
				showUpdatingState();
				checkToDownload(null);
			}
		});
		builder.setCancelable(false);
		builder.show();
	}

	/**
	 * Cancels the task and returns to the prompt, which also clears downloadActive so late
	 * messages are ignored.
	 */
	private void cancelDownload() {

		Logger.debug("取消下载");
		cancelled = true;
		DownloadManager.getInstance().cancelTask(url);
		showUpdateDialog(this);
	}

	private void showDownloadCompleteState() {

		progressDialog.getTitleView().setText("下载完成");
		progressDialog.getExitButton().setVisibility(View.VISIBLE);
		progressDialog.getInstallButton().setVisibility(View.VISIBLE);
		progressDialog.getCancelButton().setVisibility(View.GONE);
	}

	private void showDownloadFailedState() {

		progressDialog.getTitleView().setText("下载失败");
		progressDialog.getExitButton().setVisibility(View.GONE);
		progressDialog.getInstallButton().setVisibility(View.GONE);
		progressDialog.getCancelButton().setVisibility(View.VISIBLE);
	}

	private void showUpdatingState() {

		// A zero maximum and an empty status until the first progress message arrives.
		progressDialog.getProgressBar().setMax(0);
		progressDialog.getProgressBar().setProgress(0);
		progressDialog.getStatusView().setText("");
		progressDialog.getPercentView().setText("0%");
		progressDialog.getTitleView().setText("更新中...");
		progressDialog.getExitButton().setVisibility(View.GONE);
		progressDialog.getInstallButton().setVisibility(View.GONE);
		progressDialog.getCancelButton().setVisibility(View.VISIBLE);
	}

	/**
	 * Example: total 3,000,000,000 exceeds Integer.MAX_VALUE, so max is 2,929,687 KB; finished
	 * 1,500,000,000 gives 1,464,843, the status "1430.5MB / 2861.0MB" and "50.00%".
	 */
	private void updateProgress(long finished, long total, boolean isComplete) {

		int maxProgress;
		int currentProgress;
		// ProgressBar only takes int values, so large files are tracked in KB
		if (total > Integer.MAX_VALUE) {

			maxProgress = (int) (total / 1024);
			currentProgress = (int) (finished / 1024);
		} else {

			maxProgress = (int) total;
			currentProgress = (int) finished;
		}
		progressDialog.getProgressBar().setMax(maxProgress);
		progressDialog.getProgressBar().setProgress(currentProgress);
		DecimalFormat format = new DecimalFormat("0.0");
		// Divides by 1024*1024 as a float to get megabytes to one decimal place.
		String curSize = format.format(finished / (1024 * 1024f));
		String totalSize = format.format(total / (1024 * 1024f));
		String status = curSize + "MB" + " / " + totalSize + "MB";
		progressDialog.getStatusView().setText(status);
		format = new DecimalFormat("0.00");
		// Guards against division by a zero total.
		float percent = total == 0 ? 0 : (float) finished / total * 100;
		String str = format.format(percent);
		progressDialog.getPercentView().setText(str + "%");

		if (isComplete)
			Logger.i("下载完成：" + str + "%");
	}

	/**
	 * Stops the task and switches the dialog to the failed state, leaving only the cancel button,
	 * then shows a toast chosen by the code.
	 */
	private void handleDownloadError(int code) {

		DownloadManager.getInstance().cancelTask(url);
		showDownloadFailedState();
		String error = "";
		boolean showToast = true;
		if (code == DownloadManager.CODE_TIMEOUT) {
			error = "网络不给力，请检查网络连接";
		} else if (code == DownloadManager.CODE_FAILED || code == DownloadManager.CODE_SERVER_ERROR) {
			error = "服务器配置错误，请联系客服";
		} else {
			showToast = false;
		}
		if (showToast) {
			Logger.i(error);
			Toast.makeText(GameUpdateActivity.this, error, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Cancels the manager's task for this URL first, then fills the bar, shows the exit and
	 * install buttons, and opens the installer at once.
	 */
	private void onDownloadComplete(long finished, long total) {

		DownloadManager.getInstance().cancelTask(url);
		updateProgress(finished, total, true);
		showDownloadCompleteState();
		showInstallDialog();
	}

}
