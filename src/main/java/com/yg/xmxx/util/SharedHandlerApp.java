package com.yg.xmxx.util;

import android.app.Application;
import android.os.Handler;

import java.util.ArrayList;

/**
 * Holds what the screens share: the online tab's handler and the list that MusicService plays.
 */
public class SharedHandlerApp extends Application {
	/**
	 * Null until a screen sets it.
	 */
	private Handler mHandler;
	/**
	 * Starts empty rather than null, so readers can iterate before any screen sets a list.
	 */
	private ArrayList<MyMusicInfo> mMusicInfoList = new ArrayList<MyMusicInfo>();

	public Handler getHandler() {
		return mHandler;
	}

	public void setHandler(Handler handler) {
		mHandler = handler;
	}

	public ArrayList<MyMusicInfo> getMusicInfoList() {
		return mMusicInfoList;
	}

	/**
	 * The list is stored, not copied, so later changes by the caller show through.
	 */
	public void setMusicInfoList(ArrayList<MyMusicInfo> list) {
		mMusicInfoList = list;
	}
}
