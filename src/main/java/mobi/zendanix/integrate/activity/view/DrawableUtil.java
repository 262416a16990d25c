/*
 * Backgrounds drawn in code, used by PrimaryButton and SecondaryButton for their state images.
 */
package mobi.zendanix.integrate.activity.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;

import mobi.zendanix.integrate.util.DensityUtil;

public class DrawableUtil {

	public static class DrawableFactory {

		/**
		 * 纯色圆角背景
		 * 
		 * @param color
		 *            背景颜色
		 * @param cornerDip
		 *            圆角半径（dip）
		 */
		public static GradientDrawable createBackground(Context context, int color, int cornerDip) {
			GradientDrawable drawable = new GradientDrawable();
			drawable.setColor(color);
			drawable.setCornerRadius(DensityUtil.dipToPx(context, cornerDip));
			return drawable;
		}
	}
}
