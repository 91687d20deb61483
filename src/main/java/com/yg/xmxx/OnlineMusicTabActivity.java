/*
 * Hosts the online music screen: a radio tab bar, a search box and a music bar, with a content
 * area that child screens fill through setContainerView under the name constants below. Tab
 * changes arrive in onCheckedChanged. Search clicks and messages from elsewhere in the app go
 * through mHandler, which onCreate publishes on the application object. The music bar label flips
 * between two strings on a timer that starts in onCreate and stops in onDestroy. Touches outside
 * the child views feed a gesture detector.
 */
package com.yg.xmxx;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.yg.xmxx.util.CustomToast;
import com.yg.xmxx.util.GetPublicKey;
import com.yg.xmxx.util.MyGestureListener;
import com.yg.xmxx.util.SharedHandlerApp;

public class OnlineMusicTabActivity extends AbstractActivityGroup implements View.OnClickListener, View.OnTouchListener{
	/**
	 * Container keys. The my-ring-song tab loads under NEW_MUSIC2 while the ring box message uses
	 * MY_RINGSONG, so the two stay separate pages.
	 */
	private static final String CONTENT_ACTIVITY_NAME_NEW_MUSIC = "contentActivityNewMusic";
	private static final String CONTENT_ACTIVITY_NAME_NEW_MUSIC2 = "contentActivityNewMusic2";
	private static final String CONTENT_ACTIVITY_NAME_CHART = "contentActivityChart";
	private static final String CONTENT_ACTIVITY_NAME_SEARCH = "contentActivitySearch";
	private static final String CONTENT_ACTIVITY_NAME_MY_RINGSONG = "contentActivityMyRingSong";

	private static final int FLAG_ACTIVITY_REORDER_TO_FRONT = 0;
	private RadioGroup radioGroup = null;
	
	Button btnSearchsong;
	EditText etSearchsong;
	String searchKey;
	Context mContext;
	Button btnMusicBar;
	GestureDetector mGestureDetector;
	String TAG = Constants.TAG + "/OnlineMusicTabActivity";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Android requires the custom title to be requested before setContentView, and
		// setFeatureInt works only after it, hence this order.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.online_music_tab);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
		super.onCreate(savedInstanceState);
		
		Log.i(TAG, GetPublicKey.getSignInfo(this));
		mContext = this;
		RadioButton newRadio = (RadioButton) findViewById(R.id.radio_button_new);
		// Makes the new-music tab the starting selection.
		newRadio.setChecked(true);
		((SharedHandlerApp) getApplication()).setHandler(mHandler);
		etSearchsong = (EditText)findViewById(R.id.edit_search_bar);
		btnSearchsong = (Button)findViewById(R.id.btn_search_bar);
		btnSearchsong.setOnClickListener(this);
		// The touch listener only draws a press shadow; clicks still reach onClick because onTouch
		// returns false.
		btnSearchsong.setOnTouchListener(this);
		btnTitleSearchsong = (Button)findViewById(R.id.title_btn_search);
		btnTitleSearchsong.setOnClickListener(this);
		btnTitleSearchsong.setOnTouchListener(this);
		
		btnMusicBar = (Button)findViewById(R.id.btn_musicbar);
		btnMusicBar.setOnClickListener(this);
		radioGroup = (RadioGroup) findViewById(R.id.radio_button_tab_group);
		
		Button btn = (Button) findViewById(R.id.btn_online_musicplayer);
		btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(mContext, MusicPlayerActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.in_from_down, R.anim.out_to_up);
			}
		});
		
		mGestureDetector = new GestureDetector(this, new MyGestureListener(Constants.GestureFromOnline, this));
		
		// The first label swap comes after TIME*2, which is 3000 ms with TIME at 1500; after that
		// it swaps every 1500 ms as the runnable reposts itself.
		handler.postDelayed(runnable, TIME*2);

		
	}

	/** The label loop posted in onCreate ends with the screen. */
	@Override
	protected void onDestroy() {
		handler.removeCallbacks(runnable);
		super.onDestroy();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Only the newly checked button acts; the uncheck event of the previous button is ignored.
		if(isChecked){
			Intent intent = null;
			switch(buttonView.getId()){
				case R.id.radio_button_search:
					setContainerView(CONTENT_ACTIVITY_NAME_SEARCH, OnlineSearchActivity.class);
					break;
				
				case R.id.radio_button_new:	
					// New music and my ring songs both show OnlineRingSongActivity with chartCode
					// "none"; my ring songs adds a codeList extra and uses its own key.
					intent = new Intent(this, OnlineRingSongActivity.class);
					intent.putExtra("chartCode", "none");
					setContainerView(CONTENT_ACTIVITY_NAME_NEW_MUSIC, intent);
					break;
				case R.id.radio_button_chart:
					setContainerView(CONTENT_ACTIVITY_NAME_CHART, OnlineChartActivity.class);
					break;
				case R.id.radio_button_my_ringsong:
					intent = new Intent(this, OnlineRingSongActivity.class);
					intent.putExtra("chartCode", "none");
					intent.putExtra("codeList", "001");
					setContainerView(CONTENT_ACTIVITY_NAME_NEW_MUSIC2, intent);
			}
			
		}
	}

	@Override
	protected ViewGroup getContainer() {
		// Gives the base class the container_online_music view.
		return (ViewGroup) findViewById(R.id.container_online_music);
	}

	@Override
	protected void initRadioBtns() {
		// Hands the four tab ids to the base class; these are the same ids onCheckedChanged
		// switches on.
		initRadioBtn(R.id.radio_button_search);
		initRadioBtn(R.id.radio_button_new);
		initRadioBtn(R.id.radio_button_chart);
		initRadioBtn(R.id.radio_button_my_ringsong);
	}
	
	
	/**
	 * Drives only the label loop, kept apart from mHandler, which carries navigation messages.
	 */
	public Handler handler = new Handler();
	private boolean isChange = true;
	private int TIME = 1500;
	Button btnTitleSearchsong;
	
	// Alternates the music bar label every TIME milliseconds
	Runnable runnable = new Runnable() {
		
		@Override
		public void run() {
			try {
				// Reposts before changing the text, so an exception from setText, caught below,
				// does not stop the loop.
				handler.postDelayed(this, TIME);
				if (isChange) {
					isChange = false;
					btnMusicBar.setText(R.string.users);
				} else {
					isChange = true;
					btnMusicBar.setText(R.string.active_users);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	public void onClick(View v) {
		// Read on every click, including the music bar, though only the two search buttons use it.
		searchKey = etSearchsong.getText().toString();
		Message m = null;
		switch(v.getId()){
		case R.id.btn_musicbar:
			Intent intent = new Intent();
			intent.setClass(this, MusicPlayerActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.in_from_down, R.anim.out_to_up);
			break;
		case R.id.btn_search_bar:
			// Clears the tab selection (-1 selects none) before the empty check, so even an empty
			// search deselects the tabs.
			radioGroup.check(-1);
			if(searchKey == null||"".equals(searchKey)){
				CustomToast.showToast(this, "请输入搜索关键字", 1000);
				return;
			}
			m = new Message();
			m.what = Constants.MSG_ACTIVITY_SEARCH_SONG;
			m.obj = searchKey;
			// The search goes through mHandler, the same path other screens use, rather than
			// calling setContainerView here.
			mHandler.sendMessage(m);
			break;
		case R.id.title_btn_search:
			radioGroup.check(-1);
			if(searchKey == null||"".equals(searchKey)){
				CustomToast.showToast(this, "请输入搜索关键字", 1000);
				return;
			}
			m = new Message();
			m.what = Constants.MSG_ACTIVITY_SEARCH_SONG;
			m.obj = searchKey;
			mHandler.sendMessage(m);
			break;
		}
		
		
	}

	private Handler mHandler = new Handler() {
		// Shared across messages; each case overwrites them before use.
		String extra = null;
		Intent intent = null;

		public void handleMessage(Message msg) {
			switch (msg.what) {

			case Constants.MSG_ACTIVITY_CHART_SONG:
				extra = (String) msg.obj;
				intent = new Intent(OnlineMusicTabActivity.this,
						OnlineRingSongActivity.class);
				intent.putExtra("chartCode", extra);
				Log.i("chartCodezl", extra);
				// The chart's song list loads under the chart key and so takes the chart page's
				// slot; MSG_ACTIVITY_BACK_TO_CHART later loads OnlineChartActivity under that key
				// again.
				setContainerView(CONTENT_ACTIVITY_NAME_CHART, intent);

				break;
			case Constants.MSG_ACTIVITY_SEARCH_SONG:
				
				extra = (String) msg.obj;
				intent = new Intent(OnlineMusicTabActivity.this,
						OnlineRingSongActivity.class);
				intent.putExtra("chartCode", "none");
				intent.putExtra("searchKey", extra);
				//清除刚才搜索页面产生的所有Activity
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				Log.i("searchKey", extra);
				// Results take the search tab's slot, the same key OnlineSearchActivity uses.
				setContainerView(CONTENT_ACTIVITY_NAME_SEARCH, intent);

				break;
			case Constants.MSG_ACTIVITY_MY_RING_SONG:

				RadioButton myRingsongRadio = (RadioButton) findViewById(R.id.radio_button_my_ringsong);
				// Checks the matching radio button so the tab bar agrees with the content; it comes
				// first, since checking it shows that tab's own list, which the ring box replaces.
				myRingsongRadio.setChecked(true);
				setContainerView(CONTENT_ACTIVITY_NAME_MY_RINGSONG,
						OnlineMyRingSongActivity.class);
				break;

			case Constants.MSG_ACTIVITY_BACK_TO_CHART:
				setContainerView(CONTENT_ACTIVITY_NAME_CHART,
						OnlineChartActivity.class);
				break;
			}

		};
	};


	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The gesture detector's result decides whether the touch counts as consumed.
		return mGestureDetector.onTouchEvent(event);
	}
	

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch(v.getId()){
		
		case R.id.btn_search_bar:
			if(event.getAction() ==  MotionEvent.ACTION_DOWN){
				// Shows a white shadow of radius 3 while pressed and resets it to 0 on release.
				btnSearchsong.setShadowLayer(3,0,0,getResources().getColor(R.color.white));
			}else if(event.getAction() ==  MotionEvent.ACTION_UP){
				btnSearchsong.setShadowLayer(0,0,0,getResources().getColor(R.color.white));
			}
			break;
		case R.id.title_btn_search:
			if(event.getAction() ==  MotionEvent.ACTION_DOWN){
				btnTitleSearchsong.setShadowLayer(3,0,0,getResources().getColor(R.color.white));
			}else if(event.getAction() ==  MotionEvent.ACTION_UP){
				btnTitleSearchsong.setShadowLayer(0,0,0,getResources().getColor(R.color.white));
			}
			break;
		}
		
		// Returning false lets the button keep handling the event, so onClick still fires.
		return false;
	}
	
}
