/*
 * Stand-in for China Mobile's music SDK, which can't be had here (see README.md): sign-in succeeds
 * once initSDK ran.
 */
package com.cmsc.cmmusic.common;

import android.content.Context;

import com.cmsc.cmmusic.common.data.Result;

public class UserManagerInterface {

	public static void smsAuthLogin(Context context, CMMusicCallback<Result> callback) {
		callback.operationResult(MusicServer.initialised ? new Result(MusicServer.OK, "登录成功")
				: new Result("100001", "SDK未初始化"));
	}
}
