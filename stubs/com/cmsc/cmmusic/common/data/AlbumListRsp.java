/*
 * Stand-in for China Mobile's music SDK, which can't be had here (see README.md).
 */
package com.cmsc.cmmusic.common.data;

import java.util.List;

public class AlbumListRsp extends Result {
	private final List<AlbumInfo> albumInfos;

	public AlbumListRsp(String resCode, String resMsg, List<AlbumInfo> albumInfos) {
		super(resCode, resMsg);
		this.albumInfos = albumInfos;
	}

	public List<AlbumInfo> getAlbumInfos() {
		return albumInfos;
	}
}
