/*
 * Builds a drawable from an uncompiled nine-patch image. It reads the four one-pixel border lines,
 * turns black runs on the top and left into stretch divisions and black runs on the bottom and
 * right into content padding. It then crops off the border and hands NinePatchDrawable a chunk
 * serialised by chunk. Images whose borders hold other colours, or that mark no stretch area, fall
 * back to a BitmapDrawable of the whole image.
 */
package mobi.zendanix.sdk.resource;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;

import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

/**
 * 把未编译的 .9.png（带 1 像素黑线边框）解码成 NinePatchDrawable；没有边框的普通图片解码成 BitmapDrawable。
 */
public class NinePatchTool {

	/**
	 * Written for every region colour in the chunk; in Res_png_9patch this value marks a region
	 * with no single colour, so it is drawn from the bitmap.
	 */
	private static final int NO_COLOR = 0x00000001;

	public static Drawable decodeDrawableFromStream(Context context, InputStream in) {
		// Returns null when the stream cannot be decoded as an image.
		Bitmap src = BitmapFactory.decodeStream(in);
		if (src == null) {
			return null;
		}
		int w = src.getWidth();
		int h = src.getHeight();
		// The border arrays leave out the corner pixels. With a width or height of 2 or less the
		// reads are skipped, the arrays hold only zeros, no divisions result, and the image falls
		// back to BitmapDrawable.
		int[] top = new int[Math.max(w - 2, 0)];
		int[] bottom = new int[top.length];
		int[] left = new int[Math.max(h - 2, 0)];
		int[] right = new int[left.length];
		if (w > 2 && h > 2) {
			src.getPixels(top, 0, w - 2, 1, 0, w - 2, 1);
			src.getPixels(bottom, 0, w - 2, 1, h - 1, w - 2, 1);
			// The column reads use a stride of 1, so the pixels going down each side land one
			// after another in left and right.
			src.getPixels(left, 0, 1, 0, 1, 1, h - 2);
			src.getPixels(right, 0, 1, w - 1, 1, 1, h - 2);
		}
		List<Integer> xDivs = marks(top);
		List<Integer> yDivs = marks(left);
		// A border pixel that is neither black nor transparent makes marks return null and rejects
		// the nine-patch. The nine-patch is also rejected when neither top nor left has any run. A
		// run on only one of the two sides is enough to continue.
		if (xDivs == null || yDivs == null || marks(bottom) == null || marks(right) == null
				|| (xDivs.isEmpty() && yDivs.isEmpty())) {
			return new BitmapDrawable(context.getResources(), src);
		}
		// 没有标出内容区时，与 aapt 一样取第一段拉伸区
		Rect padding = new Rect();
		// marks is run again on each use, returning a new, equal list.
		List<Integer> px = marks(bottom).isEmpty() ? xDivs : marks(bottom);
		List<Integer> py = marks(right).isEmpty() ? yDivs : marks(right);
		if (!px.isEmpty()) {
			// Only the first run sets the padding. For example, a top line of 10 pixels with a
			// bottom run from 2 to 7 gives left 2 and right 10 - 7 = 3; marks always returns start
			// and end pairs, so get(1) exists.
			padding.left = px.get(0);
			padding.right = top.length - px.get(1);
		}
		if (!py.isEmpty()) {
			padding.top = py.get(0);
			padding.bottom = left.length - py.get(1);
		}
		// Cropping the border makes the division and padding positions, which count from the first
		// inner pixel, line up with the new bitmap.
		Bitmap bitmap = Bitmap.createBitmap(src, 1, 1, w - 2, h - 2);
		byte[] chunk = chunk(xDivs, yDivs, padding);
		return new NinePatchDrawable(context.getResources(), bitmap, chunk, padding, null);
	}

	/** 黑线各段的起止位置（止位置不含）；出现既非黑色也非透明的像素时返回 null */
	private static List<Integer> marks(int[] line) {
		// The loop runs one step past the end with black forced to false, so a run touching the
		// last pixel is still closed. The list therefore holds start and exclusive end pairs: for
		// example, [clear, black, black, clear] gives [1, 3].
		List<Integer> divs = new ArrayList<Integer>();
		boolean inMark = false;
		for (int i = 0; i <= line.length; i++) {
			boolean black = i < line.length && line[i] == Color.BLACK;
			// A pixel with alpha 0 counts as unmarked whatever its colour bits. Any other pixel
			// that is not opaque black, translucent black included, rejects the line.
			if (i < line.length && !black && (line[i] >>> 24) != 0) {
				return null;
			}
			if (black != inMark) {
				divs.add(i);
				inMark = black;
			}
		}
		return divs;
	}

	/** Res_png_9patch 的序列化格式 */
	private static byte[] chunk(List<Integer> xDivs, List<Integer> yDivs, Rect padding) {
		// One colour entry for each region of the grid the divisions cut: 2 x-divisions and 2
		// y-divisions give 3 × 3 = 9.
		int colors = (xDivs.size() + 1) * (yDivs.size() + 1);
		// Size is 32 header bytes plus 4 bytes per division and per colour; 2 and 2 divisions with
		// 9 colours take 32 + 4 × 13 = 84 bytes. Integers are written in the platform's native
		// byte order.
		ByteBuffer buf = ByteBuffer.allocate(32 + 4 * (xDivs.size() + yDivs.size() + colors))
				.order(ByteOrder.nativeOrder());
		// Header bytes: the deserialised flag set to 1, then the x-division, y-division and colour
		// counts, each stored in one byte.
		buf.put((byte) 1).put((byte) xDivs.size()).put((byte) yDivs.size()).put((byte) colors);
		// The x-division and y-division offset fields, written as 0.
		buf.putInt(0).putInt(0);
		// Padding in the struct's order: left, right, top, bottom.
		buf.putInt(padding.left).putInt(padding.right).putInt(padding.top).putInt(padding.bottom);
		// Colours offset field, written as 0; the x-divisions, then the y-divisions, then the
		// colours follow.
		buf.putInt(0);
		for (int x : xDivs) {
			buf.putInt(x);
		}
		for (int y : yDivs) {
			buf.putInt(y);
		}
		for (int i = 0; i < colors; i++) {
			buf.putInt(NO_COLOR);
		}
		return buf.array();
	}
}
