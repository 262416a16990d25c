/*
 * Loading dialog tied to an activity. The activity is passed as the dialog's context and also
 * recorded as its owner, so getOwnerActivity returns it.
 */
package mobi.zendanix.integrate.ui.loading;

import android.app.Activity;

import mobi.zendanix.integrate.ui.dialog.LoadingDialog;

/**
 * 显示在给定activity上的加载框，下单和登录验证时使用
 */
public class ActivityProvider extends LoadingDialog {

	public ActivityProvider(Activity activity) {
		super(activity);
		setOwnerActivity(activity);
	}
}
