/*
 * Stand-in for the operator's music server behind China Mobile's music SDK, which can't be had
 * here (see README.md). It answers from catalog.txt beside it, one record a line, fields split by
 * '|': chart|code|name, song|musicId|chartCode|song|singer|clicks|albumId,
 * album|albumId|image|singerId, singer|singerId|name|image, box|musicId|valid day (the user's ring
 * box). Images are classpath resources beside it. Sign-in succeeds once initSDK ran; billing
 * answers unpaid unless a test's own call sets it paid.
 */
package com.cmsc.cmmusic.common;

import com.cmsc.cmmusic.common.data.DownloadResult;
import com.cmsc.cmmusic.common.data.MusicInfo;
import com.cmsc.cmmusic.common.data.MusicListRsp;
import com.cmsc.cmmusic.common.data.Result;
import com.cmsc.cmmusic.common.data.ToneInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class MusicServer {
	static final String OK = "000000";
	static final String URL = "http://localhost/crbt/";
	public static boolean initialised;
	static boolean paid;
	private static final List<String[]> rows = new ArrayList<String[]>();
	static final ArrayList<ToneInfo> box = new ArrayList<ToneInfo>();

	static {
		try (BufferedReader in = new BufferedReader(new InputStreamReader(
				MusicServer.class.getResourceAsStream("catalog.txt"), "UTF-8"))) {
			for (String line = in.readLine(); line != null; line = in.readLine()) {
				rows.add(line.split("\\|", -1));
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		for (String[] tone : rows("box")) {
			String[] song = find("song", tone[1]);
			box.add(new ToneInfo(tone[1], song[3], song[4], tone[2]));
		}
	}

	/** Billing: only a test's own call may set it paid. */
	public static void setPaid(boolean isPaid) {
		paid = isPaid;
	}

	static List<String[]> rows(String kind) {
		List<String[]> list = new ArrayList<String[]>();
		for (String[] row : rows) {
			if (row[0].equals(kind)) {
				list.add(row);
			}
		}
		return list;
	}

	static String[] find(String kind, String id) {
		for (String[] row : rows(kind)) {
			if (row[1].equals(id)) {
				return row;
			}
		}
		return null;
	}

	static <T> ArrayList<T> page(List<T> all, int pageNumber, int numberPerPage) {
		int from = Math.min(all.size(), Math.max(0, (pageNumber - 1) * numberPerPage));
		return new ArrayList<T>(all.subList(from, Math.min(all.size(), from + numberPerPage)));
	}

	static MusicListRsp musics(List<String[]> songs, int pageNumber, int numberPerPage) {
		List<MusicInfo> all = new ArrayList<MusicInfo>();
		for (String[] song : songs) {
			all.add(music(song));
		}
		return new MusicListRsp(OK, "成功", page(all, pageNumber, numberPerPage), "" + all.size());
	}

	static MusicInfo music(String[] song) {
		return new MusicInfo(song[1], song[3], song[4], song[5]);
	}

	static String image(String path) {
		return path.isEmpty() ? "" : MusicServer.class.getResource(path).toString();
	}

	static Result notFound(String id) {
		return new Result("200001", "没有找到：" + id);
	}

	static Result unpaid() {
		return new Result("300001", "话费余额不足，请充值后再订购");
	}

	static DownloadResult download(String musicId, String kind) {
		Result failure = !paid ? unpaid() : find("song", musicId) == null ? notFound(musicId) : null;
		if (failure != null) {
			return new DownloadResult(failure.getResCode(), failure.getResMsg(), null);
		}
		return new DownloadResult(OK, "成功", URL + kind + "/" + musicId + ".mp3");
	}
}
