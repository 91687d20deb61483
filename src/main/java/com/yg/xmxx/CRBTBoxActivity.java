/*
 * Launch screen that sets up the music SDK and, depending on network and SIM, either initialises
 * the environment on a worker thread or logs in by SMS before opening OnlineMusicTabActivity.
 * onCreate initialises the SDK, logs the signing info and calls startMainTabActivity, which opens
 * the tab activity and finishes this one. onResume branches on network availability. The worker
 * thread reports back only through UIHandler messages, which show toasts and broadcast
 * initSuccessAction. A ViewFlipper wizard is stepped by flings and touches through mWizardStatus,
 * and onPause applies any transition pair stored in mAnimCommon.
 */
package com.yg.xmxx;

import android.accounts.NetworkErrorException;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ViewFlipper;

import com.cmsc.cmmusic.common.CMMusicCallback;
import com.cmsc.cmmusic.common.UserManagerInterface;
import com.cmsc.cmmusic.common.data.Result;
import com.cmsc.cmmusic.init.InitCmmInterface;
import com.yg.xmxx.util.Common;
import com.yg.xmxx.util.CustomToast;
import com.yg.xmxx.util.GetPublicKey;
import com.yg.xmxx.util.NetworkManager;

import java.net.SocketTimeoutException;
import java.util.Hashtable;

public class CRBTBoxActivity extends Activity implements GestureDetector.OnGestureListener {

	String TAG = Constants.TAG + "/CRBTBoxActivity";
	
	Context mContext = this;
	/**
	 * Created during field initialisation on the thread that constructs the activity, so it is
	 * bound to the main looper and handleMessage can touch the UI even when messages come from the
	 * worker thread.
	 */
	private UIHandler mUIHandler = new UIHandler();

	AnimCommon mAnimCommon = new AnimCommon();
	
	private GestureDetector gestureDetector;
	
	private int image[] = { 
			R.drawable.wizard1,
			R.drawable.wizard2,
			R.drawable.wizard11,
			R.drawable.wizard3,
			R.drawable.wizard_logo
			};
	
	/**
	 * Holds one pending pair of transition animation resources; zero in either field means no
	 * override.
	 */
	public class AnimCommon
	{
		public int in;
		public int out;
		
		public AnimCommon()
		{
			in = 0;
			out = 0;
		}
		
		public void set(int anim_in, int anim_out)
		{
			in = anim_in;
			out = anim_out;
		}
		
		public void clear()
		{
			in = 0;
			out = 0;
		}
	}
	
	private ViewFlipper viewFlipper=null;
	
	/**
	 * Wizard step: 0 at start, 1 after a left fling, 2 after a right fling, 3 after the next
	 * touch, 4 after a downward fling; a touch at 4 opens the tab activity.
	 */
	private int mWizardStatus = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_crbtbox);
		viewFlipper = (ViewFlipper) findViewById(R.id.viewflipper);
		gestureDetector = new GestureDetector(this, this);
		InitCmmInterface.initSDK(this);
		Log.i(TAG, GetPublicKey.getSignInfo(this));
		 startMainTabActivity();
	}

	public class UIHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case Constants.MSG_NETWORK_ERROR:
				CustomToast.showToast(mContext, "连接网络失败，请检查您的网络", 1000);
				break;
			case Constants.MSG_NETWORK_TIMEOUT:
				CustomToast.showToast(mContext, "连接网络超时，请检查您的网络", 1000);
				break;
			case Constants.MSG_initCmmEnv:
				@SuppressWarnings("unchecked")
				Hashtable<String, String> ht = (Hashtable<String, String>) msg.obj;
				String code = ht.get("code");
				String desc = ht.get("desc");
				if (code.equals("0")) {
					Intent intent = new Intent();
					intent.setAction(Constants.initSuccessAction);
					mContext.sendBroadcast(intent);
				}
				CustomToast.showToast(mContext, desc, 1000);
				break;
			case Constants.MSG_RETURN_NULL_ERROR:
				Log.i(Constants.TAG, "return null");
				CustomToast.showToast(mContext, "无返回数据！", 1000);
				break;
			default:
				break;
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.i(TAG, "onResume");
		// Without a network, a dialog offers to open settings, and its cancel button still runs
		// initStart; returning from settings resumes this activity, so the check runs again.
		if (NetworkManager.isNetworkAvailable(this)) {
			logoStart();
		} else {
			setNetwork();
		}
	}

	@Override
	protected void onPause() {
		System.out.println("pause");
		// Both resources must be non-zero; clearing afterwards makes the override apply to a
		// single pause only.
		if(mAnimCommon.in != 0 && mAnimCommon.out != 0)
		{
			super.overridePendingTransition(mAnimCommon.in, mAnimCommon.out);
			mAnimCommon.clear();
		}
		super.onPause();
	}

	private void logoStart() {
		TelephonyManager telManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		String imsi = telManager.getSubscriberId();
		// The worker-thread init runs only for a non-null IMSI starting with one of the three
		// listed prefixes; a missing IMSI or any other prefix goes to SMS authentication login
		// instead.
		if (imsi != null
				&& (imsi == null || imsi.startsWith("46000") || imsi.startsWith("46002") || imsi.startsWith("46007"))) {
			initStart();
		} else {
			UserManagerInterface.smsAuthLogin(this, new smsAuthLoginCallback());
		}
	}

	private class smsAuthLoginCallback implements CMMusicCallback<Result> {
		@Override
		public void operationResult(Result result) {
			if (result != null) {
				// A result code equal to Constants.SUCCESS opens the tab activity; any other code,
				// or a null result, shows a failure alert and stays on this screen.
				if (Constants.SUCCESS.equals(result.getResCode())) {
					startMainTabActivity();
				} else {
					Common.AlertDialog(CRBTBoxActivity.this, result.getResMsg(), "登录失败!");
				}
			} else {
				Common.AlertDialog(CRBTBoxActivity.this, "登录失败!");
			}
			Log.d(TAG, "ret is " + result);
		}
	}

	private void initStart() {
		// initCmmEnvThread serves only as the Runnable of a new Thread, so its run method executes
		// on that new thread.
		new Thread(new initCmmEnvThread()).start();
	}

	class initCmmEnvThread extends Thread {

		@Override
		public void run() {
			// A Looper is prepared because the SDK call may create handlers on this thread; it is
			// quit before Looper.loop() below, so the loop returns and this thread ends.
			Looper.prepare();
			super.run();
			try {
				// Blocking network call; each of these outcomes (a table, null, or one of the two
				// caught network exceptions) becomes one message to mUIHandler.
				Hashtable<String, String> b = RingSongManager.initCmmEnv(CRBTBoxActivity.this);
				if (b != null) {
					Message m = new Message();
					m.what = Constants.MSG_initCmmEnv;
					m.obj = b;
					mUIHandler.sendMessage(m);
				} else {
					mUIHandler.obtainMessage(Constants.MSG_RETURN_NULL_ERROR).sendToTarget();
				}
			} catch (NetworkErrorException e) {
				mUIHandler.sendEmptyMessage(Constants.MSG_NETWORK_ERROR);
			} catch (SocketTimeoutException e) {
				mUIHandler.sendEmptyMessage(Constants.MSG_NETWORK_TIMEOUT);
			}
			Looper.myLooper().quit();
			Looper.loop();
		}

	}

	private void startMainTabActivity() {
		Intent intent = new Intent();
		intent.setClass(CRBTBoxActivity.this, OnlineMusicTabActivity.class);
		startActivity(intent);
		finish();
	}

	private void setNetwork() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setTitle("网络状态");
		builder.setMessage("当前网络不可用，是否设置网络？");
		builder.setPositiveButton("设置", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent;
				// API levels above 13 open the general settings screen; older ones open the
				// wireless settings screen.
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2) {
					intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
				} else {
					intent = new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS);
				}
				CRBTBoxActivity.this.startActivityForResult(intent, 0);
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				initStart();
			}
		});
		builder.create();
		builder.show();
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
	
		boolean result = false;
		// Example: e1 at x=300 and e2 at x=240 gives 60 > FLING_MIN_DISTANCE of 50, so with
		// |velocityX| above 20 this is a left fling. Because the left test comes first, a diagonal
		// fling that also qualifies as downward is handled as left.
		if (e1.getX() - e2.getX() > Constants.FLING_MIN_DISTANCE
				&& Math.abs(velocityX) > Constants.FLING_MIN_VELOCITY) 
		{
			Log.d(TAG, "向左手势");	
			if(mWizardStatus == 0) 
			{
				Animation rInAnim = AnimationUtils.loadAnimation(this, R.anim.in_from_right);
				Animation rOutAnim = AnimationUtils.loadAnimation(this, R.anim.out_to_left);
				viewFlipper.setInAnimation(rInAnim);
				viewFlipper.setOutAnimation(rOutAnim);
				viewFlipper.showNext();		
				mWizardStatus = 1;
			}
		} 
		else if (e2.getX() - e1.getX() > Constants.FLING_MIN_DISTANCE
				&& Math.abs(velocityX) > Constants.FLING_MIN_VELOCITY) 
		{
			Log.d(TAG, "向右手势");
			if(mWizardStatus == 1) 
			{
				Animation rInAnim = AnimationUtils.loadAnimation(this, R.anim.in_from_left);
				Animation rOutAnim = AnimationUtils.loadAnimation(this, R.anim.out_to_right);
				viewFlipper.setInAnimation(rInAnim);
				viewFlipper.setOutAnimation(rOutAnim);
				viewFlipper.showNext();		
				mWizardStatus = 2;
			}
			// Only the rightward branch reports the fling as consumed, and it does so at every
			// wizard step.
			result = true;
		}
		else if (e2.getY() - e1.getY() > Constants.FLING_MIN_DISTANCE && Math.abs(velocityY) > Constants.FLING_MIN_VELOCITY) {
			Log.d(TAG, "向下手势");
			if(mWizardStatus == 3) 
			{
				Animation rInAnim = AnimationUtils.loadAnimation(this, R.anim.in_from_up);
				Animation rOutAnim = AnimationUtils.loadAnimation(this, R.anim.out_to_down);
				viewFlipper.setInAnimation(rInAnim);
				viewFlipper.setOutAnimation(rOutAnim);
				viewFlipper.showNext();		
				mWizardStatus = 4;
			}
		}
		return result;
	}

	@Override
	public void onLongPress(MotionEvent e) {}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches step the wizard at steps 2 and 4; flings go on to the gesture detector.
		if(mWizardStatus == 2) 
		{
			Animation rInAnim = AnimationUtils.loadAnimation(this, R.anim.in_from_down);
			Animation rOutAnim = AnimationUtils.loadAnimation(this, R.anim.out_to_up);
			viewFlipper.setInAnimation(rInAnim);
			viewFlipper.setOutAnimation(rOutAnim);
			viewFlipper.showNext();		
			mWizardStatus = 3;
		}
		else if(mWizardStatus == 4)
		{
			startMainTabActivity();
		}
		// The step check above runs before the detector sees the event. A right fling sets step 2
		// while the detector handles ACTION_UP, so the next ACTION_DOWN moves the wizard to step
		// 3.
		return gestureDetector.onTouchEvent(event);
	}
	
	
}
