/*
 * Grey button whose background images come from DrawableUtil.DrawableFactory.createBackground and
 * are set through ViewUtil.setStateImage. All three constructors call init() after super(), so any
 * background set in XML is replaced.
 */
package mobi.zendanix.integrate.activity.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import mobi.zendanix.integrate.util.ViewUtil;

/**
 * 次要按钮，按钮样式为灰色
 * 
 *  
 */
public class SecondaryButton extends Button {

	public SecondaryButton(Context context) {
		super(context);
		init();
	}

	public SecondaryButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SecondaryButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	protected void init() {

		// The first and third images share one color. The middle one uses a lighter color, and all
		// three use the same final argument 2.
		ViewUtil.setStateImage(
				this,
				DrawableUtil.DrawableFactory.createBackground(getContext(), 0xFF999999, 2),
				DrawableUtil.DrawableFactory.createBackground(getContext(), 0xFFE2E2E2, 2),
				DrawableUtil.DrawableFactory.createBackground(getContext(), 0xFF999999, 2));
	}
}
