/*
 * Stand-in for China Mobile's music SDK, which can't be had here (see README.md).
 */
package com.cmsc.cmmusic.common.data;

public class MusicInfoResult extends Result {
	private final MusicInfo musicInfo;

	public MusicInfoResult(String resCode, String resMsg, MusicInfo musicInfo) {
		super(resCode, resMsg);
		this.musicInfo = musicInfo;
	}

	public MusicInfo getMusicInfo() {
		return musicInfo;
	}
}
