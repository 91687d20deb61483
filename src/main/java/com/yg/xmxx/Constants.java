/*
 * Holds shared values: the log tag prefix, the SDK success code, broadcast action strings, Handler
 * message codes, fling thresholds, storage folder names, and numeric codes for ring types, gesture
 * sources and player actions. The String fields above the message codes are public static but not
 * final, so they can be reassigned at run time. Every int field is final.
 */
package com.yg.xmxx;

public class Constants {
	public static String TAG = "CRBTBox";
	/**
	 * Compared with Result.getResCode using equals, so it must match the SDK's code text exactly.
	 */
	public static String SUCCESS = "000000";
	public static String initSuccessAction = "com.sampledev.crbtbox.action.broadcast.initsuccess";
	public static String mediaActionString = "com.sampledev.crbtbox.action.media.action";

	public static String searchAction = "com.sampledev.crbtbox.action.broadcast.searchaction";

	public static String mediaAction = "action";
	public static String mediaPosition = "position";
	
	static final int MSG_ACTIVITY_CHART_SONG = 0;
	static final int MSG_ACTIVITY_SEARCH_SONG = 1;
	static final int MSG_ACTIVITY_MY_RING_SONG = 2;
	static final int MSG_ACTIVITY_BACK_TO_CHART = 3;

	/**
	 * Handler what values, visible only within the package. A handler tells messages apart by
	 * these numbers alone, so each value must stay distinct.
	 */
	static final int MSG_NETWORK_TIMEOUT = 96;
	static final int MSG_NETWORK_ERROR = 97;
	
	static final int MSG_RETURN_NULL_ERROR = 98;
	static final int MSG_argv_error = 99;
	static final int MSG_fail = 100;
	static final int MSG_initCmmEnv = 101;
	static final int MSG_getCrbtPrelisten = 102;
	static final int MSG_getMusicListRsp = 103;
	static final int MSG_getChartInfo = 104;
	static final int MSG_getCrbtBox = 105;
	static final int MSG_deletePersonRing = 106;
	static final int MSG_setDefaultCrbt_Success = 107;
	static final int MSG_getMusicExtInfoRsp = 108;
	static final int MSG_getMusicIDList = 109;
	static final int MSG_LoadMusicEnd = 200;
	
	/**
	 * 设置屏幕切换动画的时候需要的最小距离以及最小速度
	 */
	public static final int FLING_MIN_DISTANCE = 50;
	/**
	 * Compared with MotionEvent x/y differences in pixels and with GestureDetector velocities. A
	 * 60-pixel leftward fling at velocity 30 passes; a 40-pixel one does not.
	 */
	public static final int FLING_MIN_VELOCITY = 20;

	/**
	 * 目录类型
	 */
	public static final String DIRECTORY = "crbtbox";
	/**
	 * Resolve to "crbtbox/ringing" and "crbtbox/music".
	 */
	public static final String DIRECTORY_VIBRATE = DIRECTORY + "/ringing";
	public static final String DIRECTORY_MUSIC = DIRECTORY + "/music";

	/**
	 * 铃声类型
	 */
	public static final int RING_TYPE_RINGTONE = 0;
	public static final int RING_TYPE_NOTIFICATION = 1;
	public static final int RING_TYPE_ALARM = 2;
	public static final int RING_TYPE_ALL = 0x00000003;

	/**
	 * 手势来源
	 */
	public static final int GestureFromOnline = 0;
	public static final int GestureFromLocal = 1;
	public static final int GestureFromMusicPlayer = 2;

	public static final int MUSIC_ACTION_PLAY = 0; // 播放或者暂停
	public static final int MUSIC_ACTION_PAUSE = 1; // 停止
	public static final int MUSIC_ACTION_REWIND = 2; // 快退
	public static final int MUSIC_ACTION_FORWARD = 3; // 快进

	public static final int MUSIC_LOOPING_ONE = 0; // 单曲循环
	public static final int MUSIC_LOOPING_LIST = 1; // 列表循环
	public static final int MUSIC_LOOPING_RANDOM = 2; // 随机播放
}
