package com.yg.xmxx;

import android.accounts.NetworkErrorException;
import android.content.Context;
import android.util.Log;

import com.cmsc.cmmusic.common.CMMusicCallback;
import com.cmsc.cmmusic.common.FullSongManagerInterface;
import com.cmsc.cmmusic.common.MusicQueryInterface;
import com.cmsc.cmmusic.common.RingbackManagerInterface;
import com.cmsc.cmmusic.common.VibrateRingManagerInterface;
import com.cmsc.cmmusic.common.data.AlbumListRsp;
import com.cmsc.cmmusic.common.data.ChartListRsp;
import com.cmsc.cmmusic.common.data.CrbtListRsp;
import com.cmsc.cmmusic.common.data.CrbtPrelistenRsp;
import com.cmsc.cmmusic.common.data.DownloadResult;
import com.cmsc.cmmusic.common.data.MusicListRsp;
import com.cmsc.cmmusic.common.data.Result;
import com.cmsc.cmmusic.common.data.SingerInfoRsp;
import com.cmsc.cmmusic.init.InitCmmInterface;
import com.yg.xmxx.servers.RecordOperate;
import com.yg.xmxx.util.NetworkManager;

import java.net.SocketTimeoutException;
import java.util.Hashtable;

/**
 * 彩铃功能管理类
 * 
 * 
 */
public class RingSongManager {
	/**
	 * Log tag shared by every method here; it is the app-wide tag with this class's name appended.
	 */
	static String TAG = Constants.TAG + "/RingSongManager";
	/**
	 * 工具类，不可实例化
	 */
	private RingSongManager(){}
	
	/**
	 * 初始化SDK环境
	 * 
	 * @param mContext
	 * @throws NetworkErrorException 网络无连接异常
	 * @throws SocketTimeoutException 网络连接超时
	 */
	public static Hashtable<String, String> initCmmEnv(Context mContext)
			throws NetworkErrorException, SocketTimeoutException {
		// Every public method starts with this check, so with no connection it throws before any
		// SDK call is made and before any operation record is sent.
		if (!NetworkManager.isNetworkAvailable(mContext)) {
			throw (new NetworkErrorException());
		}
		// Frame 0 of a freshly built Throwable is the method that built it, so this yields
		// "initCmmEnv". The same idiom in the other methods yields their own names. Renaming a
		// method therefore changes the name sent to RecordOperate and written to the log.
		String funcName = new Throwable().getStackTrace()[0].getMethodName();
		// The operation record is sent before initialisation runs, so it is sent even if the init
		// call below throws.
		RecordOperate.sendOperate(mContext, funcName);
		// The SDK's result is returned as it is, with no check for null or empty.
		return InitCmmInterface.initCmmEnv(mContext);
	}
	
	/**
	 * 查询彩铃库最新歌曲排行榜
	 * 
	 * @param mContext
	 * @param pageNumber
	 *            页码
	 * @param numberPerPage
	 *            每页记录数
	 * @return 查询结果
	 * @throws NetworkErrorException 网络无连接异常
	 * @throws SocketTimeoutException 网络连接超时
	 */
	public static ChartListRsp getChartInfo(Context mContext, int pageNumber, int numberPerPage) throws NetworkErrorException, SocketTimeoutException {
		if (!NetworkManager.isNetworkAvailable(mContext)) {
			throw (new NetworkErrorException());
		}
		// The query runs before the name lookup, so a SocketTimeoutException from the SDK skips
		// the log line. Query methods like this one send no operation record.
		ChartListRsp cmo = MusicQueryInterface.getChartInfo(mContext, pageNumber, numberPerPage);
		String funcName = new Throwable().getStackTrace()[0].getMethodName();
		// The response is logged only when it is not null, and a null response is still returned.
		// Callers must handle null themselves.
		if (cmo != null) {
			Log.i(TAG, funcName +" retrun:"+cmo);
		}
		return cmo;
	}
	
	/**
	 * 查询彩铃试听地址
	 * 
	 * @param mContext
	 * @param musicId 彩铃编号
	 * @return 查询结果
	 * @throws NetworkErrorException 网络无连接异常
	 * @throws SocketTimeoutException 网络连接超时
	 */
	public static CrbtPrelistenRsp getCrbtPrelisten(Context mContext, String musicId) throws NetworkErrorException, SocketTimeoutException {
		if (!NetworkManager.isNetworkAvailable(mContext)) {
			throw (new NetworkErrorException());
		}
		CrbtPrelistenRsp cmo = RingbackManagerInterface.getCrbtPrelisten(mContext, musicId);
		String funcName = new Throwable().getStackTrace()[0].getMethodName();
		if (cmo != null) {
			Log.i(TAG, funcName +" retrun:"+cmo);
		}
		return cmo;
	}
	
	
	/**
	 * 购买彩铃
	 * 
	 * @param mContext
	 * @param musicId
	 * @param prioritySendSms
	 * @param callback
	 * @throws NetworkErrorException 网络无连接异常
	 * @throws SocketTimeoutException 网络连接超时
	 */
	public static void buyRingbackByNet(Context mContext, String musicId, boolean prioritySendSms, CMMusicCallback<Result> callback) throws NetworkErrorException,
	SocketTimeoutException {
		if (!NetworkManager.isNetworkAvailable(mContext)) {
			throw (new NetworkErrorException());
		}
		// The purchase result is delivered through the callback. Only the request has been issued
		// when this returns, and the record and log below follow whether or not the purchase later
		// succeeds.
		RingbackManagerInterface.buyRingBack(mContext, musicId, callback);
		String funcName = new Throwable().getStackTrace()[0].getMethodName();
		RecordOperate.sendOperate(mContext, funcName);
		Log.i(TAG, funcName);
	}
	

	/**
	 * 彩铃排行榜歌曲列表查询
	 * 
	 * @param mContext
	 * @param chartCode
	 *            排行榜编号
	 * @param pageNumber
	 *            页码
	 * @param numberPerPage
	 *            每页记录数
	 * @return 查询结果
	 * @throws NetworkErrorException
	 *             网络无连接异常
	 * @throws SocketTimeoutException
	 *             网络连接超时
	 */
	public static MusicListRsp getMusicsByChartId(Context mContext, String chartCode, int pageNumber, int numberPerPage) throws NetworkErrorException,
	SocketTimeoutException {
		if (!NetworkManager.isNetworkAvailable(mContext)) {
			throw (new NetworkErrorException());
		}
		// Paging values and the chart code go to the SDK unchecked. Validating them, for example
		// rejecting a page number of zero or less, is left to the caller or the SDK.
		MusicListRsp cmo = MusicQueryInterface.getMusicsByChartId(mContext,chartCode, pageNumber, numberPerPage);
		String funcName = new Throwable().getStackTrace()[0].getMethodName();
		if (cmo != null) {
			Log.i(TAG, funcName +" retrun："+cmo);
		}
		return cmo;
	}
	

	/**
	 * 根据关键词查询彩铃请根据实现情况进行容错处理
	 * 
	 * @param mContext
	 * @param key
	 * @param keyType
	 * @param pageNumber
	 * @param numberPerPage
	 * @return 返回查询结果
	 * @throws NetworkErrorException
	 *             网络无连接异常
	 * @throws SocketTimeoutException
	 *             网络连接超时异常
	 */
	public static MusicListRsp getMusicsByKey(Context mContext, String key, String keyType,
			int pageNumber, int numberPerPage) throws NetworkErrorException,
			SocketTimeoutException {
		if (!NetworkManager.isNetworkAvailable(mContext)) {
			throw (new NetworkErrorException());
		}
		// Key and key type go to the SDK unchecked. The method comment asks callers to handle
		// results according to what the service actually returns.
		MusicListRsp cmo = MusicQueryInterface.getMusicsByKey(mContext, 
				key, keyType, pageNumber, numberPerPage);
		String funcName = new Throwable().getStackTrace()[0].getMethodName();
		if (cmo != null) {
			Log.i(TAG, funcName +" retrun:"+cmo);
		}
		return cmo;
	}
	

	/**
	 * 获取用户彩铃盒信息
	 * 
	 * @param mContext
	 * @return 查询结果
	 * @throws NetworkErrorException
	 *             网络无连接异常
	 * @throws SocketTimeoutException
	 *             网络连接超时
	 */
	public static CrbtListRsp getCrbtBox(Context mContext) throws NetworkErrorException, SocketTimeoutException {
		if (!NetworkManager.isNetworkAvailable(mContext)) {
			throw (new NetworkErrorException());
		}

		CrbtListRsp cmo =  RingbackManagerInterface.getCrbtBox(mContext);
		String funcName = new Throwable().getStackTrace()[0].getMethodName();
		if (cmo != null) {
			Log.i(TAG, funcName +" retrun:"+cmo);
		}
		return cmo;
	}
	
	
	
	/**
	 * 设置默认彩铃
	 * 
	 * @param mContext
	 * @param crbtId
	 *            彩铃标识
	 * @return 设置结果
	 * @throws NetworkErrorException
	 *             网络无连接异常
	 * @throws SocketTimeoutException
	 *             网络连接超时
	 */
	public static Result setDefaultCrbt(Context mContext, String crbtId) throws NetworkErrorException, SocketTimeoutException {
		if (!NetworkManager.isNetworkAvailable(mContext)) {
			throw (new NetworkErrorException());
		}
		// The operation record is sent for every call that gets this far, whether the returned
		// Result reports success, failure or is null.
		Result cmo = RingbackManagerInterface.setDefaultCrbt(mContext, crbtId);
		String funcName = new Throwable().getStackTrace()[0].getMethodName();
		RecordOperate.sendOperate(mContext, funcName);
		if (cmo != null) {
			Log.i(TAG, funcName +"retrun:"+cmo);
		}
		return cmo;
	}
	

	/**
	 * 删除用户彩铃
	 * 
	 * @param mContext
	 * @param crbtId
	 *            彩铃标识
	 * @return 返回删除结果
	 * @throws NetworkErrorException
	 *             网络连接异常
	 * @throws SocketTimeoutException
	 *             网络连接超时
	 */
	public static Result deletePersonRing(Context mContext, String crbtId)
			throws NetworkErrorException, SocketTimeoutException {
		if (!NetworkManager.isNetworkAvailable(mContext)) {
			throw (new NetworkErrorException());
		}
		// Unlike the query methods, this logs only the method name, never the returned Result.
		Result cmo = RingbackManagerInterface.deletePersonRing(mContext, crbtId);
		String funcName = new Throwable().getStackTrace()[0].getMethodName();
		RecordOperate.sendOperate(mContext, funcName);
		Log.i(TAG, funcName);
		return cmo;
	}
	

	/**
	 * 赠送彩铃
	 * 
	 * @param mContext
	 * @param musicId
	 * @param callback
	 *            结果回调
	 * @throws NetworkErrorException
	 *             网络无连接异常
	 * @throws SocketTimeoutException
	 *             网络连接超时
	 */
	public static void giveRingback(Context mContext, String musicId, CMMusicCallback<Result> callback) throws NetworkErrorException,
			SocketTimeoutException {
		if (!NetworkManager.isNetworkAvailable(mContext)) {
			throw (new NetworkErrorException());
		}
		// The outcome arrives asynchronously through the callback. The record below only shows
		// that a gift request was issued.
		RingbackManagerInterface.giveRingBack(mContext, musicId, callback);
		String funcName = new Throwable().getStackTrace()[0].getMethodName();
		RecordOperate.sendOperate(mContext, funcName);
		Log.i(TAG, funcName);
	}
	
	
	/**
	 * 获取振铃下载地址
	 * 
	 * @param mContext
	 * @param musicId
	 * @throws NetworkErrorException
	 *             网络无连接异常
	 * @throws SocketTimeoutException
	 *             网络连接超时
	 */
	public static void queryVibrateRingDownloadUrlByNet(Context mContext, String musicId,
			CMMusicCallback<DownloadResult> callback)
			throws NetworkErrorException, SocketTimeoutException {
		if (!NetworkManager.isNetworkAvailable(mContext)) {
			throw (new NetworkErrorException());
		}
		// The download address comes back through the callback, not as a return value, so the
		// record is sent before the address is known.
		VibrateRingManagerInterface.queryVibrateRingDownloadUrl(mContext, musicId, callback);
		String funcName = new Throwable().getStackTrace()[0].getMethodName();
		RecordOperate.sendOperate(mContext, funcName);
		Log.i(TAG, funcName+" ");
	}
	
	/**
	 * 获取全曲下载地址
	 * 
	 * @param mContext
	 * @param musicId
	 * @throws NetworkErrorException
	 *             网络无连接异常
	 * @throws SocketTimeoutException
	 *             网络连接超时
	 */
	public static void getFullSongDownloadUrlByNet(Context mContext, String musicId,
			CMMusicCallback<DownloadResult> callback)
			throws NetworkErrorException, SocketTimeoutException {
		if (!NetworkManager.isNetworkAvailable(mContext)) {
			throw (new NetworkErrorException());
		}
		// The full-song download address is delivered to the callback in the same way as the
		// vibrate ring address above.
		FullSongManagerInterface.getFullSongDownloadUrl(mContext, musicId, callback);
		String funcName = new Throwable().getStackTrace()[0].getMethodName();
		RecordOperate.sendOperate(mContext, funcName);
		Log.i(TAG, funcName+" ");
	}
	
	/**
	 * 获取歌曲所在的专辑列表
	 * 
	 * @param mContext
	 * @param musicId
	 *            歌曲id
	 * @param pageNumber
	 *            页码
	 * @param pageSize
	 *            每页显示记录数
	 * @return 查询结果
	 * @throws NetworkErrorException
	 *             网络无连接异常
	 * @throws SocketTimeoutException
	 *             网络连接超时
	 */
	public static AlbumListRsp getAlbumsByMusicId(Context mContext, String musicId, int pageNumber, int pageSize) throws NetworkErrorException,SocketTimeoutException {
		if (!NetworkManager.isNetworkAvailable(mContext)) {
			throw (new NetworkErrorException());
		}
		// The page size is passed through as given, and the response is returned even when it is
		// null.
		AlbumListRsp cmo =  MusicQueryInterface.getAlbumsByMusicId(mContext,
				musicId, pageNumber, pageSize);
		String funcName = new Throwable().getStackTrace()[0].getMethodName();
		if (cmo != null) {
			Log.i(TAG, funcName +" retrun:"+cmo);
		}
		return cmo;
	}
	
	/**
	 * 根据歌手ID查询歌手详细信息
	 * 
	 * @param mContext
	 * @param singerId
	 *            歌手编号
	 * @return 查询结果
	 * @throws NetworkErrorException
	 *             网络无连接异常
	 * @throws SocketTimeoutException
	 *             网络连接超时
	 */
	public static SingerInfoRsp getSingerInfo(Context mContext, String singerId) throws NetworkErrorException,
			SocketTimeoutException {
		if (!NetworkManager.isNetworkAvailable(mContext)) {
			throw (new NetworkErrorException());
		}
		// The singer lookup is read-only, so, like the other queries, it sends no operation
		// record.
		SingerInfoRsp cmo = MusicQueryInterface.getSingerInfo(mContext, singerId);
		String funcName = new Throwable().getStackTrace()[0].getMethodName();
		if (cmo != null) {
			Log.i(TAG, funcName +" retrun:"+cmo);
		}
		return cmo;
	}
	
	
}
