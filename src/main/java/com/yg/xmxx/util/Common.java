package com.yg.xmxx.util;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.InputStream;
import java.net.URL;

/**
 * Shows alerts from the given context; the default title and button text are fixed here.
 */
public class Common {

	public static void AlertDialog(Context context, String msg) {
		AlertDialog(context, msg, "提示");
	}

	public static void AlertDialog(Context context, String msg, String title) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setMessage(msg);
		// A null listener still lets the button close the dialog.
		builder.setPositiveButton("确认", null);
		builder.create().show();
	}

	/**
	 * Decodes image bytes, such as an ID3v2 picture, into a drawable; null when they are no image.
	 */
	public static Drawable byteToDrawable(byte[] data) {
		// A null array gives null without decoding.
		Bitmap bitmap = data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
		return bitmap == null ? null : new BitmapDrawable(bitmap);
	}

	/**
	 * Reads the image at the URL; null when the URL is empty or nothing can be read.
	 */
	public static Drawable returnDrawableByURL(String url) {
		// Blocks until the whole image is read, so call it off the main thread; any exception,
		// including a null or malformed URL, gives null.
		try {
			InputStream is = new URL(url).openStream();
			Drawable drawable = Drawable.createFromStream(is, "src");
			is.close();
			return drawable;
		} catch (Exception e) {
			return null;
		}
	}
}
