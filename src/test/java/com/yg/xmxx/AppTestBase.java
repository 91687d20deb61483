package com.yg.xmxx;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cmsc.cmmusic.common.MusicServer;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

/**
 * What the jobs' tests share: waiting for the app's worker threads, and reading its screens.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	/** Runs the main looper until the check holds; the app's worker threads answer through it. */
	static void waitFor(Callable<Boolean> check) throws Exception {
		for (int i = 0; i < 1000; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (check.call()) {
				return;
			}
			Thread.sleep(10);
		}
		fail("timed out");
	}

	/** The app's worker threads loop for ever; the billing stand-in goes back to unpaid. */
	@After
	public void tearDown() {
		for (Looper looper : ShadowLooper.getAllLoopers()) {
			if (looper != Looper.getMainLooper()) {
				looper.quit();
			}
		}
		MusicServer.setPaid(false);
	}

	@SuppressWarnings("unchecked")
	static <T extends Activity> T embedded(ActivityGroup group, String name) {
		return (T) group.getLocalActivityManager().getActivity(name);
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** Scrolls the list to the position, as a finger would, and gives that row on screen. */
	static View row(ListView list, int position) {
		list.setSelection(position);
		shadowOf(Looper.getMainLooper()).idle();
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}
}
