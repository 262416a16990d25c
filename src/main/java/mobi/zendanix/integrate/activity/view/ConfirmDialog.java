/*
 * Dialog base that stores one ConfirmListener in a protected field and lets a touch outside the
 * dialog cancel it. Nothing in this class calls the listener, so a subclass must read the field
 * and fire onConfirm or onCancel itself.
 */
package mobi.zendanix.integrate.activity.view;

import android.app.Dialog;
import android.content.Context;

public class ConfirmDialog extends Dialog {

	protected ConfirmListener confirmListener;

	public ConfirmDialog(Context context) {
		super(context);
		setCanceledOnTouchOutside(true);
	}

	public ConfirmDialog(Context context, int theme) {
		super(context, theme);
		setCanceledOnTouchOutside(true);
	}

	public void setConfirmListener(ConfirmListener confirmListener) {
		this.confirmListener = confirmListener;
	}

	public ConfirmListener getConfirmListener() {
		return confirmListener;
	}

	/**
	 * 确认对话框事件
	 * 
	 */
	public interface ConfirmListener {

		/**
		 * 确定事件
		 * 
		 * @param dialog
		 */
		public void onConfirm(Dialog dialog);

		/**
		 * 取消事件
		 * 
		 * @param dialog
		 */
		public void onCancel(Dialog dialog);
	}
}
