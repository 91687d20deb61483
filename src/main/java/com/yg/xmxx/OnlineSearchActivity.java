/*
 * Hosts a search screen inside a parent activity: it inflates search_list and finds its ListView,
 * but attaches no adapter or listeners.
 */
package com.yg.xmxx;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.ListView;

public class OnlineSearchActivity extends Activity {
	Context mContext = null;
	ListView searchListView;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_list);
		
		mContext = getParent();
		searchListView = (ListView) findViewById(R.id.listview);
	}
}
