/*
 * Stand-in for China Mobile's music SDK, which can't be had here (see README.md): queries answered
 * by MusicServer's catalog.
 */
package com.cmsc.cmmusic.common;

import android.content.Context;

import com.cmsc.cmmusic.common.data.AlbumInfo;
import com.cmsc.cmmusic.common.data.AlbumListRsp;
import com.cmsc.cmmusic.common.data.ChartInfo;
import com.cmsc.cmmusic.common.data.ChartListRsp;
import com.cmsc.cmmusic.common.data.MusicInfoResult;
import com.cmsc.cmmusic.common.data.MusicListRsp;
import com.cmsc.cmmusic.common.data.Result;
import com.cmsc.cmmusic.common.data.SingerInfo;
import com.cmsc.cmmusic.common.data.SingerInfoRsp;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

public class MusicQueryInterface {

	public static ChartListRsp getChartInfo(Context context, int pageNumber, int numberPerPage) {
		List<ChartInfo> charts = new ArrayList<ChartInfo>();
		for (String[] chart : MusicServer.rows("chart")) {
			charts.add(new ChartInfo(chart[1], chart[2]));
		}
		return new ChartListRsp(MusicServer.OK, "成功", MusicServer.page(charts, pageNumber, numberPerPage));
	}

	public static MusicListRsp getMusicsByChartId(Context context, String chartCode, int pageNumber,
			int numberPerPage) {
		if (MusicServer.find("chart", chartCode) == null) {
			Result r = MusicServer.notFound(chartCode);
			return new MusicListRsp(r.getResCode(), r.getResMsg(), null, "0");
		}
		List<String[]> songs = new ArrayList<String[]>();
		for (String[] song : MusicServer.rows("song")) {
			if (song[2].equals(chartCode)) {
				songs.add(song);
			}
		}
		return MusicServer.musics(songs, pageNumber, numberPerPage);
	}

	/** The key comes URL-encoded and matches song or singer names; keyType is not used here. */
	public static MusicListRsp getMusicsByKey(Context context, String key, String keyType, int pageNumber,
			int numberPerPage) {
		String word;
		try {
			word = URLDecoder.decode(key, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		List<String[]> songs = new ArrayList<String[]>();
		for (String[] song : MusicServer.rows("song")) {
			if (song[3].contains(word) || song[4].contains(word)) {
				songs.add(song);
			}
		}
		return MusicServer.musics(songs, pageNumber, numberPerPage);
	}

	public static AlbumListRsp getAlbumsByMusicId(Context context, String musicId, int pageNumber,
			int numberPerPage) {
		String[] song = MusicServer.find("song", musicId);
		if (song == null) {
			Result r = MusicServer.notFound(musicId);
			return new AlbumListRsp(r.getResCode(), r.getResMsg(), null);
		}
		String[] album = MusicServer.find("album", song[6]);
		List<AlbumInfo> albums = new ArrayList<AlbumInfo>();
		// A song with no album gets an empty list.
		if (album != null) {
			albums.add(new AlbumInfo(MusicServer.image(album[2]), album[3]));
		}
		return new AlbumListRsp(MusicServer.OK, "成功", MusicServer.page(albums, pageNumber, numberPerPage));
	}

	public static SingerInfoRsp getSingerInfo(Context context, String singerId) {
		String[] singer = MusicServer.find("singer", singerId);
		if (singer == null) {
			Result r = MusicServer.notFound(singerId);
			return new SingerInfoRsp(r.getResCode(), r.getResMsg(), null);
		}
		return new SingerInfoRsp(MusicServer.OK, "成功", new SingerInfo(MusicServer.image(singer[3])));
	}

	public static MusicInfoResult getMusicInfoByMusicId(Context context, String musicId) {
		String[] song = MusicServer.find("song", musicId);
		if (song == null) {
			Result r = MusicServer.notFound(musicId);
			return new MusicInfoResult(r.getResCode(), r.getResMsg(), null);
		}
		return new MusicInfoResult(MusicServer.OK, "成功", MusicServer.music(song));
	}
}
