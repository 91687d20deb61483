/*
 * Launches the app on the Robolectric host with a MAIN/LAUNCHER intent and prints the tab screen's
 * state; it asserts nothing. Robolectric only records the entry screen's startActivity, so the
 * recorded intent is used to build OnlineMusicTabActivity. The new-music list embedded in it is
 * polled until it has rows. The checked tab's label and each row are then printed, and every
 * looper except the main one is quit.
 */
package com.yg.xmxx;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app on the Robolectric host as the phone's launcher does and prints what the screen
 * then shows. Run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		CRBTBoxActivity entry = Robolectric.buildActivity(CRBTBoxActivity.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
		Intent next = shadowOf(entry).getNextStartedActivity();
		OnlineMusicTabActivity tabs = Robolectric.buildActivity(OnlineMusicTabActivity.class, next).setup().get();
		OnlineRingSongActivity songs = (OnlineRingSongActivity) tabs.getLocalActivityManager()
				.getActivity("contentActivityNewMusic");
		// At most 500 rounds of idle plus a 10 ms sleep wait for background loading; if the list
		// stays empty, the loop ends and no rows are printed.
		for (int i = 0; i < 500 && songs.getListView().getAdapter().getCount() == 0; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		RadioGroup group = (RadioGroup) tabs.findViewById(R.id.radio_button_tab_group);
		System.out.println("[" + tabs.getClass().getSimpleName() + "] tab: "
				+ ((RadioButton) tabs.findViewById(group.getCheckedRadioButtonId())).getText());
		ListAdapter rows = songs.getListView().getAdapter();
		for (int i = 0; i < rows.getCount(); i++) {
			// Each row view is built from the adapter directly, without the ListView laying out on
			// screen.
			View row = rows.getView(i, null, songs.getListView());
			System.out.println((i + 1) + ". " + text(row, R.id.song_name) + " - " + text(row, R.id.singer_name)
					+ "  " + text(row, R.id.click_count));
		}
		// Quits the loopers of background threads so they do not stay running after the test; the
		// main looper is skipped because it may not be quit.
		for (Looper looper : ShadowLooper.getAllLoopers()) {
			if (looper != Looper.getMainLooper()) {
				looper.quit();
			}
		}
	}

	private static CharSequence text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText();
	}
}
