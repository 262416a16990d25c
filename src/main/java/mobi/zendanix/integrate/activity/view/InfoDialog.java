/*
 * Notice dialog that shows a title, a close icon and an HTML body rendered in a WebView inside a
 * scroll view. Content is built in onCreate from the title and info strings passed to the
 * constructor. The close icon is the only way out in the UI: back presses do nothing and outside
 * touches are turned off. The listeners inherited from ActionDialog are never called here.
 */
package mobi.zendanix.integrate.activity.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import mobi.zendanix.integrate.util.DensityUtil;
import mobi.zendanix.integrate.resource.ResourceLoader;

public class InfoDialog extends ActionDialog implements OnClickListener {

	private ImageView closeIcon;

	private String title = "";
	private String info = "";

	/**
	 * This is the constructor's context, kept so buildContent can use it. Some sizes and views use
	 * it, while others use getContext().
	 */
	private Context context;

	public InfoDialog(Context context, String title, String info) {
		// Unlike the other dialogs, this uses the default dialog theme and sets no owner activity,
		// so no Activity cast is needed.
		super(context);
		this.context = context;
		this.title = title;
		this.info = info;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window features are requested before buildContent calls setContentView, which the
		// framework requires.
		setupWindow();
		buildContent(context);
	}

	private void buildContent(Context context) {

		int shadow = DensityUtil.dipToPx(getContext(), 5);

		// 最外层布局
		LinearLayout layout = new LinearLayout(getContext());
		layout.setBackgroundColor(Color.WHITE);

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				DensityUtil.dipToPx(context, 330),
				DensityUtil.dipToPx(context, 280));
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setLayoutParams(lp);
		layout.setGravity(Gravity.CENTER);

		this.setContentView(layout);

		// 内部布局
		LinearLayout updateLayout = new LinearLayout(context);
		// The inner panel is 10 dip narrower and 10 dip shorter than the 330 by 280 outer size,
		// leaving a white margin around it.
		updateLayout.setLayoutParams(new LinearLayout.LayoutParams(DensityUtil
				.dipToPx(context, 320), DensityUtil.dipToPx(context, 270)));

		updateLayout.setBackgroundDrawable(ResourceLoader.getNinePatchDrawable(
				context, "login_bg.9.png"));
		updateLayout.setOrientation(LinearLayout.VERTICAL);
		updateLayout.setGravity(Gravity.CENTER_HORIZONTAL);

		updateLayout.setBackgroundColor(Color.WHITE);

		layout.addView(updateLayout);

		// 标题布局
		RelativeLayout titleLayout = new RelativeLayout(context);
		titleLayout.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT));

		updateLayout.addView(titleLayout);

		TextView updateTitle = new TextView(context);

		RelativeLayout.LayoutParams updateTitleLp = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		updateTitleLp.addRule(RelativeLayout.CENTER_IN_PARENT);

		updateTitle.setLayoutParams(updateTitleLp);
		updateTitle.setGravity(Gravity.CENTER);
		updateTitle.setPadding(5 * shadow, 2 * shadow, 5 * shadow, 2 * shadow);

		updateTitle.setText(title);
		updateTitle.setTextColor(0xFFFF6600);
		// This size is in dip, while the other dialogs use plain setTextSize, which is in sp. So
		// this title does not follow the system font scale.
		updateTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);

		titleLayout.addView(updateTitle, updateTitleLp);

		// 关闭按钮
		closeIcon = new ImageView(getContext());
		RelativeLayout.LayoutParams closeIconLp = new RelativeLayout.LayoutParams(
				DensityUtil.dipToPx(getContext(), 24),
				DensityUtil.dipToPx(getContext(), 24));
		closeIcon.setPadding(0, DensityUtil.dipToPx(context, 4), DensityUtil
				.dipToPx(context, 6), DensityUtil.dipToPx(context, 4));
		closeIconLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		closeIconLp.addRule(RelativeLayout.CENTER_VERTICAL);
		closeIcon.setLayoutParams(closeIconLp);
		closeIcon.setImageDrawable(ResourceLoader
				.getResourceDrawable("icon_close_black.png"));
		// The close icon is the only control that closes the dialog.
		closeIcon.setOnClickListener(this);

		titleLayout.addView(closeIcon, closeIconLp);

		ScrollView sv = new ScrollView(getContext());
		sv.setHorizontalFadingEdgeEnabled(false);
		sv.setOverScrollMode(View.OVER_SCROLL_NEVER);
		// Height 0 with weight 1 gives the scroll area all the height left under the title row.
		LinearLayout.LayoutParams svLp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 0, 1);
		sv.setLayoutParams(svLp);
		sv.setPadding(2 * shadow, 2 * shadow, 2 * shadow, 2 * shadow);

		updateLayout.addView(sv);

		WebView webView = new WebView(getContext());
		webView.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		webView.getSettings().setUseWideViewPort(false);
		webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		// info is loaded as UTF-8 HTML with no base URL. Single-column layout and a disabled wide
		// viewport make the text wrap to the dialog's width.
		webView.loadDataWithBaseURL(null, info, "text/html", "UTF-8", null);

		sv.addView(webView);
	}

	/**
	 * 初始化窗体，包括去标题，去边框及尺寸等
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
		lp.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN;
		lp.x = 0;
		lp.y = 0;
		window.setAttributes(lp);
		// This overrides the true set by ActionDialog, so a touch outside keeps the dialog open.
		setCanceledOnTouchOutside(false);
	}

	@Override
	public void onClick(View v) {
		// The close icon is the only view registered with this listener.
		if (v == closeIcon) {
			dismiss();
		}
	}

	/**
	 * Empty, so the back key does not close the dialog; only the close icon does.
	 */
	@Override
	public void onBackPressed() {
	}
}
