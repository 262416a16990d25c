/*
 * Shows short-duration toasts.
 */
package mobi.zendanix.integrate.util;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public class ToastUtil {

	/** 在 UI 线程显示提示，位置为底部向上 yOffset 像素 */
	public static void showToast(final Activity activity, final String msg, final int yOffset) {
		// Posting through runOnUiThread lets worker threads call this. The toast sits at the
		// bottom centre, raised by yOffset pixels.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast toast = Toast.makeText(activity, msg, Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, yOffset);
				toast.show();
			}
		});
	}

	public static void show(Context context, String msg) {
		// Unlike showToast, this does not switch threads and keeps the system's default toast
		// position.
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
}
