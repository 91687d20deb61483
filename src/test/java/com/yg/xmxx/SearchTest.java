/*
 * Types a key into the tab screen's search bar and clicks either the bar's button or the title's
 * search button. search() then waits for the embedded "contentActivitySearch" list. The key is
 * matched against song and singer names in the stub SDK's catalog. An empty key should only raise
 * a toast.
 */
package com.yg.xmxx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Search from the tab screen's search bar and title. */
public class SearchTest extends AppTestBase {

	private static ListView search(OnlineMusicTabActivity tabs, String key, int button) throws Exception {
		((EditText) tabs.findViewById(R.id.edit_search_bar)).setText(key);
		tabs.findViewById(button).performClick();
		return loadedList(tabs, "contentActivitySearch");
	}

	@Test
	public void searchButtonListsTheSongsOfAChineseKey() throws Exception {
		ListView list = search(openTabs(), "林晓", R.id.btn_search_bar);
		// All five catalog matches for this singer name fit on the first page.
		assertEquals(5, list.getAdapter().getCount());
		for (int i = 0; i < 5; i++) {
			assertEquals("林晓", item(list, i).getSingerName());
		}
		workersEnd(OnlineRingSongActivity.class);
	}

	@Test
	public void titleButtonSearchesSongNames() throws Exception {
		ListView list = search(openTabs(), "Sunday", R.id.title_btn_search);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("王森", text(row(list, 0), R.id.singer_name));
	}

	@Test
	public void emptyKeyAsksForOneAndSearchesNothing() {
		OnlineMusicTabActivity tabs = openTabs();
		tabs.findViewById(R.id.btn_search_bar).performClick();
		assertEquals("请输入搜索关键字", ShadowToast.getTextOfLatestToast());
		// The search activity is never created when the key is empty.
		assertNull(tabs.getLocalActivityManager().getActivity("contentActivitySearch"));
	}
}
