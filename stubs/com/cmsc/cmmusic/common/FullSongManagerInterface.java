/*
 * Stand-in for China Mobile's music SDK, which can't be had here (see README.md): billing answers
 * unpaid unless a test set MusicServer paid.
 */
package com.cmsc.cmmusic.common;

import android.content.Context;

import com.cmsc.cmmusic.common.data.DownloadResult;

public class FullSongManagerInterface {

	public static void getFullSongDownloadUrl(Context context, String musicId,
			CMMusicCallback<DownloadResult> callback) {
		callback.operationResult(MusicServer.download(musicId, "fullsong"));
	}
}
