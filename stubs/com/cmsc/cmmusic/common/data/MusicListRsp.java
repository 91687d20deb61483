/*
 * Stand-in for China Mobile's music SDK, which can't be had here (see README.md).
 */
package com.cmsc.cmmusic.common.data;

import java.util.List;

public class MusicListRsp extends Result {
	private final List<MusicInfo> musics;
	private final String resCounter;

	public MusicListRsp(String resCode, String resMsg, List<MusicInfo> musics, String resCounter) {
		super(resCode, resMsg);
		this.musics = musics;
		this.resCounter = resCounter;
	}

	public List<MusicInfo> getMusics() {
		return musics;
	}

	public String getResCounter() {
		return resCounter;
	}
}
