/*
 * Tests playback from the new-songs list: a row with a stream URL starts MusicService with its
 * index, and a row without one plays its preview in the list screen's own player.
 */
package com.yg.xmxx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.List;

/** Playing an online song. */
public class OnlinePlayTest extends AppTestBase {

	@Test
	public void aRowWithAStreamPlaysThroughTheServiceOnceBufferedAndShowsTheSpeaker() throws Exception {
		ListView list = loadedList(openTabs(), "contentActivityNewMusic");
		// Stream URLs fill in after the page shows, so the test waits for row 2's.
		waitFor(() -> !item(list, 2).getStreamUrl().isEmpty());
		list.performItemClick(row(list, 2), 2, 2);
		row(list, 2).findViewById(R.id.btn_play_pause).performClick();

		Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		// Other service starts may come first; only the one carrying musicindex is the play
		// request.
		while (!start.hasExtra("musicindex")) {
			start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		}
		assertEquals(MusicService.class.getName(), start.getComponent().getClassName());
		assertEquals(2, start.getIntExtra("musicindex", -1));
		playable(item(list, 2).getStreamUrl(), 5000);
		long started = SystemClock.uptimeMillis();
		// Preparing takes 5000 ms of looper time, yet startCommand returns sooner, so the service
		// does not wait for buffering; idling 5 s then lets playback begin.
		Robolectric.buildService(MusicService.class, start).create().startCommand(0, 1);
		assertTrue(SystemClock.uptimeMillis() - started < 5000);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		waitFor(() -> row(list, 2).findViewById(R.id.iv_speaker).getBackground() instanceof AnimationDrawable);
		// Only the playing row shows the animated speaker.
		assertTrue(!(row(list, 1).findViewById(R.id.iv_speaker).getBackground() instanceof AnimationDrawable));
	}

	@Test
	public void aRowWithoutAStreamPlaysItsPreview() throws Exception {
		ListView list = loadedList(openTabs(), "contentActivityNewMusic");
		waitFor(() -> !item(list, 14).getStreamUrl().isEmpty());
		// Emptying row 1's stream URL makes play fall back to its preview URL, which the collected
		// player then holds.
		item(list, 1).setStreamUrl("");
		List<MediaPlayer> players = playable("http://localhost/crbt/prelisten/M002.mp3");

		row(list, 1).findViewById(R.id.btn_play_pause).performClick();
		waitFor(() -> !players.isEmpty() && players.get(0).isPlaying());
		assertEquals(DataSource.toDataSource("http://localhost/crbt/prelisten/M002.mp3"),
				shadowOf(players.get(0)).getDataSource());
		workersEnd(OnlineRingSongActivity.class);
	}
}
