/*
 * Stand-in for China Mobile's music SDK, which can't be had here (see README.md).
 */
package com.cmsc.cmmusic.common.data;

public class AlbumInfo {
	private final String imgUrl;
	private final String singerId;

	public AlbumInfo(String imgUrl, String singerId) {
		this.imgUrl = imgUrl;
		this.singerId = singerId;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public String getSingerId() {
		return singerId;
	}
}
