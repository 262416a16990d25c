/*
 * Green button built like SecondaryButton. Each constructor calls init(), which makes three
 * backgrounds with DrawableUtil.DrawableFactory.createBackground and hands them to
 * ViewUtil.setStateImage.
 */
package mobi.zendanix.integrate.activity.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import mobi.zendanix.integrate.util.ViewUtil;

/**
 * 主要按钮，按钮样式为绿色
 * 
 *  
 */
public class PrimaryButton extends Button {

	public PrimaryButton(Context context) {
		super(context);
		init();
	}

	public PrimaryButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public PrimaryButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	protected void init() {

		// The first and third images share one color and the middle one uses a darker one. All
		// three use the same final argument 2.
		ViewUtil.setStateImage(
				this,
				DrawableUtil.DrawableFactory.createBackground(getContext(), 0xFF07BF44, 2),
				DrawableUtil.DrawableFactory.createBackground(getContext(), 0xFF05AC3D, 2),
				DrawableUtil.DrawableFactory.createBackground(getContext(), 0xFF07BF44, 2));
	}
}
