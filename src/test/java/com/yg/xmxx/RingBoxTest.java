/*
 * Opens the user's ring box the way a purchase does: message 2 goes to the shared handler, and the
 * test waits for the "contentActivityMyRingSong" list to load. Each test then works on that list's
 * rows: shown fields, preview playback, setting the default tone, giving and deleting.
 * Confirmation and result dialogs are read through ShadowAlertDialog, and results that arrive from
 * background work are awaited with waitFor. Tests that start such work end with workersEnd for
 * OnlineMyRingSongActivity.
 */
package com.yg.xmxx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.ListView;

import com.cmsc.cmmusic.common.MusicServer;
import com.yg.xmxx.util.SharedHandlerApp;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.List;

/** The user's ring box, opened as a purchase opens it (the tab handler's message 2). */
public class RingBoxTest extends AppTestBase {
	private OnlineMusicTabActivity tabs;
	private ListView box;

	@Before
	public void openTheRingBox() throws Exception {
		tabs = openTabs();
		((SharedHandlerApp) tabs.getApplication()).getHandler().sendEmptyMessage(2);
		box = loadedList(tabs, "contentActivityMyRingSong");
	}

	private static void waitForAlert(String message) throws Exception {
		// A result dialog comes from background work, so this waits until one exists and is
		// showing before comparing its message.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals(message, alertMessage());
	}

	@Test
	public void listsTheTonesWithTheirValidDay() throws Exception {
		int row = rowOf(box, "一路向前");
		assertEquals("林晓", text(row(box, row), R.id.singer_name));
		assertEquals("2027-03-01", text(row(box, row), R.id.tvValidDay));
		workersEnd(OnlineMyRingSongActivity.class);
	}

	@Test
	public void previewPlaysTheToneOnceItHasBufferedWithoutHoldingTheScreen() throws Exception {
		String url = "http://localhost/crbt/prelisten/M019.mp3";
		// The players created for this preview URL are collected in a list; 5000 is the buffering
		// time the test works with.
		List<MediaPlayer> players = playable(url, 5000);
		long tapped = SystemClock.uptimeMillis();
		tap(box, rowOf(box, "一路向前"), R.id.btn_play_pause);
		waitFor(() -> !players.isEmpty());
		// The first player must exist less than 5000 ms after the tap, that is before buffering
		// could end, so the tap does not wait for buffering.
		assertTrue(SystemClock.uptimeMillis() - tapped < 5000);
		// Advancing 5 s lets buffering finish, after which the player should be playing the tapped
		// tone's URL.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertTrue(players.get(0).isPlaying());
		assertEquals(DataSource.toDataSource(url), shadowOf(players.get(0)).getDataSource());
		workersEnd(OnlineMyRingSongActivity.class);
	}

	@Test
	public void setAsDefaultAfterConfirming() throws Exception {
		tap(box, 0, R.id.btn_ringsong);
		assertEquals("确认设置为默认铃声？", alertMessage());
		confirm();
		waitForAlert("设置默认彩铃成功");
		workersEnd(OnlineMyRingSongActivity.class);
	}

	@Test
	public void giveSucceedsWhenPaid() {
		// With billing set paid, the give result shows at once without waiting for a worker.
		MusicServer.setPaid(true);
		tap(box, 0, R.id.btn_send);
		assertEquals("赠送成功", alertMessage());
	}

	@Test
	public void deleteRemovesTheToneAndReloads() throws Exception {
		int count = box.getAdapter().getCount();
		// The last row's name is kept to check after the reload that the deleted tone is gone;
		// this relies on names being unique in the box.
		String last = text(row(box, count - 1), R.id.song_name);
		tap(box, count - 1, R.id.btn_delete);
		assertEquals("确认删除彩铃？删除后只能重新订购！", alertMessage());
		confirm();
		waitForAlert("彩铃删除成功！");
		// Dismissing the success alert leads to the reload, which the next wait observes as one
		// row fewer.
		confirm();
		waitFor(() -> box.getAdapter().getCount() == count - 1);
		assertNotEquals(last, text(row(box, count - 2), R.id.song_name));
		assertEquals(-1, rowOf(box, last));
		workersEnd(OnlineMyRingSongActivity.class);
	}
}
