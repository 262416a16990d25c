/*
 * Button that takes two nine-patch images from ResourceLoader and hands them to
 * ViewUtil.setStateImage. All three constructors end in init(), so the images are set however the
 * button is created.
 */
package mobi.zendanix.integrate.activity.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import mobi.zendanix.integrate.util.ViewUtil;
import mobi.zendanix.integrate.resource.ResourceLoader;

/**
 * 同意按钮
 * 
 * 
 */
public class AgreeButton extends Button {

	public AgreeButton(Context context) {
		super(context);
		init();
	}

	public AgreeButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public AgreeButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * The pressed image is passed before the normal one. Each constructor runs this after super(),
	 * so a background set through XML attributes is replaced.
	 */
	protected void init() {
		ViewUtil.setStateImage(
				this,
				ResourceLoader.getNinePatchDrawable(getContext(),
						"agree_press.9.png"),
				ResourceLoader.getNinePatchDrawable(getContext(),
						"agree_normal.9.png"));
	}
}
