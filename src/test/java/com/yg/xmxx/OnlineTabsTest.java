/*
 * Tests the online tab group: the new-songs tab pages through a chart, other tabs load their own
 * lists, the tab handler switches charts by code, and the music bar, title button, flings and
 * network or server failures each get their expected response.
 */
package com.yg.xmxx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;

import com.yg.xmxx.util.SharedHandlerApp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/** The online tabs and their song lists. */
public class OnlineTabsTest extends AppTestBase {

	@Test
	public void newSongsTabPagesTheSixthChart() throws Exception {
		OnlineMusicTabActivity tabs = openTabs();
		assertTrue(((RadioButton) tabs.findViewById(R.id.radio_button_new)).isChecked());
		ListView list = loadedList(tabs, "contentActivityNewMusic");
		// The first page holds 15 rows; showing row 14 asks for the next page, which adds three
		// rows and removes the loading footer.
		assertEquals(15, list.getAdapter().getCount());
		View first = row(list, 0);
		assertEquals("春风十里", text(first, R.id.song_name));
		assertEquals("林晓", text(first, R.id.singer_name));
		assertEquals("点击量：9000", text(first, R.id.click_count));

		row(list, 14);
		waitFor(() -> list.getAdapter().getCount() == 18 && list.getFooterViewsCount() == 0);
		assertEquals("晚安", text(row(list, 17), R.id.song_name));
		// Scrolling away and back to the last row asks again; with nothing left the app answers
		// with a toast instead of a page.
		row(list, 0);
		row(list, 17);
		assertEquals("没有更多音乐！", ShadowToast.getTextOfLatestToast());
		workersEnd(OnlineRingSongActivity.class);
	}

	@Test
	public void whileAPageLoadsItsFooterTakesNoTapAndAnotherAskStartsNoSecondLoad() throws Exception {
		OnlineMusicTabActivity tabs = openTabs();
		ListView list = loadedList(tabs, "contentActivityNewMusic");
		// The receiver is read by reflection so init success can be replayed while a page is
		// loading.
		BroadcastReceiver initReceiver = ReflectionHelpers.getField(embedded(tabs, "contentActivityNewMusic"),
				"mRingSongBroadcastReceiver");
		initReceiver.onReceive(tabs, new Intent(Constants.initSuccessAction));
		// Position 15 is the loading footer after the 15 rows; tapping it and a second init must
		// not load another page, so the count stops at 18.
		list.performItemClick(null, 15, 15);
		initReceiver.onReceive(tabs, new Intent(Constants.initSuccessAction));
		waitFor(() -> list.getAdapter().getCount() >= 18 && list.getFooterViewsCount() == 0);
		assertEquals(18, list.getAdapter().getCount());
	}

	@Test
	public void aSongWithoutAnAlbumStillGetsItsPreviewUrl() throws Exception {
		OnlineMusicTabActivity tabs = openTabs();
		((SharedHandlerApp) tabs.getApplication()).getHandler().obtainMessage(0, "C05").sendToTarget();
		ListView list = loadedList(tabs, "contentActivityChart");
		assertEquals("初雪", item(list, 0).getSongName());
		waitFor(() -> !item(list, 0).getStreamUrl().isEmpty());
	}

	@Test
	public void rowsGetTheAlbumImageElseTheSingersAndAPreviewUrl() throws Exception {
		ListView list = loadedList(openTabs(), "contentActivityNewMusic");
		// Waiting on row 14's URL lets the lookups finish; image widths tell an album picture (64)
		// from a singer picture (48), and row 5 has neither.
		waitFor(() -> !item(list, 14).getStreamUrl().isEmpty());
		assertEquals("http://localhost/crbt/prelisten/M001.mp3", item(list, 0).getStreamUrl());
		assertEquals(64, width(item(list, 0).getImgDrawable()));
		assertEquals(48, width(item(list, 3).getImgDrawable()));
		assertNull(item(list, 5).getImgDrawable());
	}

	private static int width(Drawable image) {
		// The images are read as bitmaps, and the width identifies which picture a row got.
		return ((BitmapDrawable) image).getBitmap().getWidth();
	}

	@Test
	public void tappingARowShowsOnlyItsButtons() throws Exception {
		ListView list = loadedList(openTabs(), "contentActivityNewMusic");
		// Only the tapped row's button bar is visible.
		list.performItemClick(row(list, 1), 1, 1);
		assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.btns_layout).getVisibility());
		assertEquals(View.GONE, row(list, 0).findViewById(R.id.btns_layout).getVisibility());
	}

	@Test
	public void myRingSongTabListsTheThirdChart() throws Exception {
		OnlineMusicTabActivity tabs = openTabs();
		((RadioButton) tabs.findViewById(R.id.radio_button_my_ringsong)).setChecked(true);
		// The my-ringsong radio fills the slot named contentActivityNewMusic2 with three songs.
		ListView list = loadedList(tabs, "contentActivityNewMusic2");
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("一路向前", text(row(list, 0), R.id.song_name));
	}

	@Test
	public void searchTabShowsTheSearchPage() throws Exception {
		OnlineMusicTabActivity tabs = openTabs();
		((RadioButton) tabs.findViewById(R.id.radio_button_search)).setChecked(true);
		waitFor(() -> tabs.getLocalActivityManager().getActivity("contentActivitySearch") instanceof OnlineSearchActivity);
	}

	@Test
	public void musicBarLabelAlternatesUntilTheScreenIsDestroyed() {
		ActivityController<OnlineMusicTabActivity> shown = Robolectric.buildActivity(OnlineMusicTabActivity.class).setup();
		OnlineMusicTabActivity tabs = shown.get();
		Button bar = (Button) tabs.findViewById(R.id.btn_musicbar);
		// The bar label is users after 3000 ms and active_users 1500 ms later; once the screen is
		// destroyed it stops changing.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
		assertEquals(tabs.getString(R.string.users), bar.getText().toString());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		assertEquals(tabs.getString(R.string.active_users), bar.getText().toString());
		shown.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		assertEquals(tabs.getString(R.string.active_users), bar.getText().toString());
	}

	@Test
	public void barAndTitleButtonsOpenThePlayerAndALeftFlingTheLocalMusic() {
		OnlineMusicTabActivity tabs = openTabs();
		tabs.findViewById(R.id.btn_musicbar).performClick();
		assertEquals(MusicPlayerActivity.class.getName(), nextStarted(tabs));
		tabs.findViewById(R.id.btn_online_musicplayer).performClick();
		assertEquals(MusicPlayerActivity.class.getName(), nextStarted(tabs));
		long t = SystemClock.uptimeMillis();
		// A drag from x 400 to 100 in 40 ms counts as a left fling to the local tabs.
		tabs.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, 100, 0));
		tabs.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 300, 100, 0));
		tabs.onTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 100, 100, 0));
		assertEquals(LocalMusicTabActivity.class.getName(), nextStarted(tabs));
	}

	@Test
	public void noNetworkShowsTheFailureToast() throws Exception {
		// With no active network the tabs report the failure by toast.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		openTabs();
		waitFor(() -> "网络连接失败，请检查您的网络".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void anErrorResultShowsTheServersMessage() throws Exception {
		OnlineMusicTabActivity tabs = openTabs();
		((SharedHandlerApp) tabs.getApplication()).getHandler().obtainMessage(0, "C99").sendToTarget();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("没有找到：C99", alertMessage());
	}
}
