/*
 * Tells the player which permission groups the game needs and why, taking names and descriptions
 * from PermissionConfig for the permissions given. Its one confirm button reports onConfirmed to
 * PermissionHelper's listener, closes the dialog and starts RequestPermissionActivity, which asks
 * the system. Built in code like PrivacyDialog; back presses and outside touches are ignored.
 */
package mobi.zendanix.integrate.activity.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import mobi.zendanix.integrate.resource.ResourceLoader;
import mobi.zendanix.integrate.util.DensityUtil;

public class PermissionDialog extends Dialog implements View.OnClickListener {

	/**
	 * Owner of the dialog, and the context that starts RequestPermissionActivity on confirm.
	 */
	private Activity activity;
	/**
	 * Matched against PermissionConfig groups to build the listed text, then passed unchanged to
	 * RequestPermissionActivity as the "permissions" extra.
	 */
	private String[] permissions;
	/**
	 * Kept so onClick can tell the confirm button apart from any other view that reaches this
	 * listener.
	 */
	private Button confirmButton;

	public PermissionDialog(Activity activity, String[] permissions) {
		// Uses the base platform theme; setupWindow then wraps the window to its content and makes
		// its background transparent, so only the nine-patch panel shows.
		super(activity, android.R.style.Theme);
		setOwnerActivity(activity);
		this.activity = activity;
		this.permissions = permissions;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// setupWindow must run before initView, because requestFeature fails once setContentView
		// has added content.
		setupWindow();
		initView();
	}

	private void setupWindow() {
		Window window = getWindow();
		window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
		window.setBackgroundDrawableResource(android.R.color.transparent);
		window.requestFeature(Window.FEATURE_NO_TITLE);
		window.setGravity(Gravity.CENTER);
		WindowManager.LayoutParams lp = window.getAttributes();
		// Plain assignment rather than OR-ing leaves FLAG_FULLSCREEN as the only window flag.
		lp.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN;
		lp.x = 0;
		lp.y = 0;
		window.setAttributes(lp);
		// Outside touches don't cancel the dialog. With the empty onBackPressed, this leaves the
		// confirm button as the only way to close it.
		setCanceledOnTouchOutside(false);
	}

	private void initView() {
		// 5dp converted to pixels by DensityUtil. Paddings and margins use multiples of it;
		// baseDip * 2 is 10dp.
		int baseDip = DensityUtil.dipToPx(getContext(), 5);
		LinearLayout root = new LinearLayout(getContext());
		root.setBackgroundDrawable(ResourceLoader.getNinePatchDrawable(getContext(), "update_bg.9.png"));
		root.setOrientation(LinearLayout.VERTICAL);
		root.setPadding(baseDip * 2, baseDip * 2, baseDip * 2, baseDip * 2);
		// The panel is fixed at 320x280dp, so a long permission list scrolls inside it instead of
		// growing it.
		setContentView(root, new LinearLayout.LayoutParams(DensityUtil.dipToPx(getContext(), 320), DensityUtil.dipToPx(getContext(), 280)));

		TextView titleView = new TextView(getContext());
		titleView.setTextSize(18);
		titleView.setTextColor(Color.BLACK);
		titleView.setText("权限申请");
		titleView.setPadding(0, baseDip * 2, 0, baseDip * 2);
		titleView.setGravity(Gravity.CENTER);
		root.addView(titleView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		TextView tipView = new TextView(getContext());
		tipView.setTextSize(14);
		tipView.setTextColor(Color.BLACK);
		tipView.setText("　　为保证您正常的游戏体验，本游戏需要向您申请以下权限，如不授权会导致游戏运行异常：");
		LinearLayout.LayoutParams tipLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		tipLp.setMargins(baseDip * 2, baseDip * 2, baseDip * 2, 0);
		root.addView(tipView, tipLp);

		// Height 0 with weight 1: the list scrolls and the button stays inside the box.
		ScrollView scrollView = new ScrollView(getContext());
		scrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		LinearLayout.LayoutParams scrollLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0f);
		scrollLp.setMargins(baseDip * 2, baseDip * 2, baseDip * 2, 0);
		root.addView(scrollView, scrollLp);

		TextView permissionsView = new TextView(getContext());
		permissionsView.setTextSize(14);
		permissionsView.setTextColor(Color.BLACK);
		// The text is built once, at creation; later changes to PermissionConfig don't reach an
		// open dialog.
		permissionsView.setText(describePermissions());
		scrollView.addView(permissionsView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		confirmButton = new PrimaryButton(getContext());
		confirmButton.setText("确定");
		confirmButton.setTextSize(14);
		confirmButton.setTextColor(Color.WHITE);
		confirmButton.setOnClickListener(this);
		LinearLayout.LayoutParams buttonLp = new LinearLayout.LayoutParams(DensityUtil.dipToPx(getContext(), 115), DensityUtil.dipToPx(getContext(), 40));
		buttonLp.gravity = Gravity.CENTER_HORIZONTAL;
		buttonLp.setMargins(0, baseDip * 2, 0, baseDip * 2);
		root.addView(confirmButton, buttonLp);
	}

	/**
	 * One "name：description" line for each PermissionConfig group that holds one of the
	 * permissions, in group order.
	 */
	private String describePermissions() {
		String text = "";
		for (int i = 0; i < PermissionConfig.permissionGroups.length; i++) {
			// A group is listed once if any of its permissions equals any requested permission, so
			// duplicates in the request add no extra lines. For example, a request for
			// READ_PHONE_STATE and then CAMERA yields the 相机 line (index 1) before the 设备 line
			// (index 5): the order follows the groups, not the request.
			boolean needed = false;
			for (String groupPermission : PermissionConfig.permissionGroups[i]) {
				// permissions must be non-null. A request that names no configured permission
				// leaves the scrolling text empty.
				for (String permission : permissions) {
					if (groupPermission.equals(permission)) {
						needed = true;
					}
				}
			}
			if (needed) {
				text += " - " + PermissionConfig.permissionNames[i] + "：" + PermissionConfig.permissionDescriptions[i] + "\n";
			}
		}
		return text;
	}

	/**
	 * Back presses are swallowed, so the dialog can only be left through confirm.
	 */
	@Override
	public void onBackPressed() {
	}

	@Override
	public void onClick(View v) {
		// The listener hears onConfirmed before the dialog closes and the system request starts.
		// PermissionHelper must already hold a listener, or this line throws a
		// NullPointerException.
		if (v == confirmButton) {
			PermissionHelper.getPermissionListener().onConfirmed();
			dismiss();
			Intent intent = new Intent(activity, RequestPermissionActivity.class);
			intent.putExtra("permissions", permissions);
			activity.startActivity(intent);
		}
	}
}
