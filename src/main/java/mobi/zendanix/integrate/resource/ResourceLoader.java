/*
 * Reads bundled resources from the class path under the path prefix rather than through the
 * Android asset manager, returning a raw stream, a drawable, a nine-patch drawable or a bitmap.
 * Caught failures are logged or printed and leave the result null.
 */
package mobi.zendanix.integrate.resource;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

import mobi.zendanix.sdk.resource.NinePatchTool;

/**
 * 应用内部的资源文件读取
 */
public class ResourceLoader {

	/**
	 * Resolved from the class-path root, so it has no leading slash; each name is appended to it
	 * directly.
	 */
	public static final String path = "assets/mobi/zendanix/integrate/res/";

	/**
	 * A missing resource gives null without an exception; the caller owns a returned stream and
	 * has to close it.
	 */
	public static InputStream getResourceStream(String name) {
		InputStream result = null;
		try {
			String finalPath = path + name;
			result = ResourceLoader.class.getClassLoader().getResourceAsStream(
					finalPath);
		} catch (Exception e) {
			Log.e("Constants", "no resource file:" + path + name);
		} catch (OutOfMemoryError e) {
			Log.e("Constants", "out of memory:" + path + name);
		}
		return result;
	}

	public static Drawable getResourceDrawable(String name) {
		Drawable result = null;
		try {
			String finalPath = path + name;
			InputStream in = ResourceLoader.class.getClassLoader()
					.getResourceAsStream(finalPath);
			result = BitmapDrawable.createFromStream(in, finalPath);
			// For a missing resource the stream is null, so this close throws, the failure is
			// logged as no resource file and null is returned.
			in.close();
		} catch (Exception e) {
			Log.e("Constants", "no resource file:" + path + name);
		} catch (OutOfMemoryError e) {
			Log.e("Constants", "out of memory:" + path + name);
		}
		return result;
	}

	public static Drawable getNinePatchDrawable(Context context, String name) {
		Drawable result = null;
		try {
			String finalPath = path + name;
			result = NinePatchTool.decodeDrawableFromStream(context,
					ResourceLoader.class.getClassLoader().getResourceAsStream(
							finalPath));
		} catch (Exception e) {
			Log.e("Constants", "no resource file:" + path + name);
		} catch (OutOfMemoryError e) {
			Log.e("Constants", "out of memory:" + path + name);
		}
		return result;
	}

	/**
	 * Only IOException is caught here, so an OutOfMemoryError while decoding reaches the caller,
	 * unlike in the other loaders.
	 */
	public static Bitmap getResourceBitmap(String name) {
		Bitmap bitmap = null;
		try {
			String finalPath = path + name;
			InputStream is = ResourceLoader.class.getClassLoader()
					.getResourceAsStream(finalPath);
			bitmap = BitmapFactory.decodeStream(is);
			// 资源不存在时流为 null
			if (is != null) {
				is.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}
}
