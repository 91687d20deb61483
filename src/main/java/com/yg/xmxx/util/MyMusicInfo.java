/*
 * Serializable holder for one song's fields and two display flags. The setters for song name,
 * singer and album strip every square-bracket segment. The four-argument constructor and the other
 * setters store values as given. clear() resets the text fields and the drawable but leaves mCount
 * and both flags unchanged.
 */
package com.yg.xmxx.util;

import android.graphics.drawable.Drawable;

import com.yg.xmxx.Constants;

import java.io.Serializable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 
 * @ClassName: MusicInfo
 * @Description: 存储一条音乐信息
 * 
 */
public class MyMusicInfo implements Serializable {

	private static final long serialVersionUID = -4847827674651390181L;
	private static String TAG = Constants.TAG + "/MusicInfo";

	// 数据解析前都赋缺省值
	private String mSongName = "";
	private String mSingerName = "";
	private String mMusicId = "";
	private String mCount = "";
	
	// 下面的数据在VIEW上显示时用
	private String album;

	/**
	 * Used by getImgDrawable and setImgDrawable; the subclass MyMusicInfoID3 keeps its own
	 * separate drawable field.
	 */
	private Drawable imgDrawable = null;
	// 音乐的地址流
	private String mStreamUrl = "";

	// 是否显示屏幕下部的按钮条，缺省为不显示
	private boolean showBtnsBar = false;

	// 是否显示喇叭图标，缺省为不显示
	private boolean showSpeakerImage = false;

	public MyMusicInfo() {
	}

	/**
	 * Stores the arguments unchanged, without the bracket stripping that the setters apply.
	 */
	public MyMusicInfo(String sn, String sg, String mid, String c) {
		mSongName = sn;
		mSingerName = sg;
		mMusicId = mid;
		mCount = c;
	}
	
	public void clear(){
		mSongName="";
		mSingerName="";
		mMusicId="";
		album="";
		imgDrawable=null;
		mStreamUrl="";
	}

	public String getSongName() {
		return mSongName;
	}

	public void setSongName(String title) {
		// Null or empty input is stored as "", so getSongName does not return null after this
		// call.
		if (null != title && !title.equals("")) {
			// 使用正则表达式去掉音乐标题中类似[]中的后缀标识
			Pattern pattern = Pattern.compile("\\[.*?\\]");
			// Non-greedy .*? removes each bracket pair on its own: "Song[Live]x[HQ]" becomes
			// "Songx", while a greedy match would also delete the "x".
			Matcher m = pattern.matcher(title);
			mSongName = m.replaceAll("");
		} else {
			mSongName = "";
		}
	}

	public String getSingerName() {
		return mSingerName;
	}

	public void setSingerName(String singer) {
		if (null != singer && !singer.equals("")) {
			// 使用正则表达式去掉歌手名中类似[]中的后缀标识
			Pattern pattern = Pattern.compile("\\[.*?\\]");
			Matcher m = pattern.matcher(singer);
			mSingerName = m.replaceAll("");
		} else {
			mSingerName = "";
		}
	}

	public String getMusicId() {
		return mMusicId;
	}

	public void setMusicId(String mid) {
		mMusicId = mid;
	}
	
	public String getCount() {
		return mCount;
	}

	public void setCount(String c) {
		mCount = c;
	}

	/**
	 * Returns null until setAlbum or clear runs, because album has no default, unlike the other
	 * strings.
	 */
	public String getAlbum() {
		return album;
	}

	public void setAlbum(String album) {
		if (null != album && !album.equals("")) {
			// 使用正则表达式去掉专辑名中类似[]中的标识
			Pattern pattern = Pattern.compile("\\[.*?\\]");
			Matcher m = pattern.matcher(album);
			this.album = m.replaceAll("");
		} else {
			this.album = "";
		}
	}

	public Drawable getImgDrawable() {
		return imgDrawable;
	}

	public void setImgDrawable(Drawable dr) {
		imgDrawable = dr;
	}

	public String getStreamUrl() {
		return mStreamUrl;
	}

	public void setStreamUrl(String url) {
		mStreamUrl = url;
	}
	
	public boolean getShowBtnsBar() {
		return showBtnsBar;
	}

	public void setShowBtnsBar(boolean s) {
		showBtnsBar = s;
	}

	public boolean getshowSpeakerImage() {
		return showSpeakerImage;
	}

	public void setshowSpeakerImage(boolean s) {
		showSpeakerImage = s;
	}
}
