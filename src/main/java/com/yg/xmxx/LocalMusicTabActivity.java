/*
 * Hosts two radio tabs that each load a LocalMusicActivity into the container, one for the ringing
 * folder and one for full music, and two buttons that open MusicPlayerActivity. onCheckedChanged
 * builds the child intent with the "path" extra that LocalMusicActivity reads, and gives each tab
 * its own name for setContainerView. Touches on the group go to the same gesture listener type the
 * child list uses.
 */
package com.yg.xmxx;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.yg.xmxx.util.MyGestureListener;

public class LocalMusicTabActivity extends AbstractActivityGroup implements
		View.OnClickListener {
	private static final String CONTENT_ACTIVITY_NAME_RINGING = "contentActivityRinging";
	private static final String CONTENT_ACTIVITY_NAME_FULLMUSIC = "contentActivityFullMusic";

	ImageView btnMusicBar;

	Context mContext;
	
	// 手势事件
	GestureDetector mGestureDetector;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// A window feature has to be requested before setContentView, and the custom title layout
		// is set only after that.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.local_music_tab);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.local_music_title);
		super.onCreate(savedInstanceState);
		((RadioButton) this.findViewById(R.id.radio_button_ringing))
				.setChecked(true);

		this.btnMusicBar = (ImageView) findViewById(R.id.btn_musicbar);
		this.btnMusicBar.setOnClickListener(this);

		this.mContext = this;

		Button btnMusicPlayer = (Button) this
				.findViewById(R.id.btn_local_musicplayer);
		btnMusicPlayer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(mContext, MusicPlayerActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.in_from_down, R.anim.out_to_up);
			}
		});

		mGestureDetector = new GestureDetector(this, new MyGestureListener(
				Constants.GestureFromLocal, this));
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Only the newly checked button matters; the uncheck event for the other one is ignored.
		if (isChecked) {
			switch (buttonView.getId()) {
			case R.id.radio_button_ringing:// 振铃
				Intent intent = new Intent(this, LocalMusicActivity.class);
				intent.putExtra("path", "crbtbox/ringing");
				// Each tab has its own container name, so the two folders get separate child
				// activities.
				setContainerView(CONTENT_ACTIVITY_NAME_RINGING, intent);
				break;
			case R.id.radio_button_full_music:// 全曲
				Intent intent1 = new Intent(this, LocalMusicActivity.class);
				intent1.putExtra("path", "crbtbox/music");
				setContainerView(CONTENT_ACTIVITY_NAME_FULLMUSIC, intent1);
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_musicbar:
			Intent intent1 = new Intent();
			intent1.setClass(this, MusicPlayerActivity.class);
			startActivity(intent1);
			overridePendingTransition(R.anim.in_from_down, R.anim.out_to_up);
			break;
		}
	}

	@Override
	protected ViewGroup getContainer() {
		return (ViewGroup) findViewById(R.id.container_local_music);
	}

	@Override
	protected void initRadioBtns() {
		initRadioBtn(R.id.radio_button_ringing);
		initRadioBtn(R.id.radio_button_full_music);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The detector's result decides whether the group consumes the touch.
		return this.mGestureDetector.onTouchEvent(event);
	}
}
