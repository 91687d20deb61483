/*
 * Shows a paged list of ring songs, found either by search key or by chart code, and lets each row
 * play a preview, buy or gift a ringback tone, or download a vibrate ring or the full song.
 * loadNext starts a background fetch thread that calls RingSongManager and posts the result to
 * mUIHandler on the main thread. The handler appends the rows, advances the page and starts
 * getMusicExtInfoThread, which fills each new row's image and stream URL and asks for a redraw
 * after each row. Playback goes to MusicService with the list stored in SharedHandlerApp, or, when
 * a row has no stream URL yet, to a local MediaPlayer after a preview lookup. Receivers and the
 * service binding are set up in onResume and taken down in onPause, so those calls must stay
 * paired.
 */
package com.yg.xmxx;

import android.accounts.NetworkErrorException;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cmsc.cmmusic.common.CMMusicCallback;
import com.cmsc.cmmusic.common.MusicQueryInterface;
import com.cmsc.cmmusic.common.data.AlbumListRsp;
import com.cmsc.cmmusic.common.data.ChartInfo;
import com.cmsc.cmmusic.common.data.ChartListRsp;
import com.cmsc.cmmusic.common.data.CrbtPrelistenRsp;
import com.cmsc.cmmusic.common.data.DownloadResult;
import com.cmsc.cmmusic.common.data.MusicInfo;
import com.cmsc.cmmusic.common.data.MusicInfoResult;
import com.cmsc.cmmusic.common.data.MusicListRsp;
import com.cmsc.cmmusic.common.data.Result;
import com.cmsc.cmmusic.common.data.SingerInfoRsp;
import com.cmsc.cmmusic.common.data.SongRecommendContentIds;
import com.yg.xmxx.util.Common;
import com.yg.xmxx.util.CustomToast;
import com.yg.xmxx.util.MyGestureListener;
import com.yg.xmxx.util.MyMusicInfo;
import com.yg.xmxx.util.SharedHandlerApp;

import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.util.ArrayList;

public class OnlineRingSongActivity extends ListActivity {
	private static String TAG = Constants.TAG + "/RingSongActivity";

	/**
	 * Chart to list when no search key is given; null, empty or "none" makes the chart thread look
	 * a chart up first and store its code here.
	 */
	private String chartCode = "";
	/**
	 * When non-empty, loadNext searches by this key instead of by chart.
	 */
	private String searchKey = ""; // 搜索关键词
	/**
	 * Only its equality with "001" is checked, in the chart thread, to pick a different entry of
	 * the chart list.
	 */
	private String codeList = "";
	/**
	 * Backing list for the adapter; rows are appended page by page, so adapter positions,
	 * currPlayingIndex and service indexes all index into it.
	 */
	private ArrayList<MyMusicInfo> mMusicInfoList = new ArrayList<MyMusicInfo>();
	/**
	 * At most one progress dialog is kept; every message to mUIHandler dismisses it.
	 */
	private ProgressDialog dialog;
	private RingSongBroadcastReceiver mRingSongBroadcastReceiver = new RingSongBroadcastReceiver();
	private MediaReceiver mMediaReceiver = new MediaReceiver();
	private MediaPlayer mediaPlayer;
	private Context mContext = null;
	/**
	 * Next page to request, starting at 1; it advances only when a page's rows arrive.
	 */
	private int mPageNumber = 1;
	private int mNumberPerPage = 15;
	/**
	 * Row last started with the play button; the completion listener steps from it in list-looping
	 * mode.
	 */
	private int currPlayingIndex;

	/**
	 * Total row count reported by the server, -1 until the first page arrives.
	 */
	private int mMusicCount = -1;

	/**
	 * Set by the fetch threads while a request runs; a second fetch thread that sees it set ends
	 * without sending anything.
	 */
	private Boolean isLoading = false;

	private ListView musicsListView;
	private View loadingView;
	private MusicAdapter mAdapter;
	/**
	 * First visible row at the last scroll event that reached the bottom, so that only downward
	 * scrolling triggers loadNext.
	 */
	private int lastFirstVisibleItem = 0;

	private MusicService.MusicServiceBinder mMusicServiceBinder;
	/**
	 * True while this activity holds a binding to MusicService.
	 */
	private boolean binded;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(TAG, "OnlineRingSongActivity onCreate...");

		setContentView(R.layout.ring_song_list);
		// The activity needs a parent activity: its context inflates the footer, builds the
		// adapter and shows every dialog and toast.
		mContext = getParent();
		LayoutInflater li = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		musicsListView = getListView();
		// Inflated once and reused as the list footer for each page load.
		loadingView = li.inflate(R.layout.loading, null);

		mAdapter = new MusicAdapter(mContext);
		Intent intent = getIntent();
		chartCode = intent.getStringExtra("chartCode");
		searchKey = intent.getStringExtra("searchKey");
		codeList = intent.getStringExtra("codeList");
		Log.i(Constants.TAG, "RingSongActivity chartCode = " + chartCode
				+ " searchKey = " + searchKey);

		// Fed from the list's touch listener in initMusicListView.
		mGestureDetector = new GestureDetector(this, new MyGestureListener(Constants.GestureFromOnline, mContext));
	}

	/**
	 * The local preview player is released whenever the activity stops.
	 */
	public void onStop() {
		super.onStop();
		Log.i(TAG, "OnlineRingSongActivity onStop...");
		killMediaPlayer();

	}

	/**
	 * Leaving for good pauses the service's playback if the binder reports it as playing.
	 */
	public void onDestroy() {
		super.onDestroy();
		Log.i(TAG, "OnlineRingSongActivity onDestroy...");
		killMediaPlayer();
		if (mMusicServiceBinder != null && mMusicServiceBinder.isPlaying()) {
			mMusicServiceBinder.doAction(Constants.MUSIC_ACTION_PAUSE);
		}

	}

	/**
	 * Both receivers are always registered in onResume, so each pause has a matching registration
	 * to remove.
	 */
	public void onPause() {
		super.onPause();
		Log.i(TAG, "OnlineRingSongActivity onPause...");
		killMediaPlayer();

		if (mRingSongBroadcastReceiver != null) {
			unregisterReceiver(mRingSongBroadcastReceiver);
		}
		if (mMediaReceiver != null) {
			unregisterReceiver(mMediaReceiver);
		}
		// binded is set when onResume binds, so the service is unbound whether or not it has
		// connected yet.
		if (binded) {
			getApplicationContext().unbindService(conn);
			binded = false;
		}

	}

	public void onResume() {
		super.onResume();
		Log.i(TAG, "OnlineRingSongActivity onResume...");
		// MediaReceiver follows the service's play and pause broadcasts; RingSongBroadcastReceiver
		// waits for the init broadcast.
		IntentFilter iF = new IntentFilter();
		iF.addAction(Constants.mediaActionString);
		registerReceiver(mMediaReceiver, iF);
		IntentFilter intentFilter = new IntentFilter(Constants.initSuccessAction);
		registerReceiver(mRingSongBroadcastReceiver, intentFilter);
		Intent intent = new Intent(this, MusicService.class);
		// Binding through the application context matches the unbind in onPause, which a bind
		// made here needs even before the service has connected.
		binded = getApplicationContext().bindService(intent, conn, Context.BIND_AUTO_CREATE);
		// Listeners and adapter are reattached on each resume; the first page is only requested
		// while the list is empty.
		initMusicListView();
	}

	/**
	 * Starts fetching page mPageNumber on a new thread unless all rows are loaded or a fetch is
	 * already marked by the footer.
	 */
	private void loadNext() {
		// Paging stops only once the server total is known: mMusicCount stays -1 until the first
		// page arrives. mPageNumber is the next page, so with 15 per page, page 3 and a total of
		// 30 give 2 * 15 = 30 >= 30, and no request is sent.
		if (mMusicCount != -1 && (mPageNumber - 1) * mNumberPerPage >= mMusicCount) {
			CustomToast.showToast(mContext, "没有更多音乐！", 1000);
		} else if (musicsListView.getFooterViewsCount() == 0) {
			// The footer stays attached until RingSongUIHandler takes it off, and every message
			// that handler gets removes it, whatever the result. While it is on, a page is
			// loading, so a call made then starts no second request for the same page.
			musicsListView.addFooterView(loadingView);
			// A non-empty search key selects the key search; anything else goes through the chart
			// fetch.
			if (searchKey != null && !searchKey.equals(""))
				new Thread(new getMusicsByKeyThread(searchKey)).start();
			else {
				new Thread(new getMusicInfoByChartThread()).start();
			}
		}
	}

	/**
	 * Back is consumed only when the activity was opened for a real chart: it posts
	 * MSG_ACTIVITY_BACK_TO_CHART to the application handler. Any other key returns false and is
	 * left unhandled here.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// The intent's code, since the field takes the picked chart's code once a page loads.
		String chartCode = getIntent().getStringExtra("chartCode");
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0 && chartCode != null && !chartCode.equals("") && !chartCode.equals("none")) {
			Message m = new Message();
			m.what = Constants.MSG_ACTIVITY_BACK_TO_CHART;
			Handler mHandler = ((SharedHandlerApp) getApplication()).getHandler();
			mHandler.sendMessage(m);
			result = true;
		}
		return result;
	}

	/*
	 * 列表为空时加载第一页，并设置滚动、点击和触摸监听
	 */
	private void initMusicListView() {
		Log.i(TAG, "mAdapter.getCount():" + mAdapter.getCount());
		// Only an empty list fetches page 1, so resuming keeps rows already loaded.
		if (mAdapter.getCount() == 0)
			loadNext();
		musicsListView.setOnScrollListener(new MyScrollListener());
		musicsListView.setAdapter(mAdapter);
		musicsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Only one row shows its button bar at a time: all rows are cleared, then the
				// tapped one is set. The loading footer is past the songs and has no bar.
				if (position < mMusicInfoList.size()) {
					for (int i = 0; i < mMusicInfoList.size(); i++) {
						mMusicInfoList.get(i).setShowBtnsBar(false);
					}
					mMusicInfoList.get(position).setShowBtnsBar(true);
					if (mAdapter != null) {
						mAdapter.notifyDataSetChanged();
					}
				}

			}
		});
		// Touches go to the gesture detector, and returning false lets the list still scroll and
		// take item clicks.
		musicsListView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				OnlineRingSongActivity.this.mGestureDetector.onTouchEvent(event);
				return false;
			}
		});
	}

	/**
	 * 播放音乐
	 */
	private void playAudio(String url) throws Exception {
		// Any earlier preview player is released first, so one preview plays at a time.
		killMediaPlayer();
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setDataSource(url);
		// When the preview ends, the completion listener passes playback on to MusicService.
		mediaPlayer.setOnCompletionListener(mCompletionListener);
		// Message 102 is handled on the main thread, so the stream buffers in the background and
		// the player starts once it is prepared.
		mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				mp.start();
			}
		});
		mediaPlayer.prepareAsync();
	}

	/**
	 * Releases the preview player if one exists; errors from release are only printed.
	 */
	private void killMediaPlayer() {
		if (mediaPlayer != null) {
			try {
				mediaPlayer.release();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Clears every row's speaker flag, then marks position only when isPlaying and the service's
	 * list equals this list, so playback started from another list marks no row here. For example,
	 * with row 3 playing from this list, only row 3 animates after the redraw.
	 */
	private void updateShowSpeakerImage(int position, boolean isPlaying) {
		if (mMusicInfoList.size() > 0) {
			for (int i = 0; i < mMusicInfoList.size(); i++) {
				mMusicInfoList.get(i).setshowSpeakerImage(false);
			}
			if (isPlaying && mMusicInfoList.equals(((SharedHandlerApp) getApplication()).getMusicInfoList())) {
				mMusicInfoList.get(position).setshowSpeakerImage(true);
			}
			if (mAdapter != null) {
				mAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * On connect, the speaker icon is synced with the service's current index and play state.
	 */
	private ServiceConnection conn = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName componentName, IBinder service) {
			Log.d(TAG, "onServiceConneted");
			mMusicServiceBinder = (MusicService.MusicServiceBinder) service;
			if (mMusicServiceBinder != null) {
				updateShowSpeakerImage(mMusicServiceBinder.getPlayingIndex(),
						mMusicServiceBinder.isPlaying());
			}
			binded = true;
		}

		@Override
		public void onServiceDisconnected(ComponentName componentName) {
			Log.d(TAG, "onServiceDisconnected");
		}
	};

	/**
	 * Service broadcasts carry an action and a position; the row counts as playing only when the
	 * action is MUSIC_ACTION_PLAY.
	 */
	private class MediaReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle bundle = intent.getExtras();
			boolean isPlaying = bundle.getInt(Constants.mediaAction) == Constants.MUSIC_ACTION_PLAY;
			int position = bundle.getInt(Constants.mediaPosition);
			Log.i(TAG, "MediaReceiver onReceive position:" + position);
			updateShowSpeakerImage(position, isPlaying);
		}
	}

	/**
	 * Picks the next index from the service's looping type and asks MusicService to play it. In
	 * list mode, index 4 of 5 rows wraps to 0. In random mode, 10 rows give an index from 0 to 9.
	 * One-track mode leaves the index at 0, and any other type stops and releases this player,
	 * then still starts the service at 0.
	 */
	MediaPlayer.OnCompletionListener mCompletionListener = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mediaPlayer) {
			int playPosition = 0;
			switch (mMusicServiceBinder.getLoopingType()) {
			case Constants.MUSIC_LOOPING_ONE:
				break;
			case Constants.MUSIC_LOOPING_LIST:
				if (currPlayingIndex + 1 < mMusicInfoList.size()) {
					playPosition = currPlayingIndex + 1;
				} else {
					playPosition = 0;
				}
				break;
			case Constants.MUSIC_LOOPING_RANDOM:
				playPosition = (int) (Math.random() * mMusicInfoList.size());
				break;
			default:
				mediaPlayer.stop();
				mediaPlayer.release();
				break;
			}

			Intent intent = new Intent(mContext, MusicService.class);
			intent.putExtra("action", Constants.MUSIC_ACTION_PLAY);
			intent.putExtra("musicindex", playPosition);
			((SharedHandlerApp) getApplication()).setMusicInfoList(mMusicInfoList);
			Log.d(TAG, "btn_play onClick()");
			startService(intent);
		}
	};

	/**
	 * Draws one row per entry of mMusicInfoList and runs the row buttons' network actions,
	 * reporting their outcomes through mUIHandler.
	 */
	public class MusicAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private String mSongName;
		private String mSingerName;

		public MusicAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mMusicInfoList.size();
		}

		@Override
		public Object getItem(int position) {
			return mMusicInfoList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are simply positions, since rows are only ever appended.
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Inflated rows are reused, and their view lookups are cached in a MusicViewHolder
			// stored as the row's tag.
			MusicViewHolder holder = null;
			if (convertView == null) {
				holder = new MusicViewHolder();
				convertView = mInflater.inflate(R.layout.ring_song_row,
						null);
				holder.songImageView = (ImageView) convertView
						.findViewById(R.id.singer_img);
				holder.tv_song_name = (TextView) convertView
						.findViewById(R.id.song_name);
				holder.tv_singer_name = (TextView) convertView
						.findViewById(R.id.singer_name);
				holder.speakerImageView = (ImageView) convertView
						.findViewById(R.id.iv_speaker);
				holder.tvClickCountTextView = (TextView) convertView
						.findViewById(R.id.click_count);

				holder.btn_play = (ImageView) convertView
						.findViewById(R.id.btn_play_pause);
				holder.btn_ringsong = (ImageView) convertView
						.findViewById(R.id.btn_ringsong);
				holder.btn_send = (ImageView) convertView
						.findViewById(R.id.btn_send);
				holder.btn_download_vibrate = (ImageView) convertView
						.findViewById(R.id.btn_download_vibrate);
				holder.btn_download_full_music = (ImageView) convertView
						.findViewById(R.id.btn_download_complete);
				holder.view_delete = convertView
						.findViewById(R.id.linearlayout_delete);

				convertView.setTag(holder);
			} else {
				holder = (MusicViewHolder) convertView.getTag();
			}
			Log.i(TAG, "getView position:" + position);

			// Rows show a default picture until getMusicExtInfoThread sets a drawable for them.
			if (mMusicInfoList.get(position).getImgDrawable() == null) {
				holder.songImageView.setImageDrawable(getResources().getDrawable(R.drawable.music_img));
			} else {
				holder.songImageView.setImageDrawable(mMusicInfoList.get(position).getImgDrawable());
			}
			// The delete area is always hidden in this list, even on recycled rows.
			holder.view_delete.setVisibility(View.GONE);
			holder.tv_song_name.setText(mMusicInfoList.get(position)
					.getSongName());
			// The animated speaker marks the row that updateShowSpeakerImage flagged as playing;
			// other rows show the still icon.
			if (mMusicInfoList.get(position).getshowSpeakerImage()) {
				holder.speakerImageView.setBackgroundResource(R.anim.anim_speaker);

				final AnimationDrawable animationDrawable = (AnimationDrawable) holder.speakerImageView.getBackground();
				final ImageView speaker = holder.speakerImageView;
				// The animation starts in a pre-draw listener because an AnimationDrawable cannot
				// run before its view is attached; the listener removes itself once it has.
				holder.speakerImageView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

					@Override
					public boolean onPreDraw() {
						animationDrawable.start();
						speaker.getViewTreeObserver().removeOnPreDrawListener(this);
						return true;
					}
				});
			} else {
				holder.speakerImageView.setBackgroundResource(R.drawable.speaker0);
			}
			holder.tv_singer_name.setText(mMusicInfoList.get(position)
					.getSingerName());
			// An empty count clears the text, so a recycled row does not show the last count.
			if (!mMusicInfoList.get(position).getCount().equals("")) {
				holder.tvClickCountTextView.setText("点击量："
						+ mMusicInfoList.get(position).getCount());
			} else {
				holder.tvClickCountTextView.setText("");
			}

			// Only the row flagged by an item click shows its buttons and the selected background.
			if (mMusicInfoList.get(position).getShowBtnsBar()) {
				convertView.findViewById(R.id.btns_layout).setVisibility(
						View.VISIBLE);
				convertView
						.findViewById(R.id.song_layout)
						.setBackgroundDrawable(getResources().getDrawable(R.drawable.ring_song_row_selected_bg));
			} else {
				convertView.findViewById(R.id.btns_layout).setVisibility(
						View.GONE);
				convertView
						.findViewById(R.id.song_layout)
						.setBackgroundDrawable(getResources().getDrawable(R.drawable.ring_song_row_bg));
			}

			// Listeners are reset on every getView, so a recycled row acts on the song it now
			// shows.
			holder.btn_play.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The position is looked up from the clicked button's parent row at click
					// time.
					final int position = getListView()
							.getPositionForView((LinearLayout) v.getParent());
					currPlayingIndex = position;
					// The stream URL is set by getMusicExtInfoThread. With one, playback goes
					// through MusicService. Without one, a preview lookup starts, and mUIHandler
					// plays its result locally through playAudio.
					if (mMusicInfoList.get(position).getStreamUrl() != null
							&& !mMusicInfoList.get(position).getStreamUrl()
									.equals("")) {
						Intent intent = new Intent(mContext, MusicService.class);
						intent.putExtra("action", Constants.MUSIC_ACTION_PLAY);
						intent.putExtra("musicindex", position);
						((SharedHandlerApp) getApplication()).setMusicInfoList(mMusicInfoList);
						Log.d(TAG, "btn_play onClick()");
						startService(intent);
					} else {
						// The earlier progress dialog is dismissed, so only one shows.
						if (dialog != null)
							dialog.dismiss();
						dialog = ProgressDialog.show(mContext, "数据加载中", "请稍候……",
								true, true);
						new Thread(new getCrbtPrelistenThread(mMusicInfoList
								.get(position).getMusicId())).start();
					}
				}
			});
			holder.btn_ringsong.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					buyRingbackByNet(mMusicInfoList.get(position).getMusicId());
				}
			});
			holder.btn_send.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					giveRingback(mMusicInfoList.get(position).getMusicId());
				}
			});
			holder.btn_download_vibrate.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					queryVibrateRingDownloadUrlByNet(mMusicInfoList
							.get(position).getMusicId(), mMusicInfoList.get(position)
							.getSongName(), mMusicInfoList.get(position)
							.getSingerName());
				}
			});
			holder.btn_download_full_music.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					getFullSongDownloadUrlByNet(mMusicInfoList.get(position)
							.getMusicId(), mMusicInfoList.get(position)
							.getSongName(), mMusicInfoList.get(position)
							.getSingerName());
				}
			});
			return convertView;
		}

		/**
		 * Orders the song as a ringback tone. On success, one dialog confirms the order and a
		 * second offers to open the user's ring library through MSG_ACTIVITY_MY_RING_SONG. A
		 * failed result, a null result and a network exception each become a different message to
		 * mUIHandler.
		 */
		protected void buyRingbackByNet(String musicId) {
			try {
				RingSongManager.buyRingbackByNet(mContext, musicId, false,
						new CMMusicCallback<Result>() {
							@Override
							public void operationResult(Result ret) {
								if (ret != null) {
									if (Constants.SUCCESS.equals(ret.getResCode())) {
										AlertDialog.Builder builder = new AlertDialog.Builder(
												mContext);
										builder.setMessage("订购彩铃成功!");
										builder.setPositiveButton("确认",
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(DialogInterface dialog, int which) {
														AlertDialog.Builder builder = new AlertDialog.Builder(
																mContext);
														builder.setMessage("是否立即管理自己的彩铃库");
														builder.setPositiveButton("确认",
																new DialogInterface.OnClickListener() {
																	@Override
																	public void onClick(DialogInterface dialog, int which) {
																		Message m = new Message();
																		m.what = Constants.MSG_ACTIVITY_MY_RING_SONG;
																		Handler mHandler = ((SharedHandlerApp) getApplication()).getHandler();
																		mHandler.sendMessage(m);
																	}
																});
														builder.setNegativeButton("取消",
																new DialogInterface.OnClickListener() {
																	@Override
																	public void onClick(DialogInterface dialog, int which) {

																	}
																});
														builder.create().show();
													}
												});
										builder.create().show();
									} else {
										mUIHandler.obtainMessage(Constants.MSG_fail, ret)
												.sendToTarget();
									}
									Log.d(TAG, "buyRingbackByNet ret is " + ret);
								} else {
									mUIHandler.obtainMessage(Constants.MSG_RETURN_NULL_ERROR).sendToTarget();
								}
							}
						});
			} catch (NetworkErrorException e) {
				mUIHandler.sendEmptyMessage(Constants.MSG_NETWORK_ERROR);
			} catch (SocketTimeoutException e) {
				mUIHandler.sendEmptyMessage(Constants.MSG_NETWORK_ERROR);
			}
		}

		/**
		 * Gifts the song as a ringback tone; success shows a dialog, and failures are reported to
		 * mUIHandler as in buyRingbackByNet.
		 */
		protected void giveRingback(String musicId) {
			try {
				RingSongManager.giveRingback(mContext, musicId,
						new CMMusicCallback<Result>() {
							@Override
							public void operationResult(Result result) {
								if (result != null) {
									if (Constants.SUCCESS.equals(result.getResCode())) {
										Common.AlertDialog(mContext, "赠送成功");
									} else {
										mUIHandler.obtainMessage(Constants.MSG_fail, result).sendToTarget();
									}
								} else {
									mUIHandler.obtainMessage(Constants.MSG_RETURN_NULL_ERROR).sendToTarget();
								}
								Log.d(TAG, "giveRingback ret is " + result);
							}
						});
			} catch (NetworkErrorException e) {
				mUIHandler.sendEmptyMessage(Constants.MSG_NETWORK_ERROR);
			} catch (SocketTimeoutException e) {
				mUIHandler.sendEmptyMessage(Constants.MSG_NETWORK_ERROR);
			}
		}

		/**
		 * Fetches the vibrate-ring download URL and starts a SongDownloadManager for it, whose
		 * last argument is true here and false for the full song.
		 */
		protected void queryVibrateRingDownloadUrlByNet(String musicId,
				final String songName, final String singerName) {
			// The callback names the file from this call's own names, so a later click does not
			// rename this download.
			try {
				RingSongManager.queryVibrateRingDownloadUrlByNet(mContext,
						musicId, new CMMusicCallback<DownloadResult>() {
							@Override
							public void operationResult(DownloadResult result) {
								if (result != null) {
									if (Constants.SUCCESS.equals(result.getResCode())) {
										String downloadUrl = result
												.getDownUrl();
										SongDownloadManager sDM = new SongDownloadManager(
												mContext, songName,
												singerName, downloadUrl, true);
										sDM.start();
									} else {
										mUIHandler.obtainMessage(Constants.MSG_fail, result)
												.sendToTarget();
									}
								} else {
									mUIHandler.obtainMessage(Constants.MSG_RETURN_NULL_ERROR).sendToTarget();
								}
								Log.d(TAG, "giveRingback ret is " + result);
							}
						});
			} catch (NetworkErrorException e) {
				mUIHandler.sendEmptyMessage(Constants.MSG_NETWORK_ERROR);
			} catch (SocketTimeoutException e) {
				mUIHandler.sendEmptyMessage(Constants.MSG_NETWORK_ERROR);
			}
		}

		/**
		 * Fetches the full-song download URL and starts a SongDownloadManager with its last
		 * argument false; failures are reported as in the other row actions.
		 */
		protected void getFullSongDownloadUrlByNet(String musicId,
				final String songName, final String singerName) {
			mSongName = songName;
			mSingerName = singerName;
			Log.i(TAG, "getFullSongDownloadUrlByNet mSongName:" + mSongName);
			Log.i(TAG, "getFullSongDownloadUrlByNet mSingerName:" + mSingerName);
			try {
				RingSongManager.getFullSongDownloadUrlByNet(mContext, musicId,
						new CMMusicCallback<DownloadResult>() {
							@Override
							public void operationResult(DownloadResult result) {
								if (result != null) {
									if (Constants.SUCCESS.equals(result.getResCode())) {
										String downloadUrl = result
												.getDownUrl();
										SongDownloadManager sDM = new SongDownloadManager(
												mContext, songName,
												singerName, downloadUrl, false);
										sDM.start();
									} else {
										mUIHandler.obtainMessage(Constants.MSG_fail, result)
												.sendToTarget();
									}
									Log.i(TAG, "getFullSongDownloadUrlByNet callback result:" + result);
									Log.i(TAG, "getFullSongDownloadUrlByNet callback mSongName:" + mSongName);
									Log.i(TAG, "getFullSongDownloadUrlByNet callback mSingerName:" + mSingerName);
								} else {
									mUIHandler.obtainMessage(Constants.MSG_RETURN_NULL_ERROR).sendToTarget();
								}
								Log.d(TAG, "giveRingback ret is " + result);
							}
						});
			} catch (NetworkErrorException e) {
				mUIHandler.sendEmptyMessage(Constants.MSG_NETWORK_ERROR);
			} catch (SocketTimeoutException e) {
				mUIHandler.sendEmptyMessage(Constants.MSG_NETWORK_ERROR);
			}
		}

		/**
		 * Holds one row's view lookups so getView does not search the layout again for a recycled
		 * row.
		 */
		public final class MusicViewHolder {
			public ImageView songImageView;
			public ImageView speakerImageView;
			public ImageView btn_play;
			public ImageView btn_ringsong;
			public ImageView btn_send;
			public ImageView btn_download_vibrate;
			public ImageView btn_download_full_music;
			public TextView tv_song_name;
			public TextView tv_singer_name;
			public TextView tvClickCountTextView;
			public View view_delete;
		}
	}

	/**
	 * Loads more rows when the list reaches its bottom while scrolling down. With 10 first
	 * visible, 6 visible and 16 in total, 10 + 6 >= 16 counts as the bottom, and loadNext runs
	 * only if 10 is past the last bottom value. The total includes the footer.
	 */
	class MyScrollListener implements AbsListView.OnScrollListener {
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// 当滚动到底时，加载候补节目
			if (firstVisibleItem + visibleItemCount >= totalItemCount) {
				if (lastFirstVisibleItem < firstVisibleItem && !isLoading) {
					loadNext();
				}
				lastFirstVisibleItem = firstVisibleItem;
			}
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}
	}

	/**
	 * Fetches page mPageNumber of the chart's songs and posts the response, or an error message,
	 * to mUIHandler.
	 */
	class getMusicInfoByChartThread extends Thread {
		@Override
		public void run() {
			if (!isLoading) {
				// The thread needs its own Looper because the SDK calls may create handlers; it is
				// quit before Looper.loop() at the end, so the thread ends after the request.
				Looper.prepare();
				isLoading = true;
				super.run();
				try {
					// With no chart code, the chart list is fetched with the same page and size.
					// The entry at index 5 is taken, or the one at index 2 when codeList is "001",
					// and its code is stored so later pages skip this lookup.
					if (chartCode == null || chartCode.equals("") ||
							chartCode.equals("none")) {
						ChartListRsp chartRsp = RingSongManager.getChartInfo(
								mContext, mPageNumber, mNumberPerPage);
						if (chartRsp != null && Constants.SUCCESS.equals(chartRsp.getResCode())) {
							ArrayList<ChartInfo> list = (ArrayList<ChartInfo>) chartRsp.getChartInfos();
							chartCode = list.get(5).getChartCode();
							if ("001".equals(codeList)) {
								chartCode = list.get(2).getChartCode();
							}
						}
					}
					// A failed chart lookup leaves chartCode empty or unset and ends in
					// MSG_RETURN_NULL_ERROR.
					if (chartCode != null && !chartCode.equals("")) {
						MusicListRsp musicRsp = RingSongManager
								.getMusicsByChartId(mContext, chartCode,
										mPageNumber, mNumberPerPage);
						if (musicRsp != null) {
							if (Constants.SUCCESS.equals(musicRsp.getResCode())) {
								mUIHandler.obtainMessage(Constants.MSG_getMusicListRsp, musicRsp)
										.sendToTarget();
							} else {
								mUIHandler.obtainMessage(Constants.MSG_fail, musicRsp)
										.sendToTarget();
							}
						} else {
							mUIHandler.obtainMessage(Constants.MSG_RETURN_NULL_ERROR).sendToTarget();
						}
					} else {
						mUIHandler.obtainMessage(Constants.MSG_RETURN_NULL_ERROR).sendToTarget();
					}

				} catch (NetworkErrorException e) {
					mUIHandler.sendEmptyMessage(Constants.MSG_NETWORK_ERROR);
				} catch (SocketTimeoutException e) {
					mUIHandler.sendEmptyMessage(Constants.MSG_NETWORK_ERROR);
				}
				// isLoading is cleared on every path except an exception other than the two
				// caught.
				isLoading = false;
				Looper.myLooper().quit();
				Looper.loop();
			}
		}
	}

	/**
	 * Fetches a page of songs matching the search key and posts the response, or an error message,
	 * to mUIHandler.
	 */
	class getMusicsByKeyThread extends Thread {
		private String key = "";

		public getMusicsByKeyThread(String k) {
			// The whole key must be ASCII letters and digits to pass unchanged, so "abc123" is
			// sent as-is. A key with a space or any other character is URL-encoded with the
			// platform default charset.
			if (k.matches("^[a-zA-Z0-9]*")) {
				key = k;
			} else {
				key = URLEncoder.encode(k);
			}
		}

		@Override
		public void run() {
			if (!isLoading) {
				Looper.prepare();
				isLoading = true;
				super.run();
				try {
					MusicListRsp musicRsp = RingSongManager.getMusicsByKey(
							mContext, key, "0", mPageNumber, mNumberPerPage);
					if (musicRsp != null) {
						if (Constants.SUCCESS.equals(musicRsp.getResCode())) {
							mUIHandler.obtainMessage(Constants.MSG_getMusicListRsp, musicRsp)
									.sendToTarget();
						} else {
							mUIHandler.obtainMessage(Constants.MSG_fail, musicRsp)
									.sendToTarget();
						}
					} else {
						mUIHandler.obtainMessage(Constants.MSG_RETURN_NULL_ERROR).sendToTarget();
					}
				} catch (NetworkErrorException e) {
					mUIHandler.sendEmptyMessage(Constants.MSG_NETWORK_ERROR);
				} catch (SocketTimeoutException e) {
					mUIHandler.sendEmptyMessage(Constants.MSG_NETWORK_ERROR);
				}
				isLoading = false;
				Looper.myLooper().quit();
				Looper.loop();
			}
		}
	}

	/**
	 * Completes the last mNumber rows, which are the page just appended. For example, after a
	 * second page of 15 the list has 30 rows and indexes 15 to 29 are filled.
	 */
	class getMusicExtInfoThread extends Thread {
		int mNumber = 0;

		public getMusicExtInfoThread(int n) {
			mNumber = n;
		}

		@Override
		public void run() {
			Looper.prepare();
			super.run();
			for (int i = mMusicInfoList.size() - mNumber; i < mMusicInfoList
					.size(); i++) {
				String imgUrl = "";
				String streamUrl = "";

				// The image comes from the song's first album. When that album has no image and
				// names a singer, the singer's image is used instead. A failed lookup leaves the
				// URL empty.
				try {
					AlbumListRsp albumRsp = RingSongManager.getAlbumsByMusicId(
							mContext, mMusicInfoList.get(i).getMusicId(), 1, 15);
					if (albumRsp != null && Constants.SUCCESS.equals(albumRsp.getResCode())
							&& albumRsp.getAlbumInfos().size() > 0) {
						imgUrl = albumRsp.getAlbumInfos().get(0).getImgUrl();
						if (imgUrl == null)
							imgUrl = "";
						String singerId = albumRsp.getAlbumInfos().get(0)
								.getSingerId();
						if (imgUrl.equals("") && !singerId.equals("")) {
							SingerInfoRsp sRsp = RingSongManager.getSingerInfo(
									mContext, singerId);
							if (sRsp != null && Constants.SUCCESS.equals(sRsp.getResCode())) {
								imgUrl = sRsp.getSingerInfo().getImgUrl();
								if (imgUrl == null)
									imgUrl = "";
							}
						}
					}
				} catch (NetworkErrorException e) {
					Log.w(TAG, e);
				} catch (SocketTimeoutException e) {
					Log.w(TAG, e);
				}

				mMusicInfoList.get(i).setImgDrawable(
						Common.returnDrawableByURL(imgUrl));

				// A failed preview lookup stores an empty stream URL, so the play button later
				// fetches the preview on demand.
				try {
					CrbtPrelistenRsp crbtRsp = RingSongManager.getCrbtPrelisten(
							mContext, mMusicInfoList.get(i).getMusicId());
					if (crbtRsp != null && Constants.SUCCESS.equals(crbtRsp.getResCode())) {
						streamUrl = crbtRsp.getStreamUrl();
					}
				} catch (NetworkErrorException e) {
					Log.w(TAG, e);
				} catch (SocketTimeoutException e) {
					Log.w(TAG, e);
				}

				mMusicInfoList.get(i).setStreamUrl(streamUrl);

				// One refresh message is sent per row, so pictures and URLs appear row by row.
				mUIHandler.sendEmptyMessage(Constants.MSG_getMusicExtInfoRsp);

			}
			Looper.myLooper().quit();
			Looper.loop();
		}
	}

	/**
	 * Looks up the preview stream for one song and posts it to mUIHandler, where playAudio plays
	 * it; an empty id posts MSG_argv_error instead.
	 */
	class getCrbtPrelistenThread extends Thread {
		private String musicId = "";

		public getCrbtPrelistenThread(String id) {
			musicId = id;
		}

		@Override
		public void run() {
			Looper.prepare();
			super.run();
			if (!musicId.equals("")) {
				try {
					CrbtPrelistenRsp crbtRsp = RingSongManager.getCrbtPrelisten(
							mContext, musicId);
					if (crbtRsp != null) {
						if (Constants.SUCCESS.equals(crbtRsp.getResCode())) {
							mUIHandler.obtainMessage(Constants.MSG_getCrbtPrelisten, crbtRsp)
									.sendToTarget();
						} else {
							mUIHandler.obtainMessage(Constants.MSG_fail, crbtRsp)
									.sendToTarget();
						}
					} else {
						mUIHandler.obtainMessage(Constants.MSG_RETURN_NULL_ERROR).sendToTarget();
					}

				} catch (NetworkErrorException e) {
					mUIHandler.sendEmptyMessage(Constants.MSG_NETWORK_ERROR);
				} catch (SocketTimeoutException e) {
					mUIHandler.sendEmptyMessage(Constants.MSG_NETWORK_ERROR);
				}
			} else {
				mUIHandler.obtainMessage(Constants.MSG_argv_error).sendToTarget();
			}
			Looper.myLooper().quit();
			Looper.loop();
		}
	}

	/**
	 * Applies fetch results on the main thread. Every message first dismisses the progress dialog
	 * and takes the footer off. Removing a footer that is not attached only prints its exception.
	 */
	private class RingSongUIHandler extends Handler {
		@SuppressLint("HandlerLeak")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (dialog != null)
				dialog.dismiss();
			try {
				musicsListView.removeFooterView(loadingView);
			} catch (Exception e) {
				e.printStackTrace();
			}

			switch (msg.what) {
			case Constants.MSG_RETURN_NULL_ERROR:
				Log.i(Constants.TAG, "return null");
				CustomToast.showToast(mContext, "无返回数据！",
						1000);
				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				}
				break;
			case Constants.MSG_argv_error:
				CustomToast.showToast(mContext, "数据错误!", 1000);
				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				}
				break;
			case Constants.MSG_getCrbtPrelisten:
				CrbtPrelistenRsp mCrbtPrelistenRsp = (CrbtPrelistenRsp) msg.obj;
				String musicURL = mCrbtPrelistenRsp.getStreamUrl();
				try {
					playAudio(musicURL);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			// Each song becomes a MyMusicInfo, the page advances, and the server total is parsed
			// from resCounter. With a total of 42 and 15 per page, after page 3 mPageNumber is 4,
			// and (4 - 1) * 15 = 45 >= 42 stops further loading.
			case Constants.MSG_getMusicListRsp:
				MusicListRsp mListRsp = (MusicListRsp) msg.obj;
				ArrayList<MusicInfo> musicList = (ArrayList<MusicInfo>) mListRsp.getMusics();
				for (int i = 0; i < musicList.size(); i++) {
					MusicInfo mInfo = musicList.get(i);
					MyMusicInfo mMI = new MyMusicInfo(mInfo.getSongName(),
							mInfo.getSingerName(), mInfo.getMusicId(),
							mInfo.getCount());
					mMusicInfoList.add(mMI);
				}
				mPageNumber++;
				mMusicCount = Integer.parseInt(mListRsp.getResCounter());
				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				}
				new Thread(new getMusicExtInfoThread(musicList.size()))
						.start();
				break;
			// Each id is queried one at a time inside the handler, and the total is set to the id
			// count. For example, 8 ids leave mPageNumber at 2, and 1 * 15 >= 8 ends paging.
			case Constants.MSG_getMusicIDList:
				ArrayList<SongRecommendContentIds> mListID = (ArrayList<SongRecommendContentIds>) msg.obj;
				ArrayList<MusicInfo> musicList2 = new ArrayList<MusicInfo>();
				for(int i=0;i<mListID.size();i++){
					MusicInfoResult mInfoR = MusicQueryInterface.getMusicInfoByMusicId(mContext, mListID.get(i).toString());
					MusicInfo mInfo = mInfoR.getMusicInfo();
					musicList2.add(mInfo);
				}
				for (int i = 0; i < musicList2.size(); i++) {
					MusicInfo mInfo = musicList2.get(i);
					MyMusicInfo mMI = new MyMusicInfo(mInfo.getSongName(),
							mInfo.getSingerName(), mInfo.getMusicId(),
							mInfo.getCount());
					mMusicInfoList.add(mMI);
				}
				mPageNumber++;
				mMusicCount = mListID.size();
				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				}
				new Thread(new getMusicExtInfoThread(musicList2.size()))
						.start();
				break;
			case Constants.MSG_NETWORK_TIMEOUT:
				CustomToast.showToast(mContext, "连接网络超时，请检查您的网络",
						1000);
				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				}
				break;
			case Constants.MSG_NETWORK_ERROR:
				CustomToast.showToast(mContext, "网络连接失败，请检查您的网络",
						1000);
				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				}
				break;
			// Senders pass their response object, which is read here as a Result to show its
			// message in a dialog.
			case Constants.MSG_fail:
				Result res = (Result) msg.obj;
				String resMsg = res.getResMsg();
				Common.AlertDialog(mContext, resMsg);
				Log.i(TAG, msg.obj.toString());
				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				}
				break;
			// Sent by getMusicExtInfoThread after each row is completed.
			case Constants.MSG_getMusicExtInfoRsp:
				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * The init broadcast triggers loadNext; the footer check there keeps this from starting a
	 * second fetch while one is running.
	 */
	private class RingSongBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(Constants.initSuccessAction)) {
				loadNext();
			}
		}
	}

	/**
	 * Created with the activity on the main thread, so every message it gets runs on that thread.
	 */
	private RingSongUIHandler mUIHandler = new RingSongUIHandler();
	/**
	 * Created in onCreate, then fed every touch on the list.
	 */
	GestureDetector mGestureDetector;
}
