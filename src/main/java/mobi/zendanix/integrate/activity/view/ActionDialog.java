/*
 * Base dialog that holds two optional callback objects: an update listener and a download
 * listener. Subclasses read these protected fields in their click handlers and check each one for
 * null before calling it. Both constructors let a touch outside the dialog cancel it.
 * UpdatePromptDialog, DownloadDialog and InfoDialog turn that off again in their own window setup.
 */
package mobi.zendanix.integrate.activity.view;

import android.app.Dialog;
import android.content.Context;

/**
 * 具有事件的对话框
 * 
 * 
 */
public class ActionDialog extends Dialog {

	/**
	 * Called by UpdatePromptDialog.onClick. While it is null, taps on that dialog's buttons do
	 * nothing.
	 */
	protected UpdateListener updateListener;
	/**
	 * Called by DownloadDialog.onClick. While it is null, the install, exit and cancel buttons do
	 * nothing.
	 */
	protected DownloadListener downloadListener;

	public ActionDialog(Context context) {
		super(context);
		setCanceledOnTouchOutside(true);
	}

	public ActionDialog(Context context, int theme) {
		super(context, theme);
		setCanceledOnTouchOutside(true);
	}

	public void setUpdateListener(UpdateListener updateListener) {
		this.updateListener = updateListener;
	}

	public UpdateListener getUpdateListener() {
		return updateListener;
	}

	public DownloadListener getDownloadListener() {
		return downloadListener;
	}

	public void setDownloadListener(DownloadListener downloadListener) {
		this.downloadListener = downloadListener;
	}

	/**
	 * 更新提示事件
	 * 
	 */
	public interface UpdateListener {

		/**
		 * 更新按钮点击事件
		 * 
		 * @param dialog
		 *            更新对话框
		 */
		void onUpdate(Dialog dialog, String url);

		/**
		 * 暂不更新按钮点击事件
		 * 
		 * @param dialog
		 *            更新对话框
		 * @param skipForSevenDays
		 * 
		 */
		void onSkip(Dialog dialog, boolean skipForSevenDays);

		/**
		 * 对话框消失事件
		 * 
		 * @param dialog
		 *            更新对话框
		 */
		void onDismiss(Dialog dialog);
	}

	/**
	 * 下载提示事件
	 * 
	 */
	public interface DownloadListener {

		/**
		 * 退出游戏事件
		 * 
		 * @param dialog
		 *            下载对话框
		 */
		public void onExit(Dialog dialog);

		/**
		 * 安装事件
		 * 
		 * @param dialog
		 *            下载对话框
		 */
		public void onInstall(Dialog dialog);

		/**
		 * 取消下载事件
		 * 
		 * @param dialog
		 */
		public void onCancel(Dialog dialog);
	}
}
