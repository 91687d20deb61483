/*
 * Shows a music player screen that drives a bound music service: it binds in onStart, and once the
 * connection arrives it reads play state, track info and album art through the binder to fill its
 * views. Touch listeners on the play/pause, rewind and forward images swap pressed and released
 * drawables, and on release they send an action to the service and then refresh. While the service
 * reports playing, a handler loop updates the seek bar and time labels, and drags on the seek bar
 * seek the service. A receiver registered between onResume and onPause refreshes the views
 * whenever the media action is broadcast, and the binded flag guards binder calls in the touch
 * listeners and updateViews.
 */
package com.yg.xmxx;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.yg.xmxx.MusicService.MusicServiceBinder;
import com.yg.xmxx.util.CustomToast;
import com.yg.xmxx.util.DateTime;
import com.yg.xmxx.util.MyGestureListener;

public class MusicPlayerActivity	extends Activity 
									implements OnClickListener {
	String TAG = Constants.TAG + "/MusicPlayerActivity";
	Activity mActivity;
	/**
	 * Assigned in onServiceConnected; the touch listeners and updateViews use it only while binded
	 * is true.
	 */
	private MusicServiceBinder mMusicServiceBinder;
	
	private ImageView imgBtn_playpause, imgBtn_rewind, imgBtn_forward;
	private ImageView album_ImageView;
	private TextView mSongnameTextView, mSingerTextView; 
	private TextView mCurrTimeView, mTotalTextView;
	private SeekBar mSeekBar;
	
	private Context mContext = this;
	/**
	 * Set in onServiceConnected and cleared when onStop unbinds.
	 */
	private boolean binded;
	
	/**
	 * Receives the touches that reach this activity's onTouchEvent, that is, touches no child view
	 * consumed.
	 */
	GestureDetector mGestureDetector;
	
	
	/**
	 * On release, the icon shows the action that becomes available after the toggle: while playing
	 * it switches to the play icon and sends pause, otherwise it switches to the pause icon and
	 * sends play.
	 */
	private OnTouchListener imgBtn_playpause_listener = new OnTouchListener(){

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			boolean ret = false;
			Log.i(MusicPlayerActivity.this.TAG,"imgBtn_playpause_listener onTouch");
			if (event.getAction() == MotionEvent.ACTION_UP) {
				Log.i(MusicPlayerActivity.this.TAG,
						"onTouch ACTION_UP");
				// When unbound, a release only calls updateViews, which does nothing until the
				// service connects.
				if (binded) {
					if(mMusicServiceBinder.isPlaying()){
						imgBtn_playpause.setImageDrawable(getResources().getDrawable(R.drawable.musicplayer_btn_play));
						// pause
						mMusicServiceBinder.doAction(Constants.MUSIC_ACTION_PAUSE);
					}else{
						imgBtn_playpause.setImageDrawable(getResources().getDrawable(R.drawable.musicplayer_btn_pause));
						// play
						mMusicServiceBinder.doAction(Constants.MUSIC_ACTION_PLAY);
					}
				}
				// updateViews reads isPlaying again, which resets the icon and starts or stops the
				// refresh loop to match the new state.
				updateViews();
				ret = true;
			} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
				Log.i(MusicPlayerActivity.this.TAG,
						"onTouch ACTION_DOWN");
				// The pressed drawable matches the current state: pause_down while playing,
				// play_down otherwise.
				if(binded && mMusicServiceBinder.isPlaying()){
					imgBtn_playpause.setImageDrawable(getResources().getDrawable(R.drawable.musicplayer_btn_pause_down));
				}else{
					imgBtn_playpause.setImageDrawable(getResources().getDrawable(R.drawable.musicplayer_btn_play_down));
				}
				ret = true;
			}
			return ret;
		}
	};
	
	private OnTouchListener imgBtn_rewind_listener = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			boolean ret = false;
			Log.i(MusicPlayerActivity.this.TAG,"imgBtn_rewind_listener onTouch");
			if (event.getAction() == MotionEvent.ACTION_UP) {
				Log.i(MusicPlayerActivity.this.TAG,
						"onTouch ACTION_UP");
				if (binded) {
					imgBtn_rewind.setImageDrawable(getResources().getDrawable(R.drawable.musicplayer_btn_rewind));
					//Judge if it is the first song
					if(mMusicServiceBinder.getTotalNum()>0){
						if(mMusicServiceBinder.getPlayingIndex()==0){
							CustomToast.showToast(mContext, "已经是第一首歌曲", 1000);
						}
					}
					// previous song
					mMusicServiceBinder.doAction(Constants.MUSIC_ACTION_REWIND);
				}
				updateViews();
				ret = true;
			} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
				Log.i(MusicPlayerActivity.this.TAG,
						"onTouch ACTION_DOWN");
				imgBtn_rewind.setImageDrawable(getResources().getDrawable(R.drawable.musicplayer_btn_rewind_down));
				ret = true;
			}
			return ret;
		}
	};
	
	private OnTouchListener imgBtn_forward_listener = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			boolean ret = false;
			Log.i(MusicPlayerActivity.this.TAG,"imgBtn_forward_listener onTouch");
			if (event.getAction() == MotionEvent.ACTION_UP) {
				Log.i(MusicPlayerActivity.this.TAG,
						"onTouch ACTION_UP");
				if (binded) {
					imgBtn_forward.setImageDrawable(getResources().getDrawable(R.drawable.musicplayer_btn_forward));
					//Judge if it is the last song
					if(mMusicServiceBinder.getTotalNum()>0){
						// The last index is total minus one, so with 5 songs the notice appears at
						// index 4. The guard on totalNum keeps an empty list, where total minus
						// one is -1, from reaching this comparison.
						if(mMusicServiceBinder.getPlayingIndex()== mMusicServiceBinder.getTotalNum()-1){
							CustomToast.showToast(mContext, "已经是最后一首歌曲", 1000);
						}
					}
					// next song
					mMusicServiceBinder.doAction(Constants.MUSIC_ACTION_FORWARD);
				}
				updateViews();
				ret = true;
			} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
				Log.i(MusicPlayerActivity.this.TAG,
						"onTouch ACTION_DOWN");
				imgBtn_forward.setImageDrawable(getResources().getDrawable(R.drawable.musicplayer_btn_forward_down));
				ret = true;
			}
			return ret;
		}
	};
	
	private ServiceConnection conn = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			Log.d(TAG, "onServiceConneted");
			// The cast expects the service's binder to be a MusicServiceBinder.
			mMusicServiceBinder = (MusicServiceBinder)binder;
			binded = true;
			// This first refresh after binding starts the progress loop when music is already
			// playing.
			updateViews();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			Log.d(TAG, "onServiceDisconnected");
			
		}
		
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.music_player);
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate");
		
		
		imgBtn_playpause = (ImageView)findViewById(R.id.imageView_playpause);
		imgBtn_playpause.setOnTouchListener(imgBtn_playpause_listener);
		imgBtn_rewind = (ImageView)findViewById(R.id.imageView_rewind);
		imgBtn_rewind.setOnTouchListener(imgBtn_rewind_listener);
		imgBtn_forward = (ImageView)findViewById(R.id.imageView_forward);
		imgBtn_forward.setOnTouchListener(imgBtn_forward_listener);
		album_ImageView = (ImageView)findViewById(R.id.imageView_ablum_bg);
		mSongnameTextView = (TextView)findViewById(R.id.textView_songname);
		mSingerTextView = (TextView)findViewById(R.id.textView_signer_name);
		
		
		mSeekBar = (SeekBar)findViewById(R.id.seekBar);
		mSeekBar.setOnSeekBarChangeListener(mSeekBarListener);
		mCurrTimeView = (TextView)findViewById(R.id.textView_currtime);
		mTotalTextView = (TextView)findViewById(R.id.textView_totaltime);
		mActivity = this;
		// Finishing leads to onStop, which unbinds the service and stops the refresh loop.
		Button btn = (Button)findViewById(R.id.imageView_close);
		btn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				mActivity.finish();
			}
			
		});
		
		this.mGestureDetector = new GestureDetector(this,
				new MyGestureListener(Constants.GestureFromMusicPlayer, this));
	}

	@Override
	protected void onStart() {
		super.onStart();
		Log.d(TAG, "onStart");
		Intent intent = new Intent(this, MusicService.class);
		// BIND_AUTO_CREATE starts the service if needed. The connection arrives asynchronously, so
		// the views stay unfilled until onServiceConnected runs.
		bindService(intent, conn, BIND_AUTO_CREATE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.d(TAG, "onResume");
		// A new receiver is created on each resume, and onPause unregisters it, so updates arrive
		// only while the screen is in the foreground.
		mMediaReceiver = new MediaReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(Constants.mediaActionString);
		registerReceiver(mMediaReceiver, filter);
	}

	@Override
	protected void onPause() {
		super.onPause();
		if(mMediaReceiver!=null){
			unregisterReceiver(mMediaReceiver);
		}
		Log.d(TAG, "onPause");
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.d(TAG, "onStop");
		// Unbinding here pairs with bindService in onStart; binded is cleared so the touch
		// listeners and updateViews stop calling the binder once it is released, and the refresh
		// loop stops until the connection in onStart starts it again.
		if(binded){
			unbindService(conn);
			binded=false;
		}
		handler.removeCallbacks(runnableRef);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.d(TAG, "onDestroy");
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
		default:
			break;
		}
	}
	
	// MotionEvent类用来记录用户的触摸事件,用户在触摸设备时，不管是触摸力度还是滑动等操作都被MotionEvent记录，
    // 系统检测到Touch/Move/Up等事件后会创建一个MotionEvent.我们也可以通过MotionEvent来判断到底是怎么样的事件发生了
	@Override
	public boolean onTouchEvent(MotionEvent event) { 
		Log.d(TAG, "onTouchEvent");
		// Returns whether the detector consumed the event, so unrecognised touches fall through as
		// unhandled.
		return mGestureDetector.onTouchEvent(event);
	}
	
	/**
	 * Does nothing until the service is bound. Play state drives both the icon and the refresh
	 * loop, and track details change only when canPlay is true.
	 */
	private void updateViews() {
		if(binded){
			if(mMusicServiceBinder.isPlaying()){
				imgBtn_playpause.setImageDrawable(getResources().getDrawable(R.drawable.musicplayer_btn_pause));
				handler.postDelayed(runnableRef, 100);
			}else{
				imgBtn_playpause.setImageDrawable(getResources().getDrawable(R.drawable.musicplayer_btn_play));
				handler.removeCallbacks(runnableRef);
			}
			// When canPlay is false, the title, singer and album art keep whatever they showed
			// before.
			if(mMusicServiceBinder.canPlay()){
				// A track without ID3 artwork falls back to the default album drawable.
				if(mMusicServiceBinder.getCurrMusicInfoID3().getDrawable()==null){
					Log.d(TAG, "Binder getDrawable == null");
					album_ImageView.setImageDrawable(getResources().getDrawable(R.drawable.musicplayer_album));
				}else{
					Log.d(TAG, "Binder getDrawable == ID3 drawable");
					album_ImageView.setImageDrawable(mMusicServiceBinder.getCurrMusicInfoID3().getDrawable());
				}
				album_ImageView.setScaleType(ScaleType.FIT_CENTER);
				Log.d(TAG, "songname:"+mMusicServiceBinder.getCurrMusicInfoID3().getSongName());
				mSongnameTextView.setText(mMusicServiceBinder.getCurrMusicInfoID3().getSongName());
				Log.d(TAG, "getSinger:"+mMusicServiceBinder.getCurrMusicInfoID3().getSingerName());
				mSingerTextView.setText(mMusicServiceBinder.getCurrMusicInfoID3().getSingerName());
			}
			
		}
	}
	
	private Handler handler = new Handler();
	// refreshes the seek bar and time labels every 100 ms while playing
	private Runnable runnableRef = new Runnable(){

		@Override
		public void run() {
			// Setting the max to the duration keeps progress in the same unit as the position
			// passed to seekTo.
			mSeekBar.setMax(mMusicServiceBinder.getDuration());
			mSeekBar.setProgress(mMusicServiceBinder.getCurrentPosition());
			mTotalTextView.setText(DateTime.timeToString(mMusicServiceBinder.getDuration()));
			mCurrTimeView.setText(DateTime.timeToString(mMusicServiceBinder.getCurrentPosition()));
			if(mMusicServiceBinder.isPlaying()){
				// The loop re-posts itself only while the service reports playing, so it ends on
				// its own after a pause or stop; onStop ends it too.
				handler.postDelayed(this, 100);
			}
		}
		
	};
	
	private OnSeekBarChangeListener mSeekBarListener = new OnSeekBarChangeListener(){

		

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			// Only user drags seek. Without this check, each setProgress from the refresh loop
			// would send the service back to its own position.
			if(fromUser){
				mMusicServiceBinder.seekTo(progress);
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			
		}
		
	};
	
	private MediaReceiver mMediaReceiver;

	/**
	 * Refreshes on any intent that matches the media action, whatever value its extras carry.
	 */
	private class MediaReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle bundle = intent.getExtras();
			bundle.getInt(Constants.mediaAction);
			updateViews();
		}
		
	}
}
