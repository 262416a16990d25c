/*
 * Converts density-independent pixels to whole screen pixels.
 */
package mobi.zendanix.integrate.util;

import android.content.Context;

public class DensityUtil {

	/** dip 转像素 */
	public static int dipToPx(Context context, float dip) {
		float density = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds to the nearest pixel. For example, 3 dip at
		// density 1.5 gives 4.5 + 0.5 = 5.0, which becomes 5.
		return (int) (dip * density + 0.5f);
	}
}
