package com.yg.xmxx;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cmsc.cmmusic.common.MusicServer;
import com.yg.xmxx.util.MyMusicInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * What the tests share: waiting for the app's worker threads, and reading its screens.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	/** External storage, in a lower-case folder as on a phone. */
	@Rule
	public TemporaryFolder storage = new TemporaryFolder();

	@Before
	public void setUpStorage() {
		// Points the app's storage paths into the temporary folder before each test.
		ShadowEnvironment.setExternalStoragePublicDirectory(storage.getRoot().toPath());
	}

	/** Runs the main looper until the check holds; the app's worker threads answer through it. */
	static void waitFor(Callable<Boolean> check) throws Exception {
		// 1000 rounds of at least 10 ms give each check about ten seconds before failing.
		for (int i = 0; i < 1000; i++) {
			// Idling first delivers what worker threads posted before the check reads the screen.
			shadowOf(Looper.getMainLooper()).idle();
			if (check.call()) {
				return;
			}
			Thread.sleep(10);
		}
		fail("timed out");
	}

	/** Fails unless every worker thread of the screen or class has ended once it has answered. */
	static void workersEnd(Class<?> owner) throws Exception {
		// Keeps waiting while any thread still has a frame of the owner's nested or anonymous
		// classes.
		waitFor(() -> {
			for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
				for (StackTraceElement frame : stack) {
					// Only classes named owner$… match; frames in the owner class itself are not
					// counted.
					if (frame.getClassName().startsWith(owner.getName() + "$")) {
						return false;
					}
				}
			}
			return true;
		});
	}

	/** Any looper still running ends; the billing stand-in goes back to unpaid. */
	@After
	public void tearDown() {
		// Quitting lets threads blocked in other loopers end, so they do not run into the next
		// test.
		for (Looper looper : ShadowLooper.getAllLoopers()) {
			if (looper != Looper.getMainLooper()) {
				looper.quit();
			}
		}
		// The paid flag is static and must be reset, or it carries into later tests.
		MusicServer.setPaid(false);
	}

	static OnlineMusicTabActivity openTabs() {
		return Robolectric.buildActivity(OnlineMusicTabActivity.class).setup().get();
	}

	/** The song list of the tab's embedded screen once a page has loaded. */
	static ListView loadedList(OnlineMusicTabActivity tabs, String name) throws Exception {
		// The embedded screen appears later; wait for it before asking for its list.
		waitFor(() -> tabs.getLocalActivityManager().getActivity(name) instanceof ListActivity);
		ListView list = AppTestBase.<ListActivity>embedded(tabs, name).getListView();
		// A footer shows while a page loads, so none left means the page has finished.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0
				&& list.getFooterViewsCount() == 0);
		return list;
	}

	/** The local music tab's list once it shows the count of files. */
	static ListView localList(LocalMusicTabActivity tabs, String name, int count) throws Exception {
		waitFor(() -> tabs.getLocalActivityManager().getActivity(name) != null);
		ListView list = AppTestBase.<LocalMusicActivity>embedded(tabs, name).getListView();
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
		return list;
	}

	static int rowOf(ListView list, String song) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (song.equals(text(row(list, i), R.id.song_name))) {
				return i;
			}
		}
		// -1 when no row shows that song name.
		return -1;
	}

	/** Taps the row, then the button in the bar that shows under it. */
	static void tap(ListView list, int position, int button) {
		// The item click opens the row's button bar; only then can the button be found in the row.
		list.performItemClick(row(list, position), position, position);
		row(list, position).findViewById(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the host play the URL, and collects the players the app makes. */
	static List<MediaPlayer> playable(String url) {
		return playable(url, 0);
	}

	/** The same, for a source that takes the given time to prepare, as a stream does to buffer. */
	static List<MediaPlayer> playable(String url, int prepareMillis) {
		// A 30-second track whose prepare takes prepareMillis of looper time.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(30000, prepareMillis));
		List<MediaPlayer> players = new ArrayList<MediaPlayer>();
		// Each call replaces the create listener, so only the list from the latest call collects
		// players.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		return players;
	}

	static MyMusicInfo item(ListView list, int position) {
		return (MyMusicInfo) list.getAdapter().getItem(position);
	}

	static String nextStarted(Activity activity) {
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	/** The message of the alert on screen; it fails when none shows. */
	static String alertMessage() {
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		// Checks isShowing too, since the latest alert may already be dismissed.
		assertTrue(alert != null && alert.isShowing());
		return shadowOf(alert).getMessage().toString();
	}

	/** Taps the positive button of the alert on screen. */
	static void confirm() {
		// Assumes an alert was shown; with none the lookup is null and this throws.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@SuppressWarnings("unchecked")
	static <T extends Activity> T embedded(ActivityGroup group, String name) {
		// Unchecked: a wrong T fails with ClassCastException where the caller assigns it.
		return (T) group.getLocalActivityManager().getActivity(name);
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** Scrolls the list to the position, as a finger would, and gives that row on screen. */
	static View row(ListView list, int position) {
		// Only rows on screen have views; selecting first brings the position on screen.
		list.setSelection(position);
		shadowOf(Looper.getMainLooper()).idle();
		// Children count from the first visible row: position 17 with row 12 first is child 5.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}
}
