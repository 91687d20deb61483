/*
 * Builds two small MP3-like files in the music folder before each test and opens the local music
 * tab's full-music list, which then holds both. One file carries ID3 tags and a picture; the other
 * has none. play() taps a row's play button and then builds the MusicService itself from the start
 * intent the app issued. It keeps the service's binder in a field and registers it, so a later
 * bindService from MusicPlayerActivity connects to that same service. The tests therefore call
 * play() before opening the player or reading the binder, and they drive the main looper by hand
 * so that posted work and timed updates run.
 */
package com.yg.xmxx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.time.Duration;

/** The player and the music service, playing the music tab's files. */
public class PlayerTest extends AppTestBase {
	/**
	 * The embedded full-music list that addSongs fills with the two files; tests find rows by name
	 * because the row order is not fixed.
	 */
	private ListView songs;
	/**
	 * Set only by play(), so it stays null in a test that never calls play().
	 */
	private MusicService.MusicServiceBinder binder;

	@Before
	public void addSongs() throws Exception {
		// The launcher icon's raw bytes become the tagged file's picture, and the APIC frame
		// labels them image/png.
		InputStream cover = RuntimeEnvironment.getApplication().getResources().openRawResource(R.drawable.ic_launcher);
		mp3("Tagged_Lister.mp3", "Real Title", "Real Artist", cover.readAllBytes());
		mp3("Plain_Singer.mp3", null, null, null);
		// The tab screen opens first; checking the full-music radio button then brings up the
		// embedded list that localList waits for, expecting two rows.
		LocalMusicTabActivity tabs = Robolectric.buildActivity(LocalMusicTabActivity.class).setup().get();
		((RadioButton) tabs.findViewById(R.id.radio_button_full_music)).setChecked(true);
		songs = localList(tabs, "contentActivityFullMusic", 2);
	}

	/** A small MP3-like file: an ID3v2.3 tag with the picture, one silent frame, an ID3v1 tag. */
	private void mp3(String name, String title, String artist, byte[] picture) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if (picture != null) {
			// APIC body: encoding byte 0, the MIME type, then 0 to end it, picture type 3 (front
			// cover) and 0 for an empty description, followed by the image bytes.
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			body.write(0);
			body.write("image/png".getBytes());
			body.write(new byte[] { 0, 3, 0 });
			body.write(picture);
			// The tag size counts the 10-byte frame header plus the body; with a 1000-byte picture
			// the body is 1+9+3+1000=1013 bytes, so size is 1023.
			int size = 10 + body.size();
			out.write("ID3".getBytes());
			// Version 3.0 with no flags, then the size as a syncsafe integer of four 7-bit groups;
			// 1023 gives the bytes 0, 0, 7, 127.
			out.write(new byte[] { 3, 0, 0, (byte) (size >> 21 & 127), (byte) (size >> 14 & 127),
					(byte) (size >> 7 & 127), (byte) (size & 127) });
			out.write("APIC".getBytes());
			// In ID3v2.3 the frame size is a plain 4-byte big-endian int; the buffer's last 2
			// bytes stay zero and serve as the frame flags.
			out.write(ByteBuffer.allocate(6).putInt(body.size()).array());
			body.writeTo(out);
		}
		// An MPEG-1 Layer III frame header for 128 kbps at 44.1 kHz with no padding, which gives a
		// frame of 417 bytes.
		out.write(new byte[] { (byte) 0xFF, (byte) 0xFB, (byte) 0x90, 0 });
		// 413 zero bytes after the 4-byte header fill out the 417-byte frame.
		out.write(new byte[413]);
		if (title != null) {
			// ID3v1 is a fixed 128-byte trailer: "TAG", a 30-byte title from offset 3 and a
			// 30-byte artist from offset 33. When a title is given, artist must be non-null too.
			byte[] tag = new byte[128];
			System.arraycopy("TAG".getBytes(), 0, tag, 0, 3);
			System.arraycopy(title.getBytes(), 0, tag, 3, title.length());
			System.arraycopy(artist.getBytes(), 0, tag, 33, artist.length());
			out.write(tag);
		}
		// The files go under crbtbox/music in the test storage root; mkdirs creates that folder on
		// first use.
		File file = new File(storage.getRoot(), "crbtbox/music/" + name);
		file.getParentFile().mkdirs();
		try (FileOutputStream stream = new FileOutputStream(file)) {
			out.writeTo(stream);
		}
		playable(file.getPath());
	}

	/** Taps play on the song's row; the host starts the service the app asked for. */
	private void play(String song) {
		// The app's tap only asks for the service; Robolectric does not create it, so the intent
		// is taken from the recorded starts below.
		tap(songs, rowOf(songs, song), R.id.btn_play_pause);
		Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		// onStartCommand runs with flags 0 and start id 1, as the first start would.
		MusicService service = Robolectric.buildService(MusicService.class, start).create().startCommand(0, 1).get();
		binder = (MusicService.MusicServiceBinder) service.onBind(start);
		// Without this mapping a bindService to MusicService would get no binder, and the player
		// could not control playback.
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(RuntimeEnvironment.getApplication(), MusicService.class), binder);
	}

	private static MusicPlayerActivity openPlayer() {
		MusicPlayerActivity player = Robolectric.buildActivity(MusicPlayerActivity.class).setup().get();
		// Runs what is posted to the main looper, including a bind's connection callback, so the
		// player is connected before assertions.
		shadowOf(Looper.getMainLooper()).idle();
		return player;
	}

	private static void touch(View button) {
		long t = SystemClock.uptimeMillis();
		// A down and an up 10 ms apart at (1,1), delivered as raw touches, for views that react to
		// touch events rather than to performClick.
		button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		button.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	private static String text(MusicPlayerActivity player, int id) {
		return ((TextView) player.findViewById(id)).getText().toString();
	}

	private static int coverResource(MusicPlayerActivity player) {
		// Gives the resource id the ImageView's drawable was built from; a picture decoded from
		// the tag gives a value other than the default album resource.
		return shadowOf(((ImageView) player.findViewById(R.id.imageView_ablum_bg)).getDrawable()).getCreatedFromResId();
	}

	private static void phone(int state) {
		shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE))
				.setCallState(state);
		// Changing the shadow's call state alone notifies nobody; the broadcast makes receivers
		// read it, and the idle delivers it.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void showsTheId3TagsAndPicture() {
		play("Tagged");
		MusicPlayerActivity player = openPlayer();
		assertEquals("Real Title", text(player, R.id.textView_songname));
		assertEquals("Real Artist", text(player, R.id.textView_signer_name));
		// Only the tagged file has an ID3v1 title and artist and an APIC picture.
		assertNotEquals(R.drawable.musicplayer_album, coverResource(player));
	}

	@Test
	public void aFileWithoutTagsShowsItsListNamesAndTheDefaultPicture() {
		play("Plain");
		MusicPlayerActivity player = openPlayer();
		// Without tags the shown names are the two parts of the file name around the underscore,
		// and the cover falls back to the default album picture.
		assertEquals("Plain", text(player, R.id.textView_songname));
		assertEquals("Singer", text(player, R.id.textView_signer_name));
		assertEquals(R.drawable.musicplayer_album, coverResource(player));
	}

	@Test
	public void playPauseTogglesAlsoAfterThePlayerWasCoveredAndShownAgain() {
		play("Plain");
		ActivityController<MusicPlayerActivity> player = Robolectric.buildActivity(MusicPlayerActivity.class).setup();
		// Two passes: the second checks that the toggle still drives the service after the
		// activity went through pause, stop, restart and resume.
		for (int shown = 0; shown < 2; shown++) {
			// Lets the connection callback from the first bind or the rebind arrive before
			// touching.
			shadowOf(Looper.getMainLooper()).idle();
			touch(player.get().findViewById(R.id.imageView_playpause));
			assertFalse(binder.isPlaying());
			touch(player.get().findViewById(R.id.imageView_playpause));
			assertTrue(binder.isPlaying());
			player.pause().stop().restart().resume();
		}
	}

	@Test
	public void playPauseBeforeTheServiceHasConnectedDoesNothing() {
		// bindService to MusicService now fails, so no binder ever arrives; the test passes if the
		// touch throws nothing.
		shadowOf(RuntimeEnvironment.getApplication()).declareComponentUnbindable(
				new ComponentName(RuntimeEnvironment.getApplication(), MusicService.class));
		touch(openPlayer().findViewById(R.id.imageView_playpause));
	}

	@Test
	public void previousAtTheFirstSongAndNextAtTheLastStayThere() {
		// Row 0's displayed name is looked up, since either file can be first.
		play(text(row(songs, 0), R.id.song_name));
		MusicPlayerActivity player = openPlayer();
		touch(player.findViewById(R.id.imageView_rewind));
		assertEquals("已经是第一首歌曲", ShadowToast.getTextOfLatestToast());
		assertEquals(0, binder.getPlayingIndex());
		touch(player.findViewById(R.id.imageView_forward));
		assertEquals(1, binder.getPlayingIndex());
		// The second row's expected title depends on which file it holds: "Plain" when its singer
		// is "Singer", otherwise the tagged file's "Real Title".
		assertEquals(item(songs, 1).getSingerName().equals("Singer") ? "Plain" : "Real Title",
				text(player, R.id.textView_songname));
		touch(player.findViewById(R.id.imageView_forward));
		assertEquals("已经是最后一首歌曲", ShadowToast.getTextOfLatestToast());
		assertEquals(1, binder.getPlayingIndex());
	}

	@Test
	public void nextOntoALastSongThatCannotPlayAnnouncesNothing() {
		play(text(row(songs, 0), R.id.song_name));
		shadowOf(Looper.getMainLooper()).idle();
		// Clears earlier broadcasts so that only those caused by the two doAction(3) calls are
		// checked.
		shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();
		// Row 1 is pointed first at a file that does not exist and then at an empty path; neither
		// may lead to a broadcast with Constants.mediaActionString.
		item(songs, 1).setStreamUrl(new File(storage.getRoot(), "gone.mp3").getPath());
		binder.doAction(3);
		item(songs, 1).setStreamUrl("");
		binder.doAction(3);
		shadowOf(Looper.getMainLooper()).idle();
		for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			assertNotEquals(Constants.mediaActionString, intent.getAction());
		}
	}

	@Test
	public void seekBarAndTimesFollowThePlayerWhileItShows() {
		play("Plain");
		ActivityController<MusicPlayerActivity> shown = Robolectric.buildActivity(MusicPlayerActivity.class).setup();
		MusicPlayerActivity player = shown.get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		SeekBar seekBar = (SeekBar) player.findViewById(R.id.seekBar);
		// The player reports a 30000 ms length for the file, shown as 00:30 in mm:ss.
		assertEquals(30000, seekBar.getMax());
		assertEquals("00:30", text(player, R.id.textView_totaltime));
		// A user-made change to 10000 ms, which the current time label shows as 00:10 after the
		// next update.
		shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 10000, true);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertEquals("00:10", text(player, R.id.textView_currtime));
		// Once the player is hidden, 2 s more on the looper leave the label at 00:10, so updates
		// stop while it is not shown.
		shown.pause().stop();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		assertEquals("00:10", text(player, R.id.textView_currtime));
	}

	@Test
	public void closeButtonAndDownFlingCloseThePlayer() {
		play("Plain");
		MusicPlayerActivity player = openPlayer();
		player.findViewById(R.id.imageView_close).performClick();
		assertTrue(player.isFinishing());
		player = openPlayer();
		long t = SystemClock.uptimeMillis();
		// Down at y=100, move to 200, up at 400 within 40 ms: a 300 px downward fling.
		player.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		player.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, 200, 0));
		player.onTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 100, 400, 0));
		assertTrue(player.isFinishing());
	}

	@Test
	public void completionMovesOnPerLoopingType() {
		// Row 1 is the last song, so its completion has to wrap around.
		play(text(row(songs, 1), R.id.song_name));
		// 31 s passes the 30 s length, so completion fires and, with the default looping type,
		// play moves on to index 0.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
		assertEquals(0, binder.getPlayingIndex());
		// With MUSIC_LOOPING_ONE the next completion replays the same song, so both the index and
		// the playing state stay put.
		binder.setLoopingType(Constants.MUSIC_LOOPING_ONE);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
		assertEquals(0, binder.getPlayingIndex());
		assertTrue(binder.isPlaying());
	}

	@Test
	public void aCallPausesTheMusicAndItsEndResumesIt() {
		play("Plain");
		phone(TelephonyManager.CALL_STATE_RINGING);
		assertFalse(binder.isPlaying());
		phone(TelephonyManager.CALL_STATE_IDLE);
		assertTrue(binder.isPlaying());

		// After doAction(1) the same ring-then-idle sequence ends with the music not playing, so
		// the end of a call resumes only music the call itself paused.
		binder.doAction(1);
		phone(TelephonyManager.CALL_STATE_RINGING);
		phone(TelephonyManager.CALL_STATE_IDLE);
		assertFalse(binder.isPlaying());
	}
}
