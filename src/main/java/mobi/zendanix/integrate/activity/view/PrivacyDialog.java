/*
 * Modal consent dialog that lists requested permissions and requires the user to tick a custom
 * checkbox before the confirm button reports agreement. Clicks on the confirm and cancel buttons
 * and on the checkbox all go to onClick. Confirm and cancel are forwarded to the inherited
 * confirmListener, and the checkbox flips the checked flag and its image. Two clickable spans in
 * the agreement line open WebPageDialog for the user-agreement and privacy URLs. In update mode
 * the header and default permission text differ. Back presses and outside touches are ignored, so
 * the dialog closes only through the listener.
 */
package mobi.zendanix.integrate.activity.view;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import mobi.zendanix.integrate.util.DensityUtil;
import mobi.zendanix.integrate.util.Logger;
import mobi.zendanix.integrate.util.ToastUtil;
import mobi.zendanix.integrate.resource.ResourceLoader;

public class PrivacyDialog extends ConfirmDialog implements View.OnClickListener {
	private Activity activity;
	private String title;
	private String info;
	private boolean updateMode;
	private String confirmText;
	private String cancelText;
	private String agreementUrl;
	private String privacyUrl;
	/**
	 * Mirrors the checkbox image. It starts false, so confirming is blocked until the user taps
	 * the box at least once.
	 */
	private boolean checked;
	private Button confirmButton;
	private Button cancelButton;
	private ImageView checkBox;
	
	public PrivacyDialog(final Activity activity,final String title,final String info,final boolean updateMode,
			final String confirmText,final String cancelText,final String agreementUrl,final String privacyUrl) {
		super(activity, android.R.style.Theme);
		// Every field starts as "" before the arguments are copied. Only the two URLs keep "" when
		// the argument is empty; the other texts take the argument as given.
		this.title = "";
		this.info = "";
		this.confirmText = "";
		this.cancelText = "";
		this.agreementUrl = "";
		this.privacyUrl = "";
		this.checked = false;
		this.setOwnerActivity(activity);
		this.activity = activity;
		this.title = title;
		this.info = info;
		this.updateMode = updateMode;
		this.confirmText = confirmText;
		this.cancelText = cancelText;
		if(!TextUtils.isEmpty(agreementUrl)){
			this.agreementUrl = agreementUrl;
		}
		if(!TextUtils.isEmpty(privacyUrl)){
			this.privacyUrl = privacyUrl;
		}
	}
	
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// setupWindow calls requestFeature, which Android only accepts before content is set, so
		// it must run before initView calls setContentView.
		setupWindow();
		initView();
	}
	
	private void setupWindow(){
		final Window window = getWindow();
		window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
		window.setBackgroundDrawableResource(android.R.color.transparent);
		window.requestFeature(Window.FEATURE_NO_TITLE);
		window.setGravity(Gravity.CENTER);
		final WindowManager.LayoutParams attributes = window.getAttributes();
		attributes.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN;
		attributes.x = 0;
		attributes.y = 0;
		window.setAttributes(attributes);
		// Together with the empty onBackPressed, this leaves the confirm and cancel buttons as the
		// only ways out.
		this.setCanceledOnTouchOutside(false);
	}
	
	private void initView() {
		// Shared spacing unit: most paddings and margins below are baseDip times 2.
		final int baseDip = DensityUtil.dipToPx(this.getContext(), 5.0f);
		final LinearLayout root = new LinearLayout(this.getContext());
		root.setBackgroundDrawable(ResourceLoader.getNinePatchDrawable(this.getContext(), "update_bg.9.png"));
		// The dialog body is fixed at 320 by 320 dip. The scroll view below absorbs whatever
		// height the other rows leave.
		final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DensityUtil.dipToPx(this.getContext(), 320.0f),DensityUtil.dipToPx(this.getContext(), 320.0f));
		root.setOrientation(LinearLayout.VERTICAL);
		root.setPadding(baseDip * 2, baseDip * 2, baseDip * 2, baseDip * 2);
		this.setContentView(root,params);
		final TextView titleView = new TextView(this.getContext());
		titleView.setTextSize(18.0f);
		titleView.setTextColor(Color.BLACK);
		titleView.setText(this.title);
		final LinearLayout.LayoutParams titleLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		titleView.setPadding(0, baseDip * 2, 0, baseDip * 2);
		titleView.setGravity(Gravity.CENTER);
		root.addView(titleView, titleLp);
		TextView tipView = new TextView(this.getContext());
		tipView.setTextSize(14.0f);
		tipView.setTextColor(Color.BLACK);
		if(!this.updateMode){//首次弹窗提示
			final SpannableString tipSpanString = new SpannableString("　　为保证您正常的游戏体验，本游戏向您申请以下权限，如不授权会导致游戏运行异常。授权后您可通过手机系统的隐私设置关闭授权。");
			// Offsets 26 to 40 are character positions in the string above. Those characters are
			// drawn green, with start inclusive and end exclusive.
			tipSpanString.setSpan(new ForegroundColorSpan(0xff11d311), 26, 40, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			tipView.setText(tipSpanString);
		}else{//更新弹窗提示
			// In update mode the header only announces new permissions when there is info text to
			// list under it.
			if(!TextUtils.isEmpty(this.info)){
				tipView.setText("　　用户协议、隐私政策或授权已更新\n向您新增申请以下授权：");
			}else{
				tipView.setText("　　用户协议、隐私政策或授权已更新");
			}
		}
		final LinearLayout.LayoutParams tipLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		tipLp.setMargins(baseDip * 2, baseDip * 2, baseDip * 2, 0);
		tipView.setGravity(Gravity.LEFT);
		root.addView(tipView, tipLp);
		
		final ScrollView scrollView = new ScrollView(this.getContext());
		scrollView.setHorizontalFadingEdgeEnabled(false);
		scrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		// Zero height plus weight 1 makes the scroll view take all remaining vertical space, so
		// long permission lists scroll instead of pushing the buttons out of the 320-dip box.
		final LinearLayout.LayoutParams scrollLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0f);
		scrollLp.setMargins(baseDip * 2, baseDip * 2, baseDip * 2, 0);
		scrollView.setLayoutParams(scrollLp);
		root.addView(scrollView);
		
		
		final TextView infoView = new TextView(this.getContext());
		if(!this.updateMode){//首次弹窗提示
			// A first-time dialog with no info falls back to a default storage and device line.
			// Update mode turns null or empty into "", so the scroll area is blank.
			if(TextUtils.isEmpty(this.info)){
				this.info = "存储：用户缓存信息\n设备：确定设备ID等信息\n";
			}
		}else{//更新弹窗提示
			if(TextUtils.isEmpty(this.info)){
				this.info = "";
			}
		}
		infoView.setText(this.info);
		infoView.setTextSize(14.0f);
		infoView.setTextColor(Color.BLACK);
		infoView.setGravity(Gravity.LEFT);
		infoView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		scrollView.addView(infoView);
		
		final LinearLayout agreementLayout = new LinearLayout(this.getContext());
		agreementLayout.setOrientation(LinearLayout.HORIZONTAL);
		agreementLayout.setGravity(Gravity.CENTER_VERTICAL);
		final LinearLayout.LayoutParams agreementLayoutLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		root.addView(agreementLayout, agreementLayoutLp);
		
		// A plain ImageView stands in for a checkbox: its state lives only in checked, and onClick
		// swaps its background.
		checkBox = new ImageView(this.getContext());
		checkBox.setBackground(ResourceLoader.getResourceDrawable("checkbox_uncheck_bg.png"));
		checkBox.setPadding(DensityUtil.dipToPx(getContext(), 4), DensityUtil.dipToPx(getContext(), 4), DensityUtil.dipToPx(getContext(), 4), DensityUtil.dipToPx(getContext(), 4));
		checkBox.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		checkBox.setOnClickListener(this);
		final LinearLayout.LayoutParams checkLayoutParams = new LinearLayout.LayoutParams(DensityUtil.dipToPx(getContext(), 14), DensityUtil.dipToPx(getContext(), 14));
		checkLayoutParams.setMargins(DensityUtil.dipToPx(this.getContext(), 14.0f), 0, 0, 0);
		agreementLayout.addView(checkBox, checkLayoutParams);
		
		final TextView agreementTextView = new TextView(this.getContext());
		final LinearLayout.LayoutParams agreementTextLp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
		agreementTextLp.setMargins(baseDip * 2, baseDip * 2, baseDip * 2, baseDip * 2);
		agreementTextView.setGravity(Gravity.LEFT);
		agreementTextView.setTextSize(14.0f);
		agreementTextView.setTextColor(Color.BLACK);
		final String agreementText = "已阅读并同意"+"《用户协议》"+"和"+"《隐私政策》";
		final SpannableString agreementSpanString = new SpannableString(agreementText);
		final ClickableSpan agreementSpan = new ClickableSpan() {
			@Override
			public void updateDrawState(final TextPaint textPaint) {
				super.updateDrawState(textPaint);
				textPaint.setColor(Color.BLUE);
				textPaint.setUnderlineText(false);
			}
			
			public void onClick(final View widget) {
				Logger.log("点击用户协议:"+agreementUrl);
				showWebPage("用户协议",agreementUrl);
			}
		};
		// The prefix 已阅读并同意 is 6 characters and 《用户协议》 is the next 6, so span 6 to 12 covers
		// exactly the agreement title, brackets included.
		agreementSpanString.setSpan(agreementSpan, 6, 12, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		final ClickableSpan privacySpan = new ClickableSpan() {
			@Override
			public void updateDrawState(final TextPaint textPaint) {
				super.updateDrawState(textPaint);
				textPaint.setColor(Color.BLUE);
				textPaint.setUnderlineText(false);
			}
			
			public void onClick(final View widget) {
				Logger.log("点击隐私政策:"+privacyUrl);
				showWebPage("隐私政策",privacyUrl);
			}
		};
		// 《隐私政策》 is the last 6 characters, so length minus 6 up to length covers exactly the
		// privacy title.
		agreementSpanString.setSpan(privacySpan, agreementSpanString.length() - 6, agreementSpanString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		// Without LinkMovementMethod, taps on the TextView never reach the ClickableSpan onClick
		// handlers.
		agreementTextView.setMovementMethod(LinkMovementMethod.getInstance());
		agreementTextView.setText(agreementSpanString);
		agreementLayout.addView(agreementTextView,agreementTextLp);
		
		final LinearLayout buttonLayout = new LinearLayout(this.getContext());
		buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
		final LinearLayout.LayoutParams buttonLayoutLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.dipToPx(this.getContext(), 48.0f));
		buttonLayoutLp.setMargins(baseDip * 2, baseDip * 2, baseDip * 2, baseDip * 2);
		buttonLayout.setGravity(Gravity.CENTER);
		root.addView(buttonLayout, buttonLayoutLp);
		
		this.confirmButton = new AgreeButton(this.getContext());
		final LinearLayout.LayoutParams confirmLp = new LinearLayout.LayoutParams(DensityUtil.dipToPx(this.getContext(), 115.0f), LinearLayout.LayoutParams.WRAP_CONTENT);
		confirmLp.setMargins(0, 0, baseDip * 2, 0);
		this.confirmButton.setText(this.confirmText);
		this.confirmButton.setTextSize(14.0f);
		this.confirmButton.setTextColor(Color.WHITE);
		this.confirmButton.setOnClickListener(this);
		buttonLayout.addView(this.confirmButton, confirmLp);
		
		this.cancelButton = new SecondaryButton(this.getContext());
		final LinearLayout.LayoutParams cancelLp = new LinearLayout.LayoutParams(DensityUtil.dipToPx(this.getContext(), 115.0f), LinearLayout.LayoutParams.WRAP_CONTENT);
		cancelLp.setMargins(baseDip * 2, 0, 0, 0);
		this.cancelButton.setText(this.cancelText);
		this.cancelButton.setTextSize(14.0f);
		this.cancelButton.setTextColor(-8602141);
		this.cancelButton.setOnClickListener(this);
		buttonLayout.addView(this.cancelButton, cancelLp);		
	}
	
	/**
	 * Opens the page in a WebPageDialog on top of this one. Its back button calls onConfirm, and
	 * the listener here dismisses only that web dialog, leaving the consent dialog open.
	 */
	private void showWebPage(final String title,final String url){
		final WebPageDialog dialog = new WebPageDialog(activity,title,url);
		dialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
			
			@Override
			public void onConfirm(final Dialog dialog) {
				dialog.dismiss();
			}
			
			@Override
			public void onCancel(final Dialog dialog) {
				
			}
		});
		dialog.show();
	}
	
	@Override
	public void onBackPressed() {
	}
	
	@Override
	public void onClick(final View v) {
		if(v==this.confirmButton){
			// Without the tick, confirm only shows a hint toast and the listener is never told.
			if(!this.checked){
				ToastUtil.showToast(activity,"请先阅读并勾选同意《用户协议》和《隐私政策》",DensityUtil.dipToPx(getContext(), 180));
			}else{
				if (this.confirmListener != null) {
					this.confirmListener.onConfirm(this);
				}
			}
		}else if(v==this.cancelButton){
			// Cancel needs no tick and is forwarded directly. Whether the dialog closes is up to
			// the listener.
			if (this.confirmListener != null) {
				this.confirmListener.onCancel(this);
			}
		}else if(v==this.checkBox){
			if(this.checked){
				checkBox.setBackground(ResourceLoader.getResourceDrawable("checkbox_uncheck_bg.png"));
			}else{
				checkBox.setBackground(ResourceLoader.getResourceDrawable("checkbox_checked_bg.png"));
			}
			// The image is swapped from the old value before the flag flips, so the two always
			// stay in step.
			this.checked = !checked;
		}
	}
}
