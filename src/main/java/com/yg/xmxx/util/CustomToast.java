/*
 * Shows a long toast, then cancels it from a main-looper handler after ms milliseconds, so the
 * display ends at ms when that comes first.
 */
package com.yg.xmxx.util;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

/**
 * A toast shown for the given number of milliseconds.
 */
public class CustomToast {

	public static void showToast(Context context, String text, int ms) {
		final Toast toast = Toast.makeText(context, text, Toast.LENGTH_LONG);
		toast.show();
		new Handler(context.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				toast.cancel();
			}
		}, ms);
	}
}
