/*
 * Plays songs from the application's shared music list in response to start intents and calls made
 * through a bound binder. onStart takes a start index and the current list, then calls playMusic.
 * playMusic clamps the index, replaces the MediaPlayer with a new one for that entry's stream URL,
 * prepares it in the background and refills one shared tag-info object from the file's ID3 tags.
 * The completion listener picks the next index according to the looping mode. A phone-state
 * receiver, registered in onCreate and unregistered in onDestroy, pauses playback during calls and
 * resumes it on idle only when a call caused the pause.
 */
package com.yg.xmxx;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.yg.xmxx.util.Common;
import com.yg.xmxx.util.MyMusicInfo;
import com.yg.xmxx.util.MyMusicInfoID3;
import com.yg.xmxx.util.SharedHandlerApp;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import org.farng.mp3.MP3File;
import org.farng.mp3.id3.AbstractID3v2;
import org.farng.mp3.id3.AbstractID3v2Frame;
import org.farng.mp3.id3.FrameBodyAPIC;
import org.farng.mp3.id3.ID3v1;

/******************************************************************************
 * The MusicService plays the songs of the shared music list.
 *
 ******************************************************************************/
public class MusicService extends Service {
	private static String TAG = Constants.TAG + "/MusicService";
	private MediaPlayer mMediaPlayer;
	private PhoneStatReceiver recv;
	// music information list
	private ArrayList<MyMusicInfo> mMusicList = new ArrayList<MyMusicInfo>();
	/**
	 * Set only by the phone receiver when it pauses a playing song. The idle case checks it, so a
	 * song the user paused is not restarted when a call ends.
	 */
	private boolean isPauseByPhone = false;
	/**
	 * Index of the current song in mMusicList. playMusic keeps it within 0..size-1, and the
	 * prepared broadcast and the binder report this value.
	 */
	private int mPlayingIndex = 0;
	/**
	 * Read by the completion listener and by the binder's skip actions to choose the next index.
	 * Only the binder changes it after start.
	 */
	private int mLoopingType = Constants.MUSIC_LOOPING_LIST;
	private MusicServiceBinder binder = new MusicServiceBinder();
	/**
	 * One object reused for every song. playMusic clears and refills it, and the binder returns
	 * this same instance, so a holder sees it change when the song changes.
	 */
	private MyMusicInfoID3 mCurrMusicInfoID3 = new MyMusicInfoID3();

	@Override
	public IBinder onBind(Intent intent) {
		// Every bound client receives the same binder instance, which reads and drives this
		// service's fields directly.
		return binder;
	}

	@Override
	public void onCreate() {
		Log.d(TAG, "onCreate");
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.intent.action.PHONE_STATE");
		filter.addAction("android.intent.action.NEW_OUTGOING_CALL");
		recv = new PhoneStatReceiver();
		// Registered here and unregistered in onDestroy. The two calls must stay paired.
		registerReceiver(recv, filter);
		// A player exists before any song is chosen, so binder calls such as isPlaying have an
		// object to act on before the first playMusic.
		mMediaPlayer = new MediaPlayer();
	}

	@Override
	public void onDestroy() {
		Log.d(TAG, "onDestroy");
		mMediaPlayer.stop();
		mMediaPlayer.release();
		this.unregisterReceiver(recv);
	}

	@Override
	public void onStart(Intent intent, int startid) {
		Log.d(TAG, "onStart");
		if (intent != null) {
			// With no "musicindex" extra, playback starts at entry 0.
			mPlayingIndex = intent.getIntExtra("musicindex", 0);
			// The list is taken again on every start, so later start intents use the application's
			// current list.
			mMusicList = ((SharedHandlerApp) getApplication())
					.getMusicInfoList();
			// Only a play action starts a song. Every other action value is ignored here.
			int action = intent.getIntExtra("action", Constants.MUSIC_ACTION_PLAY);
			switch (action) {
			case Constants.MUSIC_ACTION_PLAY:
				playMusic(mPlayingIndex);
				break;
			default:
				break;
			}
		}
	}

	private void playMusic(int position) {
		Log.d(TAG, "playMusic position = " + position);
		// Clamping uses position, which equals mPlayingIndex at this point. For example, with 5
		// entries, -1 becomes 0 and 7 becomes 4.
		mPlayingIndex = position;
		if (mMusicList != null && mMusicList.size() != 0) {
			if (position < 0) {
				Log.w(TAG, "playMusic mPlayingIndex = " + mPlayingIndex);
				mPlayingIndex = 0;
				Log.w(TAG, "playMusic mPlayingIndex 2 = " + mPlayingIndex);
			}
			Log.w(TAG, "playMusic mPlayingIndex 3 = " + mPlayingIndex);
			if (position >= mMusicList.size()) {
				mPlayingIndex = mMusicList.size() - 1;
			}
			// An entry with a null or empty stream URL is skipped: the else branch recurses to the
			// next (or a random) entry. In the linear case a last entry without a URL plays nothing.
			if (mMusicList.get(mPlayingIndex).getStreamUrl() != null
					&& !mMusicList.get(mPlayingIndex).getStreamUrl().equals("")) {

				// The old player is stopped and released before a new one is built, so only one
				// player holds audio. All listeners are attached again to each new player.
				if (mMediaPlayer != null) {
					mMediaPlayer.stop();
					mMediaPlayer.release();
				}
				mMediaPlayer = new MediaPlayer();
				try {
					// 设置数据源，其值需是一个本地文件或者是网络资源的地址。
					mMediaPlayer.setDataSource(mMusicList.get(mPlayingIndex)
							.getStreamUrl());
					Log.d(TAG,
							"play music:"
									+ mMusicList.get(mPlayingIndex)
											.getStreamUrl());
					// 当一个播放文件完成时要调用的回调处理方法。
					mMediaPlayer.setOnCompletionListener(mCompletionListener);
					mMediaPlayer
							.setOnBufferingUpdateListener(mOnBufferingUpdateListener);
					// 控制MediaPlayer.prepare和MediaPlayer.start，同步或者异步返回。
					// Prepared in the background, so a stream's buffering holds up no caller; the
					// prepared listener starts the song.
					mMediaPlayer.setOnPreparedListener(mPreparedListener);
					mMediaPlayer.setOnErrorListener(mErrorListener);
					// If setDataSource throws, the catches below only log the error. No prepared
					// callback follows, so the song neither starts nor is broadcast, but the tag
					// reading below still runs.
					mMediaPlayer.prepareAsync();
					// Repeat behavior is left to the completion listener and the looping mode, not
					// to the player.
					mMediaPlayer.setLooping(false);

				} catch (IllegalArgumentException e) {
					Log.e(TAG, e.toString());
					e.printStackTrace();
				} catch (IllegalStateException e) {
					Log.e(TAG, e.toString());
					e.printStackTrace();
				} catch (IOException e) {
					Log.e(TAG, e.toString());
					e.printStackTrace();
				}

				// update ID3 information
				mCurrMusicInfoID3.clear();

				try {
					// The stream URL is read as a local file path. If it names a network address
					// or an unreadable file, the catch falls back to the list entry's own artist,
					// album and title.
					File file = new File(mMusicList.get(mPlayingIndex)
							.getStreamUrl());
					MP3File mp3File = new MP3File(file);
					// When an ID3v1 tag is present, its values replace the list entry's. Without
					// one, the entry's own fields are used.
					if (mp3File.hasID3v1Tag()) {
						// Read ID3v1 tag
						ID3v1 mId3v1Tag = mp3File.getID3v1Tag();
						mCurrMusicInfoID3.setSingerName(mId3v1Tag.getArtist());
						mCurrMusicInfoID3.setAlbum(mId3v1Tag.getAlbum());
						mCurrMusicInfoID3.setSongName(mId3v1Tag.getTitle());
						Log.i(TAG, "hasID3v1Tag artist:" + mId3v1Tag.getArtist()
								+ " Album" + mId3v1Tag.getAlbum() + " Title"
								+ mId3v1Tag.getTitle());
					} else {
						Log.i(TAG, "mp3File noID3v1Tag");
						mCurrMusicInfoID3.setSingerName(mMusicList.get(
								mPlayingIndex).getSingerName());
						mCurrMusicInfoID3.setAlbum(mMusicList.get(mPlayingIndex)
								.getAlbum());
						mCurrMusicInfoID3.setSongName(mMusicList.get(
								mPlayingIndex).getSongName());
					}
				} catch (Exception e) {
					Log.e(TAG, e.toString());
					e.printStackTrace();
					mCurrMusicInfoID3.setSingerName(mMusicList.get(mPlayingIndex)
							.getSingerName());
					mCurrMusicInfoID3.setAlbum(mMusicList.get(mPlayingIndex)
							.getAlbum());
					mCurrMusicInfoID3.setSongName(mMusicList.get(mPlayingIndex)
							.getSongName());
				}

				try {
					File file = new File(mMusicList.get(mPlayingIndex)
							.getStreamUrl());
					MP3File mp3File = new MP3File(file);

					// Cover art comes only from APIC frames of an ID3v2 tag. Each frame overwrites
					// the drawable, so the last frame read wins, and a file with no ID3v2 tag gets
					// no image from this block.
					if (mp3File.hasID3v2Tag()) {
						// Read ID3v2 tag
						AbstractID3v2 tag = mp3File.getID3v2Tag();
						// Read Frame APIC (Album Image)
						if (tag.hasFrameOfType("APIC")) {
							Iterator iter = tag.getFrameOfType("APIC");
							while (iter.hasNext()) {
								byte[] imageData = (byte[]) ((FrameBodyAPIC) ((AbstractID3v2Frame) iter
										.next()).getBody())
										.getObject("Picture Data");
								mCurrMusicInfoID3.setDrawable(Common
										.byteToDrawable(imageData));
							}
						}
					} else {
						Log.i(TAG, "mp3File noID3v2Tag");
						
					}
				} catch (Exception e) {
					Log.e(TAG, e.toString());
					e.printStackTrace();
					// A read failure falls back to the image stored on the list entry.
					mCurrMusicInfoID3.setDrawable(mMusicList.get(mPlayingIndex)
							.getImgDrawable());
				}

			} else {
				// Music stream is null, play next music
				if (mLoopingType == Constants.MUSIC_LOOPING_RANDOM) {
					// Random order
					int index = (int) (Math.random() * mMusicList.size());
					// Math.random() is in [0,1), so the truncated product is 0..size-1. For
					// example, size 4 with 0.9 gives 3. The skipped entry can be picked again.
					playMusic(index);
				} else if (mPlayingIndex + 1 < mMusicList.size()) {
					// In linear order, playback moves to the next entry. A URL-less last entry
					// stops the chain because no index is left.
					playMusic(mPlayingIndex + 1);
				}
			}
		} else {
			Log.w(TAG, "mMusicList is null");
		}

	}

	public class MusicServiceBinder extends Binder {

		public Boolean canPlay() {
			return mMusicList.size() > 0;
		}

		/**
		 * Asks whichever player playMusic created most recently, because the field is replaced for
		 * each song.
		 */
		public Boolean isPlaying() {
			return mMediaPlayer.isPlaying();
		}

		public MyMusicInfoID3 getCurrMusicInfoID3() {
			return mCurrMusicInfoID3;
		}

		public int getPlayingIndex() {
			return mPlayingIndex;
		}

		public int getTotalNum() {
			return mMusicList.size();
		}

		public int getLoopingType() {
			return mLoopingType;
		}

		public void setLoopingType(int type) {
			mLoopingType = type;
		}

		/**
		 * PLAY and PAUSE act on the current player. REWIND and FORWARD go through playMusic, whose
		 * clamping keeps the index in range. Rewind at entry 0 asks for -1 and replays entry 0,
		 * and forward at the last entry replays the last.
		 */
		public void doAction(int action) {
			switch (action) {
			case Constants.MUSIC_ACTION_PLAY:// play
				mMediaPlayer.start();
				break;
			case Constants.MUSIC_ACTION_PAUSE:// pause
				mMediaPlayer.pause();
				break;
			case Constants.MUSIC_ACTION_REWIND:// previous
				if (mLoopingType == Constants.MUSIC_LOOPING_RANDOM) {
					// Random order
					int index = (int) (Math.random() * mMusicList.size());
					playMusic(index);
				} else {
					playMusic(mPlayingIndex - 1);
				}
				break;
			case Constants.MUSIC_ACTION_FORWARD:// next
				if (mLoopingType == Constants.MUSIC_LOOPING_RANDOM) {
					// Random order
					int index = (int) (Math.random() * mMusicList.size());
					playMusic(index);
				} else {
					playMusic(mPlayingIndex + 1);
				}

				break;
			default:
				break;
			}
		}

		/**
		 * Duration, position and seek all act on the current player, so their values reset when
		 * playMusic builds a new one.
		 */
		public int getDuration() {
			return mMediaPlayer.getDuration();
		}

		public int getCurrentPosition() {
			return mMediaPlayer.getCurrentPosition();
		}

		public void seekTo(int msec) {
			mMediaPlayer.seekTo(msec);
		}
	}

	// Callback method when one playing file is complete.
	MediaPlayer.OnCompletionListener mCompletionListener = new MediaPlayer.OnCompletionListener() {
		public void onCompletion(MediaPlayer mp) {
			// Single loop replays the same index, list loop advances with wraparound, and random
			// picks any index.
			switch (mLoopingType) {
			case Constants.MUSIC_LOOPING_ONE:// Single loop
				playMusic(mPlayingIndex);
				break;
			case Constants.MUSIC_LOOPING_LIST:// Loop
				// Wraps to the start. For example, with 3 entries, index 2 leads to 0.
				int index = mPlayingIndex + 1 >= mMusicList.size() ? 0
						: mPlayingIndex + 1;
				playMusic(index);
				break;
			case Constants.MUSIC_LOOPING_RANDOM:// Random
				int index2 = (int) (Math.random() * mMusicList.size());
				playMusic(index2);
				break;
			default:
				// Any other looping value ends playback here without choosing another song.
				mp.stop();// Stop
				mp.release();// Release
				break;
			}
		}
	};

	// Starts the prepared song and broadcasts the playing state, so a song that cannot be opened or
	// prepared is never announced as playing.
	MediaPlayer.OnPreparedListener mPreparedListener = new MediaPlayer.OnPreparedListener() {
		public void onPrepared(MediaPlayer mp) {
			mp.start();

			// Broadcast current playing state
			Intent intent = new Intent();
			intent.setAction(Constants.mediaActionString);
			intent.putExtra(Constants.mediaAction, Constants.MUSIC_ACTION_PLAY);
			// The broadcast carries the index of the song now playing, so listeners can match it
			// to the list.
			intent.putExtra(Constants.mediaPosition, mPlayingIndex);
			sendBroadcast(intent);
		}
	};

	// A song that fails is only logged; true keeps the completion listener from moving on, as a
	// failed prepare did.
	MediaPlayer.OnErrorListener mErrorListener = new MediaPlayer.OnErrorListener() {
		public boolean onError(MediaPlayer mp, int what, int extra) {
			Log.e(TAG, "play error " + what + " " + extra);
			return true;
		}
	};

	// The callback method to be invoked when the buffer position increases and
	// the descriptor becomes available.
	MediaPlayer.OnBufferingUpdateListener mOnBufferingUpdateListener = new MediaPlayer.OnBufferingUpdateListener() {
		@Override
		public void onBufferingUpdate(MediaPlayer arg0, int bufferingProgress) {
		}

	};

	/******************************************************************************
	 * //内部类，监听电话状态
	 ******************************************************************************/
	public class PhoneStatReceiver extends BroadcastReceiver {
		/**
		 * Shadows the service's TAG, so this receiver's log lines use their own tag.
		 */
		private static final String TAG = "PhoneStatReceiver";

		private boolean incomingFlag = false;
		private String incoming_number = null;

		@Override
		public void onReceive(Context context, Intent intent) {
			// An outgoing call pauses a playing song and marks the pause as caused by the phone.
			if (intent.getAction().equals(
					Intent.ACTION_NEW_OUTGOING_CALL)) { // 如果是去电
				incomingFlag = false;
				String phoneNumber = intent
						.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
				Log.i(TAG, "call OUT:" + phoneNumber);
				if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
					mMediaPlayer.pause();// 通话中断开音乐
					isPauseByPhone = true;
				}
			} else { // 如果是来电
				TelephonyManager tm = (TelephonyManager) context
						.getSystemService(Service.TELEPHONY_SERVICE);

				// For phone-state broadcasts, the call state comes from TelephonyManager rather
				// than from the intent.
				switch (tm.getCallState()) {
				case TelephonyManager.CALL_STATE_RINGING:
					// incomingFlag and incoming_number are used only for logging in the later
					// states.
					incomingFlag = true;// 标识当前是来电
					incoming_number = intent
							.getStringExtra("incoming_number");
					Log.i(TAG, "RINGING :" + incoming_number);
					if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
						mMediaPlayer.pause();// 通话中断开音乐
						isPauseByPhone = true;// 标识因为电话而导致的音乐停止
					}
					break;
				case TelephonyManager.CALL_STATE_OFFHOOK:// 接起电话时要做的事情
					if (incomingFlag) {
						Log.i(TAG, "incoming ACCEPT :" + incoming_number);
					}
					// Off-hook also pauses, which covers a call that arrives with no ringing
					// broadcast seen first.
					if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
						mMediaPlayer.pause();// 通话中断开音乐
						isPauseByPhone = true;// 标识因为电话而导致的音乐停止
					}
					break;
				case TelephonyManager.CALL_STATE_IDLE:// 电话挂断时要做的事情
					if (incomingFlag) {
						Log.i(TAG, "incoming IDLE");
					}
					// 当前没有通话
					if (mMediaPlayer != null && isPauseByPhone) {
						mMediaPlayer.start();
						isPauseByPhone = false;
					}
					break;
				default:
					break;
				}
			}
		}
	}
}
