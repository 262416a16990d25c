/*
 * Full-screen-themed update prompt built in code when the dialog is first created. It shows a
 * title, a scrolling HTML description, an update button and, when showCheckbox is true, a skip
 * button and a toggle icon. Clicks go to the inherited UpdateListener: update passes the url, and
 * skip passes the toggle state. The dialog never dismisses itself, and back presses and outside
 * touches are ignored, so the listener must close it.
 */
package mobi.zendanix.integrate.activity.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;

import mobi.zendanix.integrate.util.DensityUtil;
import mobi.zendanix.integrate.util.Logger;
import mobi.zendanix.integrate.resource.ResourceLoader;

/**
 * 更新提示对话框界面
 * 
 * 
 */
public class UpdatePromptDialog extends ActionDialog implements
		OnClickListener {

	private Button updateButton;
	private Button laterButton;
	private ImageView checkBox;

	/**
	 * Starts false and is flipped by each tap on the check icon. Its value is handed to onSkip,
	 * and nothing resets it between clicks.
	 */
	private boolean checked;
	private String title = "";
	private String url = "";
	private String info = "";
	/**
	 * Controls whether the skip button is built and whether the check row is visible.
	 */
	private boolean showCheckbox;

	/**
	 * 构造函数
	 * 
	 * @param context
	 *            界面上下文
	 * @param title
	 *            更新标题
	 * @param url
	 *            下载路径
	 * @param info
	 *            版本描述
	 * @param showCheckbox
	 * 
	 */
	public UpdatePromptDialog(Context context, String title, String url,
			String info, boolean showCheckbox) {
		// The platform Theme is passed here. The window is then reshaped in setupWindow.
		super(context, android.R.style.Theme);
		// The cast requires the context to be an Activity. Any other Context type throws
		// ClassCastException here.
		setOwnerActivity((Activity) context);
		this.title = title;
		this.url = url;
		this.info = info;
		this.showCheckbox = showCheckbox;
		Logger.log("weakCoercion = " + showCheckbox);
	}

	/**
	 * 界面创建时调用
	 * 
	 * @param savedInstanceState
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// setupWindow must run before initView. requestFeature fails once setContentView has been
		// called, and initView calls it.
		setupWindow();
		initView();
	}

	/**
	 * 初始化更新对话框
	 * 
	 */
	private void initView() {

		// Every margin and padding below is a multiple of this value, so changing it scales all
		// spacing together. For example, the root padding is 4 × shadow and the title padding is 2
		// × shadow.
		int shadow = DensityUtil.dipToPx(getContext(), 5);
		LinearLayout root = new LinearLayout(getContext());
		
		root.setBackgroundDrawable(ResourceLoader.getNinePatchDrawable(
				getContext(), "update_bg.9.png"));
		LinearLayout.LayoutParams rootLp = new LinearLayout.LayoutParams(
				DensityUtil.dipToPx(getContext(), 320),
				DensityUtil.dipToPx(getContext(), 320));
		root.setOrientation(LinearLayout.VERTICAL);

		root.setPadding(4 * shadow, 4 * shadow, 4 * shadow, 4 * shadow);

		this.setContentView(root, rootLp);

		// 标题
		TextView updateTitle = new TextView(getContext());
		updateTitle.setTextSize(20);
		updateTitle.getPaint().setFakeBoldText(true);
		updateTitle.setTextColor(0xFFF78000);
		updateTitle.setText(title);
		LinearLayout.LayoutParams updateTitleLp = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		updateTitle.setPadding(0, 2 * shadow, 0, 2 * shadow);
		updateTitle.setGravity(Gravity.CENTER);
		root.addView(updateTitle, updateTitleLp);

		// 信息描述
		ScrollView sv = new ScrollView(getContext());
		sv.setHorizontalFadingEdgeEnabled(false);
		sv.setOverScrollMode(View.OVER_SCROLL_NEVER);
		// Height 0 with weight 1 makes the scroll area take whatever height is left in the fixed
		// 320 by 320 root after the title, buttons and check row.
		LinearLayout.LayoutParams svLp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 0, 1);
		svLp.setMargins(3 * shadow, 2 * shadow, 3 * shadow, 0);
		sv.setLayoutParams(svLp);
		root.addView(sv);

		TextView updateInfo = new TextView(getContext());
		try {
			// This makes links in the HTML description clickable. Any failure is printed and the
			// text is still shown.
			updateInfo.setMovementMethod(LinkMovementMethod.getInstance());
		} catch (Exception e) {
			e.printStackTrace();
		}
		// TextUtils.isEmpty also covers null. The default HTML text is written back into the
		// field, and its br tags become line breaks when parsed.
		if (TextUtils.isEmpty(info)) {
			info = " 您当前游戏的版本太低，可能会导致无法开始游戏。为保证游戏正常运行，是否立即进行更新？"
					+ "<br/><br/>温馨提示：<br/>" + "游戏更新时需要消耗流量，建议您在WiFi环境下进行更新。";
		}
		updateInfo.setText(Html.fromHtml(info));
		updateInfo.setTextSize(14);
		updateInfo.setTextColor(0xFF000000);
		updateInfo.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		sv.addView(updateInfo);

		// 按钮
		LinearLayout buttonLayout = new LinearLayout(getContext());
		buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams buttonLayoutLp = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT,
				DensityUtil.dipToPx(getContext(), 36));
		buttonLayoutLp.setMargins(3 * shadow, 2 * shadow, 3 * shadow,
				2 * shadow);
		buttonLayout.setGravity(Gravity.CENTER);
		root.addView(buttonLayout, buttonLayoutLp);

		//立即更新
		updateButton = new PrimaryButton(getContext());
		LinearLayout.LayoutParams btnLP = new LinearLayout.LayoutParams(
				DensityUtil.dipToPx(getContext(), 115),
				LinearLayout.LayoutParams.WRAP_CONTENT);
		updateButton.setText("立即更新");

		updateButton.setPadding(0, shadow, 0, shadow);
		updateButton.setTextColor(Color.WHITE);
		updateButton.setTextSize(18);

		updateButton.setOnClickListener(this);
		buttonLayout.addView(updateButton, btnLP);

		// When showCheckbox is false, laterButton stays null. The skip branch in onClick then
		// never matches, and only the update button is shown.
		if(showCheckbox){
			
			View view = new View(getContext());
			// This empty view is a fixed 4 × shadow gap between the two 115-dip buttons.
			buttonLayout.addView(view, new LinearLayout.LayoutParams(4*shadow, LayoutParams.WRAP_CONTENT));
			
			laterButton = new SecondaryButton(getContext());
			btnLP = new LinearLayout.LayoutParams(
					DensityUtil.dipToPx(getContext(), 115),
					LinearLayout.LayoutParams.WRAP_CONTENT);
			laterButton.setLayoutParams(btnLP);
			laterButton.setText("暂不更新");
			laterButton.setPadding(0, shadow, 0, shadow);
			laterButton.setTextColor(Color.WHITE);
			laterButton.setTextSize(18);
			buttonLayout.addView(laterButton);
			laterButton.setOnClickListener(this);
		}

		
		// 七天不再提示
		LinearLayout checkBoxLayout = new LinearLayout(getContext());
		checkBoxLayout.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams checkBoxLayoutLp = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		checkBoxLayoutLp.setMargins(3 * shadow, 0, 3 * shadow, 3 * shadow);
		root.addView(checkBoxLayout, checkBoxLayoutLp);
		
		// INVISIBLE rather than GONE keeps the row's space, so the layout height is the same
		// either way. A hidden icon gets no taps, so checked stays false.
		if(showCheckbox){
			checkBoxLayout.setVisibility(View.VISIBLE);
		}else{
			checkBoxLayout.setVisibility(View.INVISIBLE);
		}

		checkBox = new ImageView(getContext());
		LinearLayout.LayoutParams checkBoxLp = new LayoutParams(4 * shadow, 4 * shadow);
		checkBox.setLayoutParams(checkBoxLp);
		checkBox.setOnClickListener(this);
		checkBox.setBackgroundDrawable(ResourceLoader
				.getNinePatchDrawable(getContext(),"check_false.png"));
		checkBoxLayout.addView(checkBox);

		TextView checkBoxInfo = new TextView(getContext());
		LinearLayout.LayoutParams checkBoxInfoLP = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		checkBoxInfoLP.setMargins(shadow, 0, 0, 0);
		checkBoxInfo.setLayoutParams(checkBoxInfoLP);
	
		checkBoxInfo.setText("七天不再提示");
		checkBoxInfo.setTextSize(14);
		checkBoxInfo.setTextColor(0xFF000000);
		checkBoxLayout.addView(checkBoxInfo);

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
		// Plain assignment replaces every window flag with fullscreen alone; the flags are not
		// combined.
		lp.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN;
		lp.x = 0;
		lp.y = 0;
		window.setAttributes(lp);
		// This overrides the true set in the ActionDialog constructor, so only the buttons can
		// lead to closing.
		setCanceledOnTouchOutside(false);
	}

	@Override
	public void onClick(View v) {
		// Buttons are matched by object identity. No branch dismisses the dialog; that is left to
		// the listener.
		if (v == updateButton) {
			if (updateListener != null) {
				updateListener.onUpdate(this, url);
			}
		} else if (v == laterButton) {
			if (updateListener != null) {
				updateListener.onSkip(this, checked);
			}
		} else if (v == checkBox) {
			// Each tap swaps the background image to match the new value of checked.
			if (checked) {
				checked = false;
				checkBox.setBackgroundDrawable(ResourceLoader
						.getResourceDrawable("check_false.png"));
			} else {
				checked = true;
				checkBox.setBackgroundDrawable(ResourceLoader
						.getResourceDrawable("check_true.png"));
			}
		}
	}

	/**
	 * Empty on purpose, so the back key does not close the prompt.
	 */
	@Override
	public void onBackPressed() {
	}
}
