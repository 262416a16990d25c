/*
 * Dialog that shows a titled web page loaded from a URL, with a back control in the header row.
 * The window is set up first, then a vertical layout is built holding the header row, a thin
 * divider and a WebView that fills the rest. Tapping the back text calls the inherited
 * confirmListener's onConfirm, and it is that listener that decides whether to dismiss.
 * PrivacyDialog uses it this way for its agreement and privacy links.
 */
package mobi.zendanix.integrate.activity.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import mobi.zendanix.integrate.util.DensityUtil;
import mobi.zendanix.integrate.resource.ResourceLoader;

public class WebPageDialog extends ConfirmDialog implements View.OnClickListener
{
  private TextView backButton;
  /**
   * Starts as "" but is overwritten by the constructor argument, which goes straight to loadUrl.
   */
  private String url = "";
  private Activity activity;
  private String title;

  public WebPageDialog(final Activity activity, final String title, final String url) {
    super(activity, android.R.style.Theme);
    setOwnerActivity(activity);
    this.activity = activity;
    this.title = title;
    this.url = url;
  }

  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Window setup must come before initView, because requestFeature is only accepted before
    // setContentView.
    setupWindow();
    initView();
  }

  private void setupWindow() {
    Window window = getWindow();
    window.setLayout(-1, -1);
    window.setBackgroundDrawableResource(17170445);
    window.requestFeature(1);

    window.setGravity(17);
    WindowManager.LayoutParams attributes = window.getAttributes();
    attributes.flags = 1024;
    attributes.x = 0;
    attributes.y = 0;
    window.setAttributes(attributes);
  }

  private void initView() {
    int baseDip = DensityUtil.dipToPx(getContext(), 5.0F);
    LinearLayout linearLayout1 = new LinearLayout(getContext());
    linearLayout1.setBackgroundDrawable(ResourceLoader.getNinePatchDrawable(getContext(), "update_bg.9.png"));
    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -1);
    linearLayout1.setOrientation(1);
    linearLayout1.setPadding(3 * baseDip, 3 * baseDip, 3 * baseDip, 3 * baseDip);
    setContentView(linearLayout1, layoutParams);

    LinearLayout linearLayout2 = new LinearLayout(getContext());
    LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(-1, -2);
    linearLayout2.setOrientation(0);
    linearLayout2.setGravity(1);
    linearLayout1.addView(linearLayout2, layoutParams2);

    this.backButton = new TextView(getContext());
    this.backButton.setTextSize(18.0F);
    this.backButton.setTextColor(-16777216);
    this.backButton.setText("　<　");
    LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(DensityUtil.dipToPx(getContext(), 48.0F), -2);
    this.backButton.setPadding(0, 2 * baseDip, 0, 2 * baseDip);
    this.backButton.setGravity(17);
    this.backButton.setOnClickListener(this);
    linearLayout2.addView(this.backButton, layoutParams3);

    TextView textView1 = new TextView(getContext());
    textView1.setTextSize(18.0F);
    textView1.setTextColor(-16777216);
    textView1.setText(this.title);
    LinearLayout.LayoutParams layoutParams4 = new LinearLayout.LayoutParams(0, -2, 1.0F);
    textView1.setPadding(0, 2 * baseDip, 0, 2 * baseDip);
    textView1.setGravity(17);
    linearLayout2.addView(textView1, layoutParams4);

    // An empty view as wide as the back button (48 dip), added at the right so the weighted title
    // stays centred between two equal widths. It is never made visible.
    TextView textView2 = new TextView(getContext());
    textView2.setTextSize(18.0F);
    textView2.setTextColor(-16777216);
    textView2.setText("");
    LinearLayout.LayoutParams layoutParams5 = new LinearLayout.LayoutParams(DensityUtil.dipToPx(getContext(), 48.0F), -2);
    textView2.setPadding(0, 2 * baseDip, 0, 2 * baseDip);
    textView2.setGravity(17);
    textView2.setVisibility(4);
    linearLayout2.addView(textView2, layoutParams5);

    View view = new View(getContext());
    LinearLayout.LayoutParams layoutParams6 = new LinearLayout.LayoutParams(-1, 1);
    layoutParams6.setMargins(baseDip, 0, baseDip, 0);
    view.setBackgroundColor(-16777216);
    linearLayout1.addView(view, layoutParams6);

    WebView webView = new WebView(getContext());
    // Zero height plus weight 1 gives the WebView all the height left under the header and
    // divider.
    LinearLayout.LayoutParams layoutParams7 = new LinearLayout.LayoutParams(-1, 0, 1.0F);
    webView.setPadding(2 * baseDip, 2 * baseDip, 2 * baseDip, 2 * baseDip);
    linearLayout1.addView(webView, layoutParams7);
    // Any exception while configuring or loading the WebView is only printed. The dialog still
    // shows its header and an empty page area.
    try {
      webView.setBackgroundColor(0);
      webView.getSettings().setUseWideViewPort(true);
      webView.getSettings().setLoadWithOverviewMode(true);
      webView.getSettings().setCacheMode(2);
      webView.loadUrl(this.url);
    } catch (Exception exception) {
      exception.printStackTrace();
    }
  }
  public void onClick(View paramView) {
    // Only the back text is handled. Without a listener, tapping it does nothing, because this
    // class never dismisses itself.
    if ((paramView == this.backButton) && 
      (this.confirmListener != null))
      this.confirmListener.onConfirm(this);
  }
}
