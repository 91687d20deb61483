/*
 * Shows the names of music charts fetched from a remote library and, on a tap, sends that chart's
 * code to the application's shared handler. onCreate shows a progress dialog and starts a worker
 * thread that requests one page of charts. The worker posts the response or an error code to
 * UIHandler, which runs on the main thread, dismisses the dialog, rebuilds the name list and binds
 * the list view. Row positions line up with chartInfoList because the names are built from it in
 * the same order. The parent activity serves as context for the dialog, toasts, adapter and
 * gesture listener.
 */
package com.yg.xmxx;

import android.accounts.NetworkErrorException;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.cmsc.cmmusic.common.data.ChartInfo;
import com.cmsc.cmmusic.common.data.ChartListRsp;
import com.cmsc.cmmusic.common.data.Result;
import com.cmsc.cmmusic.init.InitCmmInterface;
import com.yg.xmxx.util.Common;
import com.yg.xmxx.util.CustomToast;
import com.yg.xmxx.util.MyGestureListener;
import com.yg.xmxx.util.SharedHandlerApp;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/******************************************************************************
 * The Online Chart Activity show all groups of web songs.
 *
 ******************************************************************************/
public class OnlineChartActivity extends Activity {
	private static String TAG = Constants.TAG+"/OnlineChartActivity";
	ProgressDialog dialog;
	ListView chartsListView; 
	GestureDetector mGestureDetector;
	private final String NAME = "name";
	List<String> chartsList = new ArrayList<String>();
	List<ChartInfo> chartInfoList = new ArrayList<ChartInfo>();
	Context mContext = null;
	/**
	 * Only page 1, with 30 charts per page, is ever requested.
	 */
	private int mPageNumber = 1;
	private int mNumberPerPage = 30;
	List<Map<String, String>> dataLists = new ArrayList<Map<String, String>>();

	/**
	 * Created during construction on the main thread, so messages posted by the worker are handled
	 * on the UI thread, where views may be touched.
	 */
	private UIHandler mUIHandler = new UIHandler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chart_list);
		// getParent returns the activity that hosts this one. It is null if this activity runs on
		// its own, and every dialog and adapter here uses it.
		mContext = this.getParent();
		chartsListView = (ListView) findViewById(R.id.listview);
		dialog = ProgressDialog.show(mContext, "数据加载中","请稍候……", true,  true);
		// getChartInfoThread is itself a Thread but is started here as the Runnable of another
		// thread. Its run method executes on that outer thread.
		new Thread(new getChartInfoThread()).start();
		mGestureDetector = new GestureDetector(this, new MyGestureListener(Constants.GestureFromOnline,mContext));
	}

	/******************************************************************************
	 * 初始化排行榜界面
	 ******************************************************************************/
	private void initChartListView() {
		ListAdapter adapter = new SimpleAdapter(mContext, dataLists,
				R.layout.text_row, new String[] { NAME },
				new int[] { R.id.text1 });

		chartsListView.setAdapter(adapter);
		// 设置列表项点击事件
		chartsListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Message m = new Message();
						m.what = Constants.MSG_ACTIVITY_CHART_SONG;
						// The position indexes chartInfoList directly, which works because
						// dataLists was built from it entry by entry.
						m.obj = chartInfoList.get(position).getChartCode();
						Handler handler = ((SharedHandlerApp) getApplication())
								.getHandler();
						handler.sendMessage(m);
					}
				});
		
		chartsListView.setOnTouchListener(new View.OnTouchListener() {  
            @Override  
            public boolean onTouch(View v, MotionEvent event) {  
            	mGestureDetector.onTouchEvent(event);  
                // Returning false passes the touch on, so the list still scrolls and handles
                // clicks after the gesture detector sees it.
                return false;  
            }  
        });  
	}

	class getChartInfoThread extends Thread {
		public void run() {
			// The looper is prepared on this worker thread before the request runs, and quit
			// before loop(), so the thread ends afterward.
			Looper.prepare();
			// No Runnable was given to this Thread, so super.run does nothing.
			super.run();
			try {
				// A non-null response with a success code posts MSG_getChartInfo, a non-null
				// response with another code posts MSG_fail, and a null response posts
				// MSG_RETURN_NULL_ERROR.
				ChartListRsp cmo = RingSongManager.getChartInfo(mContext, mPageNumber, mNumberPerPage);
				if(cmo != null){
					if (Constants.SUCCESS.equals(cmo.getResCode()))
					{
						mUIHandler.obtainMessage(Constants.MSG_getChartInfo, cmo).sendToTarget();	
					}else{
						mUIHandler.obtainMessage(Constants.MSG_fail, cmo).sendToTarget();
					}
				}else{
					mUIHandler.obtainMessage(Constants.MSG_RETURN_NULL_ERROR).sendToTarget();
				}
			} catch (NetworkErrorException e) {
				/* 显示网络连接错误*/
				mUIHandler.sendEmptyMessage(Constants.MSG_NETWORK_ERROR);
			} catch (SocketTimeoutException e) {
				mUIHandler.sendEmptyMessage(Constants.MSG_NETWORK_ERROR);
			}
			// The looper is quit before loop(), so loop returns at once and the thread ends.
			Looper.myLooper().quit();
			Looper.loop();
		}
	}

	private class UIHandler extends android.os.Handler {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The dialog is dismissed for every message before any case runs.
			dialog.dismiss();
			switch (msg.what) {
			case Constants.MSG_getChartInfo:
				ChartListRsp mChartListRsp = (ChartListRsp) msg.obj;				
				// Replaces the chart list. dataLists is then rebuilt from it, so names and codes
				// share indexes.
				chartInfoList = mChartListRsp.getChartInfos();
				dataLists = new ArrayList<Map<String, String>>();
				for (int i = 0; i < chartInfoList.size(); i++) {					
					Map<String, String> map = new HashMap<String, String>();
					map.put(NAME, chartInfoList.get(i).getChartName().toString());
					dataLists.add(map);
				}
				initChartListView();
				break;		
			case Constants.MSG_RETURN_NULL_ERROR:
				Log.i(Constants.TAG, "return null");
				CustomToast.showToast(mContext, "无返回数据！", 1000);
				// The list is still bound, using whatever data the fields hold, which is empty if
				// no earlier load succeeded.
				initChartListView();
				break;
			case Constants.MSG_fail:
				// The response's message text is shown in an alert, then the list is bound.
				Result cmo = (Result) msg.obj;
				String resMsg = cmo.getResMsg();		
				Common.AlertDialog(mContext, resMsg);
				Log.i(TAG, msg.obj.toString());
				initChartListView();
				break;
			case Constants.MSG_NETWORK_TIMEOUT:
				CustomToast.showToast(mContext, "连接网络超时，请检查您的网络", 1000);
				break;
			case Constants.MSG_NETWORK_ERROR:
				dialog.dismiss();
				CustomToast.showToast(mContext, "网络连接失败，请检查您的网络", 1000);		
				initChartListView();
				break;
			default :
				dialog.dismiss();
				break;
			}
		}
	}

	/******************************************************************************
	 * The back key exits the app and closes this activity.
	 ******************************************************************************/
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back shuts down the library interface and closes this activity, and returning true
			// stops the default back handling.
			InitCmmInterface.exitApp();
			finish();
			ret = true;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}
}
