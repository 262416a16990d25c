/*
 * Update progress dialog built in code on first creation. It has a title, a horizontal progress
 * bar, a status text on the left, a percentage on the right, hidden install and exit buttons, and
 * a visible cancel button. Nothing here changes progress or visibility. The owner drives the
 * display through the view getters and reacts to clicks through the inherited DownloadListener.
 * Back presses and outside touches are ignored, so the dialog closes only through listener code.
 */
package mobi.zendanix.integrate.activity.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import mobi.zendanix.integrate.util.DensityUtil;
import mobi.zendanix.integrate.resource.ResourceLoader;

/**
 * 下载对话框
 * 
 * 
 */
public class DownloadDialog extends ActionDialog implements OnClickListener {

	/**
	 * These view fields are null until onCreate has run, which happens on the first show().
	 * Getters called before that return null.
	 */
	private ProgressBar progressBar;
	private TextView titleView;
	private TextView percentView;
	private TextView statusView;

	private Button installButton;
	private Button exitButton;
	private Button cancelButton;

	/**
	 * Only stored and returned through getUrl. Nothing in this class reads it.
	 */
	private String url = "";

	public DownloadDialog(Context context, String url) {
		super(context, android.R.style.Theme);
		// The cast requires an Activity context; any other Context throws ClassCastException.
		setOwnerActivity((Activity) context);
		this.url = url;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before initView calls setContentView.
		setupWindow();
		initView();
	}

	/**
	 * 初始化对话框界面
	 * 
	 */
	private void initView() {
		int shadow = DensityUtil.dipToPx(getContext(), 5);
		LinearLayout root = new LinearLayout(getContext());
		root.setBackgroundDrawable(ResourceLoader.getNinePatchDrawable(
				getContext(), "update_bg.9.png"));

		LinearLayout.LayoutParams rootLp = new LinearLayout.LayoutParams(
				DensityUtil.dipToPx(getContext(), 320),
				DensityUtil.dipToPx(getContext(), 320));
		root.setPadding(4 * shadow, 4 * shadow, 4 * shadow, 4 * shadow);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setPadding(4 * shadow, 4 * shadow, 4 * shadow, 4 * shadow);
		root.setGravity(Gravity.CENTER);

		this.setContentView(root, rootLp);

		titleView = new TextView(getContext());
		titleView.setTextSize(20);
		titleView.getPaint().setFakeBoldText(true);
		titleView.setTextColor(0xFFF78000);
		titleView.setText("更新中...");
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		titleView.setPadding(0, 2 * shadow, 0, 2 * shadow);
		titleView.setLayoutParams(lp);
		titleView.setGravity(Gravity.CENTER);
		root.addView(titleView);

		TextView progressTextView = new TextView(getContext());
		progressTextView.setTextColor(0xFF000000);
		progressTextView.setText("更新进度：");
		progressTextView.setTextSize(14);

		LinearLayout.LayoutParams progressTextLp = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		progressTextLp.setMargins(3 * shadow, 2 * shadow, 3 * shadow, 0);
		progressTextView.setLayoutParams(progressTextLp);
		root.addView(progressTextView);

		// Horizontal style gives a bar with a numeric range; the default maximum is 100.
		// percentView is separate text, so the owner must update both.
		progressBar = new ProgressBar(getContext(), null,
				android.R.attr.progressBarStyleHorizontal);
		LinearLayout.LayoutParams progressBarLp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		progressBarLp.setMargins(3 * shadow, 2 * shadow, 3 * shadow, 0);
		progressBar.setLayoutParams(progressBarLp);
		root.addView(progressBar);

		// This row puts the status text at the left edge and the percentage at the right edge.
		RelativeLayout statusRow = new RelativeLayout(getContext());
		statusRow.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
		root.addView(statusRow);

		statusView = new TextView(getContext());
		statusView.setTextColor(0xFF000000);
		statusView.setText("");
		statusView.setTextSize(14);
		RelativeLayout.LayoutParams statusLp = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		statusLp.setMargins(0, 2 * shadow, 0, 0);
		statusView.setPadding(3 * shadow , 0, 0, 0);
		statusLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		statusView.setLayoutParams(statusLp);
		statusView.setGravity(Gravity.LEFT);
		statusRow.addView(statusView);

		percentView = new TextView(getContext());
		percentView.setTextColor(0xFF000000);
		percentView.setText("0%");
		percentView.setTextSize(14);
		RelativeLayout.LayoutParams percentLp = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		percentLp.setMargins(0, 2 * shadow, 0, 0);
		percentView.setPadding(0, 0, 3 * shadow, 0);
		percentLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		percentView.setLayoutParams(percentLp);
		percentView.setGravity(Gravity.RIGHT);
		statusRow.addView(percentView);

		// 按钮
		RelativeLayout buttonLayout = new RelativeLayout(getContext());
		LinearLayout.LayoutParams buttonLayoutLp = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		buttonLayoutLp.setMargins(3 * shadow, 2 * shadow, 3 * shadow,
				3 * shadow);
		buttonLayout.setGravity(Gravity.CENTER);
		buttonLayout.setLayoutParams(buttonLayoutLp);
		root.addView(buttonLayout);
		
		//立即安装
		installButton = new PrimaryButton(getContext());
		RelativeLayout.LayoutParams btnLP = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		btnLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		installButton.setLayoutParams(btnLP);
		installButton.setText("立即安装");
		// The id gives the RelativeLayout something to anchor exitButton's LEFT_OF rule to. It
		// only needs to be unique within buttonLayout.
		installButton.setId(1);
		installButton.setPadding(4 * shadow, shadow, 4 * shadow, shadow);
		installButton.setTextColor(Color.WHITE);
		installButton.setTextSize(18);
		buttonLayout.addView(installButton);
		installButton.setOnClickListener(this);
		// Install and exit both start GONE. The owner shows them, for example when the download
		// ends, through getInstallButton and getExitButton.
		installButton.setVisibility(View.GONE);
		
		//退出游戏
		exitButton = new SecondaryButton(getContext());
		RelativeLayout.LayoutParams btnLPT = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// The exit button sits left of install with a 4 × shadow gap, so both line up at the right
		// edge when shown.
		btnLPT.addRule(RelativeLayout.LEFT_OF, installButton.getId());
		btnLPT.setMargins(0, 0, 4 * shadow, 0);
		exitButton.setLayoutParams(btnLPT);
		exitButton.setText("退出游戏");
		exitButton.setPadding(4 * shadow, shadow, 4 * shadow, shadow);
		exitButton.setTextColor(Color.WHITE);
		exitButton.setTextSize(18);
		buttonLayout.addView(exitButton);
		exitButton.setOnClickListener(this);
		exitButton.setVisibility(View.GONE);
		
		//取消下载
		LinearLayout cancelRow = new LinearLayout(getContext());
		LinearLayout.LayoutParams llP = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		cancelRow.setPadding(3 * shadow, 2 * shadow, 3 * shadow, 2 * shadow);
		cancelRow.setLayoutParams(llP);
		cancelRow.setGravity(Gravity.CENTER);
		root.addView(cancelRow);

		// This is the only button visible from the start, in its own centered row below the
		// install and exit row.
		cancelButton = new SecondaryButton(getContext());
		LinearLayout.LayoutParams cancelLp = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		cancelButton.setLayoutParams(cancelLp);
		cancelButton.setText("取消下载");
		cancelButton.setPadding(4 * shadow, shadow, 4 * shadow, shadow);
		cancelButton.setTextColor(Color.WHITE);
		cancelButton.setTextSize(18);
		cancelRow.addView(cancelButton);
		cancelButton.setOnClickListener(this);
	}

	/**
	 * 初始化显示参数
	 * 
	 */
	private void setupWindow() {
		Window window = getWindow();
		window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
		window.setBackgroundDrawableResource(android.R.color.transparent);
		window.requestFeature(Window.FEATURE_NO_TITLE);
		window.setGravity(Gravity.CENTER);
		WindowManager.LayoutParams lp = window.getAttributes();
		// Assignment replaces every window flag with fullscreen alone.
		lp.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN;
		lp.x = 0;
		lp.y = 0;
		window.setAttributes(lp);
		// This overrides the true set by ActionDialog, so a touch outside does not close the
		// dialog.
		setCanceledOnTouchOutside(false);
	}

	@Override
	public void onClick(View v) {
		// Views are matched by identity against the current field values. No branch dismisses the
		// dialog; the listener must do that.
		if (v == installButton) {
			if (downloadListener != null) {
				downloadListener.onInstall(this);
			}
		} else if (v == exitButton) {
			if (downloadListener != null) {
				downloadListener.onExit(this);
			}
		} else if (v == cancelButton) {
			if (downloadListener != null) {
				downloadListener.onCancel(this);
			}
		}
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public ProgressBar getProgressBar() {
		return progressBar;
	}

	/**
	 * The setters only reassign fields. The views already added to the layout stay in place, and
	 * onClick compares against the new reference. After setInstallButton, for example, taps on the
	 * original install button match no branch.
	 */
	public void setProgressBar(ProgressBar progressBar) {
		this.progressBar = progressBar;
	}

	public TextView getStatusView() {
		return statusView;
	}

	public void setStatusView(TextView statusView) {
		this.statusView = statusView;
	}

	public TextView getPercentView() {
		return percentView;
	}

	public void setPercentView(TextView percentView) {
		this.percentView = percentView;
	}

	public Button getInstallButton() {
		return installButton;
	}

	public void setInstallButton(Button installButton) {
		this.installButton = installButton;
	}

	public Button getExitButton() {
		return exitButton;
	}

	public void setExitButton(Button exitButton) {
		this.exitButton = exitButton;
	}

	public TextView getTitleView() {
		return titleView;
	}

	public void setTitleView(TextView titleView) {
		this.titleView = titleView;
	}

	public Button getCancelButton() {
		return cancelButton;
	}

	public void setCancelButton(Button cancelButton) {
		this.cancelButton = cancelButton;
	}

	/**
	 * Empty, so the back key cannot interrupt the download dialog.
	 */
	@Override
	public void onBackPressed() {
	}
}
