/*
 * Stand-in for China Mobile's music SDK, which can't be had here (see README.md): init succeeds
 * once initSDK ran, and exitApp ends that.
 */
package com.cmsc.cmmusic.init;

import android.content.Context;

import com.cmsc.cmmusic.common.MusicServer;

import java.util.Hashtable;

public class InitCmmInterface {

	public static void initSDK(Context context) {
		MusicServer.initialised = true;
	}

	public static Hashtable<String, String> initCmmEnv(Context context) {
		Hashtable<String, String> result = new Hashtable<String, String>();
		result.put("code", MusicServer.initialised ? "0" : "1");
		result.put("desc", MusicServer.initialised ? "初始化成功" : "SDK未初始化");
		return result;
	}

	public static void exitApp() {
		MusicServer.initialised = false;
	}
}
