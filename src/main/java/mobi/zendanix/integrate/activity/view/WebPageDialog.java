/*
 * Dialog that shows a titled web page loaded from a URL, with a back control in the header row.
 * The window is set up first, then a vertical layout is built holding the header row, a thin
 * divider and a WebView that fills the rest. Tapping the back text calls the inherited
 * confirmListener's onConfirm, and it is that listener that decides whether to dismiss.
 * PrivacyDialog uses it this way for its agreement and privacy links.
 */
package mobi.zendanix.integrate.activity.view;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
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
    window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
    window.setBackgroundDrawableResource(android.R.color.transparent);
    window.requestFeature(Window.FEATURE_NO_TITLE);

    window.setGravity(Gravity.CENTER);
    WindowManager.LayoutParams attributes = window.getAttributes();
    attributes.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN;
    attributes.x = 0;
    attributes.y = 0;
    window.setAttributes(attributes);
  }

  private void initView() {
    int baseDip = DensityUtil.dipToPx(getContext(), 5.0F);
    LinearLayout root = new LinearLayout(getContext());
    root.setBackgroundDrawable(ResourceLoader.getNinePatchDrawable(getContext(), "update_bg.9.png"));
    LinearLayout.LayoutParams rootLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
    root.setOrientation(LinearLayout.VERTICAL);
    root.setPadding(3 * baseDip, 3 * baseDip, 3 * baseDip, 3 * baseDip);
    setContentView(root, rootLp);

    LinearLayout headerLayout = new LinearLayout(getContext());
    LinearLayout.LayoutParams headerLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    headerLayout.setOrientation(LinearLayout.HORIZONTAL);
    headerLayout.setGravity(Gravity.CENTER_HORIZONTAL);
    root.addView(headerLayout, headerLp);

    this.backButton = new TextView(getContext());
    this.backButton.setTextSize(18.0F);
    this.backButton.setTextColor(Color.BLACK);
    this.backButton.setText("　<　");
    LinearLayout.LayoutParams backLp = new LinearLayout.LayoutParams(DensityUtil.dipToPx(getContext(), 48.0F), LinearLayout.LayoutParams.WRAP_CONTENT);
    this.backButton.setPadding(0, 2 * baseDip, 0, 2 * baseDip);
    this.backButton.setGravity(Gravity.CENTER);
    this.backButton.setOnClickListener(this);
    headerLayout.addView(this.backButton, backLp);

    TextView titleView = new TextView(getContext());
    titleView.setTextSize(18.0F);
    titleView.setTextColor(Color.BLACK);
    titleView.setText(this.title);
    LinearLayout.LayoutParams titleLp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0F);
    titleView.setPadding(0, 2 * baseDip, 0, 2 * baseDip);
    titleView.setGravity(Gravity.CENTER);
    headerLayout.addView(titleView, titleLp);

    // An empty view as wide as the back button (48 dip), added at the right so the weighted title
    // stays centred between two equal widths. It is never made visible.
    TextView spacerView = new TextView(getContext());
    spacerView.setTextSize(18.0F);
    spacerView.setTextColor(Color.BLACK);
    spacerView.setText("");
    LinearLayout.LayoutParams spacerLp = new LinearLayout.LayoutParams(DensityUtil.dipToPx(getContext(), 48.0F), LinearLayout.LayoutParams.WRAP_CONTENT);
    spacerView.setPadding(0, 2 * baseDip, 0, 2 * baseDip);
    spacerView.setGravity(Gravity.CENTER);
    spacerView.setVisibility(View.INVISIBLE);
    headerLayout.addView(spacerView, spacerLp);

    View dividerView = new View(getContext());
    LinearLayout.LayoutParams dividerLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
    dividerLp.setMargins(baseDip, 0, baseDip, 0);
    dividerView.setBackgroundColor(Color.BLACK);
    root.addView(dividerView, dividerLp);

    WebView webView = new WebView(getContext());
    // Zero height plus weight 1 gives the WebView all the height left under the header and
    // divider.
    LinearLayout.LayoutParams webViewLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0F);
    webView.setPadding(2 * baseDip, 2 * baseDip, 2 * baseDip, 2 * baseDip);
    root.addView(webView, webViewLp);
    // Any exception while configuring or loading the WebView is only printed. The dialog still
    // shows its header and an empty page area.
    try {
      webView.setBackgroundColor(Color.TRANSPARENT);
      webView.getSettings().setUseWideViewPort(true);
      webView.getSettings().setLoadWithOverviewMode(true);
      webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
      webView.loadUrl(this.url);
    } catch (Exception exception) {
      exception.printStackTrace();
    }
  }
  public void onClick(View v) {
    // Only the back text is handled. Without a listener, tapping it does nothing, because this
    // class never dismisses itself.
    if ((v == this.backButton) && 
      (this.confirmListener != null))
      this.confirmListener.onConfirm(this);
  }
}
