/*
 * Stand-in for China Mobile's music SDK, which can't be had here (see README.md).
 */
package com.cmsc.cmmusic.common.data;

public class MusicInfo {
	private final String musicId;
	private final String songName;
	private final String singerName;
	private final String count;

	public MusicInfo(String musicId, String songName, String singerName, String count) {
		this.musicId = musicId;
		this.songName = songName;
		this.singerName = singerName;
		this.count = count;
	}

	public String getMusicId() {
		return musicId;
	}

	public String getSongName() {
		return songName;
	}

	public String getSingerName() {
		return singerName;
	}

	public String getCount() {
		return count;
	}
}
