/*
 * Stand-in for China Mobile's music SDK, which can't be had here (see README.md).
 */
package com.cmsc.cmmusic.common.data;

public class SingerInfoRsp extends Result {
	private final SingerInfo singerInfo;

	public SingerInfoRsp(String resCode, String resMsg, SingerInfo singerInfo) {
		super(resCode, resMsg);
		this.singerInfo = singerInfo;
	}

	public SingerInfo getSingerInfo() {
		return singerInfo;
	}
}
