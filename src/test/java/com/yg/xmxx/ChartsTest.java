package com.yg.xmxx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.RadioButton;

import com.cmsc.cmmusic.common.MusicServer;

import org.junit.Test;

/** Job 5: the chart tab. */
public class ChartsTest extends AppTestBase {

	private static ListView charts(OnlineMusicTabActivity tabs) throws Exception {
		waitFor(() -> tabs.getLocalActivityManager().getActivity("contentActivityChart") instanceof OnlineChartActivity);
		ListView list = (ListView) embedded(tabs, "contentActivityChart").findViewById(R.id.listview);
		waitFor(() -> list.getAdapter() != null);
		return list;
	}

	private static void back(Activity screen) {
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void aChartsSongsShowInTheTabAndBackReturnsToTheCharts() throws Exception {
		OnlineMusicTabActivity tabs = openTabs();
		((RadioButton) tabs.findViewById(R.id.radio_button_chart)).setChecked(true);
		ListView charts = charts(tabs);
		assertEquals(6, charts.getAdapter().getCount());
		assertEquals("经典老歌", text(row(charts, 3), R.id.text1));

		charts.performItemClick(row(charts, 3), 3, 3);
		ListView songs = loadedList(tabs, "contentActivityChart");
		assertEquals("Hi", text(row(songs, 0), R.id.song_name));

		back(embedded(tabs, "contentActivityChart"));
		assertEquals(6, charts(tabs).getAdapter().getCount());
	}

	@Test
	public void backOnTheChartsExitsTheApp() throws Exception {
		OnlineMusicTabActivity tabs = openTabs();
		((RadioButton) tabs.findViewById(R.id.radio_button_chart)).setChecked(true);
		charts(tabs);
		Activity charts = embedded(tabs, "contentActivityChart");
		back(charts);
		assertTrue(charts.isFinishing());
		assertFalse(MusicServer.initialised);
	}
}
