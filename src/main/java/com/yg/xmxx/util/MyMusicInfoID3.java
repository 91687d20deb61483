/*
 * Adds a second drawable field, separate from the parent's imgDrawable, that is read and written
 * through getDrawable and setDrawable.
 */
package com.yg.xmxx.util;

import android.graphics.drawable.Drawable;

/**
 *
 * @ClassName: MyMusicInfoID3
 * @Description: 存储本地音乐信息，继承在线音乐信息类
 * 
 */ 
public class MyMusicInfoID3 extends MyMusicInfo {

	private static final long serialVersionUID = 2919415064265609715L;

	// 在View上显示时需新加的项目
	private Drawable imgDrawable;

	public MyMusicInfoID3(String sn, String sg, String mid, String c) {
		super(sn, sg, mid, c);
	}

	public MyMusicInfoID3() {
		super();
	}
	
	/**
	 * super.clear() resets the parent's drawable, and this subclass field is reset after it.
	 */
	@Override
	public void clear(){
		super.clear();
		imgDrawable=null;
	}

	public Drawable getDrawable() {
		return imgDrawable;
	}

	public void setDrawable(Drawable da) {
		imgDrawable = da;
	}
}
