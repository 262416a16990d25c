/*
 * Plain loading indicator: a progress spinner on a transparent, untitled dialog. RequestTask shows
 * it in onPreExecute and closes it when the request ends; it cannot be cancelled by the player.
 */
package mobi.zendanix.integrate.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.widget.ProgressBar;

public class LoadingDialog extends Dialog {

	public LoadingDialog(Context context) {
		super(context);
		setCancelable(false);
		setCanceledOnTouchOutside(false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Window window = getWindow();
		window.requestFeature(Window.FEATURE_NO_TITLE);
		window.setBackgroundDrawableResource(android.R.color.transparent);
		setContentView(new ProgressBar(getContext()));
	}

	/**
	 * 关闭加载框，未显示时什么都不做
	 */
	public void close() {
		if (isShowing()) {
			dismiss();
		}
	}
}
