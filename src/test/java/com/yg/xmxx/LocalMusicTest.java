/*
 * Tests the local music tabs over files made in temporary storage: the ringing folder holds two
 * audio files and a text file, the music folder one. Rows split a file name at the underscore into
 * song and singer, play hands the row index to MusicService through the app's shared list, and
 * delete and set-as-ringtone act on the file and on the media settings.
 */
package com.yg.xmxx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.content.Intent;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;

import com.yg.xmxx.util.SetVoice;
import com.yg.xmxx.util.SharedHandlerApp;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The local music tabs. */
public class LocalMusicTest extends AppTestBase {
	private LocalMusicTabActivity tabs;
	private File hello;

	@Before
	public void addFilesAndOpenTheTabs() throws Exception {
		// notes.txt fails the audio filter, so the ringing tab expects two rows; hello is kept to
		// check paths and deletion.
		hello = file("crbtbox/ringing/Hello_Adele.mp3");
		file("crbtbox/ringing/Intro.mp3");
		file("crbtbox/ringing/notes.txt");
		file("crbtbox/music/Song_Singer.mp3");
		tabs = Robolectric.buildActivity(LocalMusicTabActivity.class).setup().get();
	}

	private File file(String path) throws Exception {
		File file = new File(storage.getRoot(), path);
		file.getParentFile().mkdirs();
		file.createNewFile();
		return file;
	}

	@Test
	public void ringingTabListsItsAudioFilesAsSongAndSinger() throws Exception {
		ListView list = localList(tabs, "contentActivityRinging", 2);
		// Rows are found by song name, so their order does not matter; "Intro" has no underscore,
		// so its singer text is empty.
		View hello = row(list, rowOf(list, "Hello"));
		assertEquals("Adele", text(hello, R.id.singer_name));
		assertEquals(View.VISIBLE, hello.findViewById(R.id.linearlayout_set_vibrate).getVisibility());
		assertEquals("", text(row(list, rowOf(list, "Intro")), R.id.singer_name));
	}

	@Test
	public void musicTabListsTheMusicFolderWithoutSetAsRingtone() throws Exception {
		((RadioButton) tabs.findViewById(R.id.radio_button_full_music)).setChecked(true);
		ListView list = localList(tabs, "contentActivityFullMusic", 1);
		assertEquals("Singer", text(row(list, 0), R.id.singer_name));
		// The set-as-ringtone bar is visible on the ringing tab and gone on the music tab.
		assertEquals(View.GONE, row(list, 0).findViewById(R.id.linearlayout_set_vibrate).getVisibility());
	}

	@Test
	public void playStartsTheServiceAtTheRowAndADeleteLeavesTheServicesList() throws Exception {
		ListView list = localList(tabs, "contentActivityRinging", 2);
		int row = rowOf(list, "Hello");
		tap(list, row, R.id.btn_play_pause);
		Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(MusicService.class.getName(), start.getComponent().getClassName());
		// The index in the start intent and the same index in the shared list point at the tapped
		// file.
		assertEquals(row, start.getIntExtra("musicindex", -1));
		assertEquals(hello.getPath(), ((SharedHandlerApp) tabs.getApplication()).getMusicInfoList()
				.get(row).getStreamUrl());
		tap(list, rowOf(list, "Intro"), R.id.btn_delete);
		waitFor(() -> list.getAdapter().getCount() == 1);
		// After the delete the tab shows one row while the shared list still holds two entries.
		assertEquals(2, ((SharedHandlerApp) tabs.getApplication()).getMusicInfoList().size());
	}

	@Test
	public void setAsRingtoneMarksTheFileAndMakesItTheDefault() throws Exception {
		// Registering the provider under the media authority lets the lookup by path find record
		// 7.
		Robolectric.setupContentProvider(FakeMediaStore.class, MediaStore.AUTHORITY);
		ListView list = localList(tabs, "contentActivityRinging", 2);
		tap(list, rowOf(list, "Hello"), R.id.btn_set_vibrate);
		assertTrue(FakeMediaStore.updated.getAsBoolean(MediaStore.Audio.Media.IS_RINGTONE));
		assertFalse(FakeMediaStore.updated.getAsBoolean(MediaStore.Audio.Media.IS_MUSIC));
		// Expected value: the path's audio content URI with id 7 appended.
		String record = ContentUris.withAppendedId(MediaStore.Audio.Media.getContentUriForPath(hello.getPath()), 7)
				.toString();
		assertEquals(record, Settings.System.getString(tabs.getContentResolver(), Settings.System.RINGTONE));
		assertEquals("设置手机振铃成功！", ShadowToast.getTextOfLatestToast());

		// With type 3 the test expects ringtone, notification and alarm all to point at the same
		// record.
		SetVoice.setVoice(tabs, hello.getPath(), 3);
		for (String tone : new String[] { Settings.System.RINGTONE, Settings.System.NOTIFICATION_SOUND,
				Settings.System.ALARM_ALERT }) {
			assertEquals(record, Settings.System.getString(tabs.getContentResolver(), tone));
		}
	}

	@Test
	public void deleteRemovesTheFileAndReloads() throws Exception {
		ListView list = localList(tabs, "contentActivityRinging", 2);
		tap(list, rowOf(list, "Hello"), R.id.btn_delete);
		assertFalse(hello.exists());
		// The reload finishes later, so the count is polled through the looper; the remaining row
		// is Intro.
		waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals("Intro", item(list, 0).getSongName());
		workersEnd(LocalMusicActivity.class);
	}

	@Test
	public void rightFlingOpensTheOnlineTabsAndTheButtonsThePlayer() {
		// A horizontal drag from x 100 to 400 in 40 ms counts as a right fling and opens the
		// online tabs.
		long t = SystemClock.uptimeMillis();
		tabs.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		tabs.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 200, 100, 0));
		tabs.onTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 400, 100, 0));
		assertEquals(OnlineMusicTabActivity.class.getName(), nextStarted(tabs));
		tabs.findViewById(R.id.btn_musicbar).performClick();
		assertEquals(MusicPlayerActivity.class.getName(), nextStarted(tabs));
		tabs.findViewById(R.id.btn_local_musicplayer).performClick();
		assertEquals(MusicPlayerActivity.class.getName(), nextStarted(tabs));
	}
}
