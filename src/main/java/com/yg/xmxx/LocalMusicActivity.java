/*
 * Shows the audio files of one of two public external-storage folders as rows of song and singer,
 * and lets the user play a file, set it as the phone ringtone or delete it. onCreate picks the
 * folder from the "path" extra, then shows a progress dialog and starts a worker thread that scans
 * the folder. The worker posts the built list to UIHandler, which dismisses the dialog, replaces
 * mMusicList and attaches a new MusicAdapter with click and touch listeners. Row buttons find
 * their list index from the row that holds them; delete rescans by calling startLoadLocalMusic
 * again.
 */
package com.yg.xmxx;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.yg.xmxx.util.CustomToast;
import com.yg.xmxx.util.MusicFilter;
import com.yg.xmxx.util.MyGestureListener;
import com.yg.xmxx.util.MyMusicInfo;
import com.yg.xmxx.util.SetVoice;
import com.yg.xmxx.util.SharedHandlerApp;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

public class LocalMusicActivity extends ListActivity {

	private static String TAG = Constants.TAG + "/LocalMusicActivity";

	private Context mContext = null;
	private String mSongPath = "";
	private ArrayList<MyMusicInfo> mMusicList = new ArrayList<MyMusicInfo>();

	private ListView mMusicsListView;

	private String mLocalMusicTypeString;

	private UIHandler mUIHandler = new UIHandler();

	GestureDetector mGestureDetector; // 手势事件

	private ProgressDialog dialog;// 保持进度条

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ring_song_list);

		// The parent activity, not this one, is the context for the dialog, toasts, adapter,
		// service intent and gesture listener.
		mContext = getParent();
		mMusicsListView = getListView();
		mLocalMusicTypeString = getIntent().getStringExtra("path");
		File path;
		// Any value other than "crbtbox/ringing" falls back to the music folder; the extra must be
		// present, or equals is called on null and throws.
		if (mLocalMusicTypeString.equals("crbtbox/ringing")) {
			path = Environment.getExternalStoragePublicDirectory("crbtbox/ringing");
		} else {
			path = Environment.getExternalStoragePublicDirectory("crbtbox/music");
		}
		mSongPath = path.getAbsolutePath().toLowerCase(Locale.US) + "/";
		Log.d(TAG, "load music from path:" + mSongPath);
		
		this.startLoadLocalMusic();

		mGestureDetector = new GestureDetector(this, new MyGestureListener(
				Constants.GestureFromLocal, mContext));
	}

	/**
	 * Closes a dialog left from an earlier scan before showing a new indeterminate, cancelable
	 * one; this runs on create and again after each delete.
	 */
	private void startLoadLocalMusic() {
		if (dialog != null) {
			this.dialog.dismiss();
		}
		this.dialog = ProgressDialog.show(mContext, "查询个人铃音库", "请稍候……", true, true);
		// loadLocalMusicThread is passed only as a Runnable, so the outer Thread is the one that
		// runs it.
		new Thread(new loadLocalMusicThread()).start();
	}
	/**
	 * music adapter
	 */
	public class MusicAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public MusicAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// The adapter reads mMusicList live; UIHandler replaces the list before it builds each
			// new adapter.
			return mMusicList.size();
		}

		@Override
		public Object getItem(int position) {
			return mMusicList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MusicViewHolder holder;
			// Recycled rows reuse the holder stored in their tag, so findViewById runs once per
			// inflated row.
			if (convertView == null) {
				holder = new MusicViewHolder();
				convertView = mInflater.inflate(R.layout.local_music_row, null);
				holder.tv_song_name = (TextView) convertView.findViewById(R.id.song_name);
				holder.tv_singer_name = (TextView) convertView.findViewById(R.id.singer_name);
				holder.btn_play = (ImageView) convertView.findViewById(R.id.btn_play_pause);
				holder.view_set_vibrate = convertView
						.findViewById(R.id.linearlayout_set_vibrate);
				holder.btn_set_vibrate = (ImageView) convertView
						.findViewById(R.id.btn_set_vibrate);
				holder.view_delete = convertView.findViewById(R.id.linearlayout_delete);
				holder.btn_delete = (ImageView) convertView.findViewById(R.id.btn_delete);

				convertView.setTag(holder);
			} else {
				holder = (MusicViewHolder) convertView.getTag();
			}

			holder.tv_song_name.setText((mMusicList.get(position)).getSongName());
			holder.tv_singer_name.setText(mMusicList.get(position).getSingerName());

			// hide buttons
			convertView.findViewById(R.id.btns_layout).setVisibility(View.GONE);
			// Recycled rows may still show the selected look set in onItemClick, so each bind
			// resets the buttons and background.
			convertView.findViewById(R.id.song_layout).setBackgroundDrawable(
					getResources().getDrawable(R.drawable.ring_song_row_bg));

			// The ringtone button is shown only for the ringing folder.
			if (mLocalMusicTypeString.equals("crbtbox/ringing")) {
				holder.view_set_vibrate.setVisibility(View.VISIBLE);
			} else {
				holder.view_set_vibrate.setVisibility(View.GONE);
			}

			holder.btn_play.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// The button's direct parent must be a LinearLayout inside the row, or the
					// cast throws; the list maps that view back to its position.
					int index = getListView().getPositionForView(
							(LinearLayout) arg0.getParent());

					// The whole list goes to the application object, and the service gets only the
					// index into it under "musicindex".
					Intent intent = new Intent(mContext, MusicService.class);
					intent.putExtra("action", Constants.MUSIC_ACTION_PLAY);
					intent.putExtra("musicindex", index);
					((SharedHandlerApp) getApplication())
							.setMusicInfoList(mMusicList);
					Log.d(TAG, "btn_play onClick()");
					startService(intent);
				}
			});

			holder.btn_set_vibrate.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					int index = getListView().getPositionForView(
							(LinearLayout) arg0.getParent());
					// The file path stored as stream URL is what becomes the ringtone.
					SetVoice.setVoice(mContext,
							mMusicList.get(index).getStreamUrl(),
							Constants.RING_TYPE_RINGTONE);
					CustomToast.showToast(mContext,
							"设置手机振铃成功！", 1000);
				}
			});

			holder.btn_delete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// A missing file still counts as deleted and is only left out of the reloaded
					// list; a file that stays goes to the failure toast.
					int index = getListView().getPositionForView((LinearLayout) arg0.getParent());
					try {
						File file = new File((mMusicList.get(index)).getStreamUrl());
						if (file.exists() && !file.delete()) {
							throw new IOException("not deleted: " + file);
						}
						
						CustomToast.showToast(mContext,
								"删除音乐成功！", 1000);
						// The rescan re-reads the folder, so the row disappears once UIHandler
						// installs the new list.
						startLoadLocalMusic(); // 刷新列表
					} catch (Exception e) {
						CustomToast.showToast(mContext,
								"删除音乐失败！", 1000);
					}
				}
			});

			return convertView;
		}

		public final class MusicViewHolder {
			public TextView tv_song_name;
			public TextView tv_singer_name;

			public ImageView btn_play;
			
			public View view_set_vibrate;
			public ImageView btn_set_vibrate;

			public View view_delete;
			public ImageView btn_delete;
		}
	}

	/**
	 * Created with the activity on the main thread, so this handler runs there and the worker's
	 * messages reach the UI on that thread.
	 */
	private class UIHandler extends Handler {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// The dialog is closed for every message, before the switch.
			dialog.dismiss();

			switch (msg.what) {
			case Constants.MSG_LoadMusicEnd:
				// The scanned list replaces the old one here on the UI thread; the service keeps
				// the list it was given.
				mMusicList = (ArrayList<MyMusicInfo>) msg.obj;
				MusicAdapter ma = new MusicAdapter(mContext);
				mMusicsListView.setAdapter(ma);
				mMusicsListView
						.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> arg0,
									View arg1, int arg2, long arg3) {
								// hide other song views
								int childCount = mMusicsListView.getChildCount();
								// Only the rows now on screen are reset; rows that scroll in later
								// are reset in getView.
								for (int i = 0; i < childCount; i++) {
									View view = mMusicsListView.getChildAt(i);
									view.findViewById(R.id.btns_layout)
											.setVisibility(View.GONE);
									view.findViewById(R.id.song_layout)
											.setBackgroundDrawable(
													getResources()
															.getDrawable(
																	R.drawable.ring_song_row_bg));
								}

								// show clicked song view
								arg1.findViewById(R.id.btns_layout)
										.setVisibility(View.VISIBLE);
								arg1.findViewById(R.id.song_layout)
										.setBackgroundDrawable(
												getResources()
														.getDrawable(
																R.drawable.ring_song_row_selected_bg));
							}
						});
				// Returning false lets the list still scroll and take clicks while the detector
				// only watches the events.
				mMusicsListView.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View arg0, MotionEvent event) {
						mGestureDetector.onTouchEvent(event);
						return false;
					}
				});
				break;
			default:
				break;
			}
		}

	}

	class loadLocalMusicThread extends Thread{

		@Override
		public void run() {			
			// Prepares a looper for this worker thread; it is quit before Looper.loop() below, so
			// the thread ends after the scan.
			Looper.prepare();
			super.run();			
			// A new list is filled here and handed to the UI thread with message 200, so the list
			// that the adapter and the service read is not changed under them.
			ArrayList<MyMusicInfo> musicList = new ArrayList<MyMusicInfo>();

			File home = new File(mSongPath);

			if (home != null
					&& home.listFiles(new MusicFilter()) != null
					&& home.listFiles(new MusicFilter()).length > 0) {
				// For example "Song_Singer.mp3" loses its extension, splits on "_" and gives song
				// "Song" and singer "Singer"; "a_b_c.mp3" keeps "a" and "b" and drops "c"; a name
				// with no "_" leaves the singer unset.
				for (File file : home.listFiles(new MusicFilter())) {
					if (file != null) {
						String songString = file.getName();
						if (songString != null && songString.length() > 0) {
							int lastIndexOf = songString.lastIndexOf('.');
							if (lastIndexOf > -1
									&& lastIndexOf < songString.length()) {
								songString = songString.substring(0,
										lastIndexOf);
							}
						}
						String strs[] = songString.split("_");
						MyMusicInfo music = new MyMusicInfo();

						music.setStreamUrl(file.getPath());
						Log.d(TAG, "music path:" + file.getPath());
						music.setSongName(strs[0]);
						if (strs.length > 1) {
							music.setSingerName(strs[1]);
						}
						musicList.add(music);
					}
				}
			}

			// If the folder is missing, unreadable or holds no matching files, an empty list is
			// still sent, so the dialog is closed and an empty list is shown.
			mUIHandler.obtainMessage(Constants.MSG_LoadMusicEnd, musicList).sendToTarget();
			if (dialog != null) {
				dialog.dismiss();
			}
			Looper.myLooper().quit();
			Looper.loop();
		}
		
	}
}
