/*
 * Drives the billing buttons of the first new-songs row. MusicServer.setPaid decides whether
 * billing succeeds, and each outcome is read from the latest alert or toast. Downloads are
 * followed through the shadow DownloadManager, whose first request is completed by a status change
 * plus the completion broadcast.
 */
package com.yg.xmxx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;

import com.cmsc.cmmusic.common.MusicServer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** Buying and giving a ringback tone, downloading a vibrate ring or a song. */
public class BillingTest extends AppTestBase {
	private OnlineMusicTabActivity tabs;
	private ListView list;

	/**
	 * Every test begins on the loaded new-songs list, whose row 0 names the song in the expected
	 * download file.
	 */
	@Before
	public void openTheNewSongs() throws Exception {
		tabs = openTabs();
		list = loadedList(tabs, "contentActivityNewMusic");
	}

	private static ShadowDownloadManager downloads() {
		return shadowOf((DownloadManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.DOWNLOAD_SERVICE));
	}

	/**
	 * Needs a request already queued; idling the looper lets the app's receiver read the new
	 * status and react before the test asserts.
	 */
	private static void finishDownload(int status) {
		shadowOf(downloads().getRequest(0)).setStatus(status);
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Expected file URI: song name, underscore, singer and .mp3, in the given folder under the
	 * temporary storage root.
	 */
	private Uri destination(String folder) {
		return Uri.parse("file://" + storage.getRoot() + "/" + folder + "/春风十里_林晓.mp3");
	}

	@Test
	public void unpaidBillingShowsTheServersMessage() {
		// Unpaid, each button gets the same server message; the dialog is dismissed so the next
		// check reads a fresh one, and nothing is queued for download.
		for (int button : new int[] { R.id.btn_ringsong, R.id.btn_send, R.id.btn_download_vibrate,
				R.id.btn_download_complete }) {
			tap(list, 0, button);
			assertEquals("话费余额不足，请充值后再订购", alertMessage());
			ShadowDialog.getLatestDialog().dismiss();
		}
		assertEquals(0, downloads().getRequestCount());
	}

	@Test
	public void paidBuyLeadsToTheRingBoxWithTheNewTone() throws Exception {
		MusicServer.setPaid(true);
		tap(list, 0, R.id.btn_ringsong);
		assertEquals("订购彩铃成功!", alertMessage());
		// Two alerts come in order; confirming the second switches the tab group to the ring box,
		// with the bought tone as its last row.
		confirm();
		assertEquals("是否立即管理自己的彩铃库", alertMessage());
		confirm();

		ListView box = loadedList(tabs, "contentActivityMyRingSong");
		// The shown screen is the first child of the tab container; matching it to the ring box's
		// decor view proves that tab is on top.
		View shown = ((ViewGroup) tabs.findViewById(R.id.container_online_music)).getChildAt(0);
		assertEquals(embedded(tabs, "contentActivityMyRingSong").getWindow().getDecorView(), shown);
		assertTrue(((RadioButton) tabs.findViewById(R.id.radio_button_my_ringsong)).isChecked());
		assertEquals("春风十里", text(row(box, box.getAdapter().getCount() - 1), R.id.song_name));
	}

	@Test
	public void paidGiveSucceeds() {
		MusicServer.setPaid(true);
		tap(list, 0, R.id.btn_send);
		assertEquals("赠送成功", alertMessage());
	}

	@Test
	public void paidVibrateRingDownloadsIntoRingingAndReportsSuccess() {
		MusicServer.setPaid(true);
		tap(list, 0, R.id.btn_download_vibrate);
		assertEquals(destination("crbtbox/ringing"), shadowOf(downloads().getRequest(0)).getDestination());
		// A progress dialog stays up while the download runs and closes once success is broadcast.
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress instanceof ProgressDialog && progress.isShowing());
		finishDownload(DownloadManager.STATUS_SUCCESSFUL);
		assertFalse(progress.isShowing());
		assertEquals("振铃保存路径：" + storage.getRoot() + "/crbtbox/ringing/", alertMessage());
	}

	@Test
	public void paidSongDownloadsIntoMusicAndReportsFailure() {
		MusicServer.setPaid(true);
		tap(list, 0, R.id.btn_download_complete);
		assertEquals(destination("crbtbox/music"), shadowOf(downloads().getRequest(0)).getDestination());
		finishDownload(DownloadManager.STATUS_FAILED);
		assertEquals("下载失败", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void anExistingFileIsDownloadedAgainOnlyWhenConfirmed() throws Exception {
		MusicServer.setPaid(true);
		File song = new File(storage.getRoot(), "crbtbox/ringing/春风十里_林晓.mp3");
		song.getParentFile().mkdirs();
		song.createNewFile();
		tap(list, 0, R.id.btn_download_vibrate);
		assertEquals("歌曲已存在，是否重新下载？", alertMessage());
		// While the file exists nothing is queued until the alert is confirmed; confirming deletes
		// the old file and then queues one request.
		assertEquals(0, downloads().getRequestCount());
		confirm();
		assertFalse(song.exists());
		assertEquals(1, downloads().getRequestCount());
	}
}
