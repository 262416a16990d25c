/*
 * Builds state-list backgrounds from drawables.
 */
package mobi.zendanix.integrate.util;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;

public class ViewUtil {

	/** 按下、普通两种状态的背景 */
	public static void setStateImage(View view, Drawable pressed, Drawable normal) {
		StateListDrawable states = new StateListDrawable();
		// Order matters: StateListDrawable uses the first state set that matches. The empty set
		// matches every state, so it must come last or it would hide the pressed image.
		states.addState(new int[] { android.R.attr.state_pressed }, pressed);
		states.addState(new int[] {}, normal);
		view.setBackgroundDrawable(states);
	}

	/** 普通、按下、获得焦点三种状态的背景 */
	public static void setStateImage(View view, Drawable normal, Drawable pressed, Drawable focused) {
		StateListDrawable states = new StateListDrawable();
		// Pressed is added before focused, so a view that is both pressed and focused shows the
		// pressed image.
		states.addState(new int[] { android.R.attr.state_pressed }, pressed);
		states.addState(new int[] { android.R.attr.state_focused }, focused);
		states.addState(new int[] {}, normal);
		view.setBackgroundDrawable(states);
	}
}
