/*
 * Checks the chart tab: six charts load, a chart opens its songs in the same embedded slot, and
 * back either returns to the charts or finishes the tab screen.
 */
package com.yg.xmxx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.RadioButton;

import com.cmsc.cmmusic.common.MusicServer;
import com.cmsc.cmmusic.init.InitCmmInterface;

import org.junit.Test;

/** The chart tab. */
public class ChartsTest extends AppTestBase {

	/**
	 * The same slot name also hosts a chart's song list, so the type check tells the chart list
	 * apart from it.
	 */
	private static ListView charts(OnlineMusicTabActivity tabs) throws Exception {
		waitFor(() -> tabs.getLocalActivityManager().getActivity("contentActivityChart") instanceof OnlineChartActivity);
		ListView list = (ListView) embedded(tabs, "contentActivityChart").findViewById(R.id.listview);
		waitFor(() -> list.getAdapter() != null);
		return list;
	}

	/** Back as the phone sends it: to the tab screen's window, down then up. */
	private static void back(Activity tabs) {
		// Both key actions go to the tab screen, not the embedded one, as a device sends them.
		tabs.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		tabs.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void aChartsSongsShowInTheTabAndBackReturnsToTheCharts() throws Exception {
		OnlineMusicTabActivity tabs = openTabs();
		((RadioButton) tabs.findViewById(R.id.radio_button_chart)).setChecked(true);
		ListView charts = charts(tabs);
		assertEquals(6, charts.getAdapter().getCount());
		assertEquals("经典老歌", text(row(charts, 3), R.id.text1));
		// Every chart-loading thread must have ended before a chart is opened.
		workersEnd(OnlineChartActivity.class);

		charts.performItemClick(row(charts, 3), 3, 3);
		ListView songs = loadedList(tabs, "contentActivityChart");
		assertEquals("Hi", text(row(songs, 0), R.id.song_name));

		// Back from a song list restores the six charts and keeps the tab screen open.
		back(tabs);
		assertEquals(6, charts(tabs).getAdapter().getCount());
		assertFalse(tabs.isFinishing());
	}

	@Test
	public void backOnTheChartsExitsTheApp() throws Exception {
		OnlineMusicTabActivity tabs = openTabs();
		((RadioButton) tabs.findViewById(R.id.radio_button_chart)).setChecked(true);
		charts(tabs);
		// After SDK init, back on the charts finishes the screen and clears
		// MusicServer.initialised.
		InitCmmInterface.initSDK(tabs);
		back(tabs);
		assertTrue(tabs.isFinishing());
		assertFalse(MusicServer.initialised);
	}

	@Test
	public void backOnTheNewSongsClosesTheTabs() throws Exception {
		OnlineMusicTabActivity tabs = openTabs();
		loadedList(tabs, "contentActivityNewMusic");
		back(tabs);
		assertTrue(tabs.isFinishing());
	}
}
