/*
 * Stand-in for China Mobile's music SDK, which can't be had here (see README.md).
 */
package com.cmsc.cmmusic.common.data;

public class ToneInfo {
	private final String toneID;
	private final String toneName;
	private final String singerName;
	private final String toneValidDay;

	public ToneInfo(String toneID, String toneName, String singerName, String toneValidDay) {
		this.toneID = toneID;
		this.toneName = toneName;
		this.singerName = singerName;
		this.toneValidDay = toneValidDay;
	}

	public String getToneID() {
		return toneID;
	}

	public String getToneName() {
		return toneName;
	}

	public String getSingerName() {
		return singerName;
	}

	public String getToneValidDay() {
		return toneValidDay;
	}
}
