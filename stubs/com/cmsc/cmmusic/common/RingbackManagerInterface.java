/*
 * Stand-in for China Mobile's music SDK, which can't be had here (see README.md): previews, the
 * user's ring box in MusicServer, and billing that answers unpaid unless a test set it paid.
 * Callbacks run on the caller's thread.
 */
package com.cmsc.cmmusic.common;

import android.content.Context;

import com.cmsc.cmmusic.common.data.CrbtListRsp;
import com.cmsc.cmmusic.common.data.CrbtPrelistenRsp;
import com.cmsc.cmmusic.common.data.Result;
import com.cmsc.cmmusic.common.data.ToneInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class RingbackManagerInterface {
	private static final long YEAR_MS = 365L * 24 * 3600 * 1000;

	public static CrbtPrelistenRsp getCrbtPrelisten(Context context, String musicId) {
		if (MusicServer.find("song", musicId) == null) {
			Result r = MusicServer.notFound(musicId);
			return new CrbtPrelistenRsp(r.getResCode(), r.getResMsg(), null);
		}
		return new CrbtPrelistenRsp(MusicServer.OK, "成功", MusicServer.URL + "prelisten/" + musicId + ".mp3");
	}

	public static void buyRingBack(Context context, String musicId, CMMusicCallback<Result> callback) {
		String[] song = MusicServer.find("song", musicId);
		if (!MusicServer.paid) {
			callback.operationResult(MusicServer.unpaid());
		} else if (song == null) {
			callback.operationResult(MusicServer.notFound(musicId));
		} else {
			String validDay = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
					.format(new Date(System.currentTimeMillis() + YEAR_MS));
			MusicServer.box.add(new ToneInfo(musicId, song[3], song[4], validDay));
			callback.operationResult(new Result(MusicServer.OK, "订购成功"));
		}
	}

	public static void giveRingBack(Context context, String musicId, CMMusicCallback<Result> callback) {
		if (!MusicServer.paid) {
			callback.operationResult(MusicServer.unpaid());
		} else if (MusicServer.find("song", musicId) == null) {
			callback.operationResult(MusicServer.notFound(musicId));
		} else {
			callback.operationResult(new Result(MusicServer.OK, "赠送成功"));
		}
	}

	public static CrbtListRsp getCrbtBox(Context context) {
		return new CrbtListRsp(MusicServer.OK, "成功", new ArrayList<ToneInfo>(MusicServer.box));
	}

	public static Result setDefaultCrbt(Context context, String crbtId) {
		return tone(crbtId) == null ? MusicServer.notFound(crbtId) : new Result(MusicServer.OK, "成功");
	}

	public static Result deletePersonRing(Context context, String crbtId) {
		ToneInfo tone = tone(crbtId);
		if (tone == null) {
			return MusicServer.notFound(crbtId);
		}
		MusicServer.box.remove(tone);
		return new Result(MusicServer.OK, "成功");
	}

	private static ToneInfo tone(String crbtId) {
		for (ToneInfo tone : MusicServer.box) {
			if (tone.getToneID().equals(crbtId)) {
				return tone;
			}
		}
		return null;
	}
}
