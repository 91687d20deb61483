/*
 * Turns fling gestures into screen navigation. The constructor records which screen is listening
 * and its Context, and onFling compares the two touch points to pick a direction. A left fling on
 * the online screen opens the local music screen, and a right fling on the local screen opens the
 * online screen. A downward fling on the player screen closes it.
 */
package com.yg.xmxx.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.MotionEvent;

import com.yg.xmxx.Constants;
import com.yg.xmxx.LocalMusicTabActivity;
import com.yg.xmxx.OnlineMusicTabActivity;
import com.yg.xmxx.R;

public class MyGestureListener extends SimpleOnGestureListener {

	private static String TAG = Constants.TAG + "/MyGestureListener";
	// 要处理手势的界面
	private int mFromWhere = 0;
	/**
	 * Starts activities and, once cast to Activity, sets transitions and finishes, so it must be
	 * an Activity.
	 */
	private Context mContext = null;
	private Activity mActivity;
	
	public MyGestureListener(int fromWhere, Context context) {
		super();
		mFromWhere = fromWhere;
		mContext = context;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {

		// Stays false unless a handled case fires, so other flings are reported as not consumed.
		boolean bFling = false;
		if (null != e1 && null != e2) {
			float scrollX_abs = Math.abs(e1.getX() - e2.getX());
			float scrollY_abs = Math.abs(e1.getY() - e2.getY());

			// Horizontal wins only when the x distance is strictly larger; equal distances go to
			// the vertical branch.
			if (scrollX_abs > scrollY_abs) {
				// Leftward move longer than FLING_MIN_DISTANCE at more than FLING_MIN_VELOCITY;
				// screens not listed in the switch ignore it.
				if ((e1.getX() - e2.getX()) > Constants.FLING_MIN_DISTANCE && Math.abs(velocityX) > Constants.FLING_MIN_VELOCITY) {
					Log.d(TAG, "向左手势");
					
                    switch (mFromWhere) {
                    case Constants.GestureFromOnline:
    					// 创建启动另一个Activity的Intent
    					Intent intent1 = new Intent();
    					intent1.setClass(mContext, LocalMusicTabActivity.class);
    					// 防止启动同一个Activity多次
    					intent1.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
    					mContext.startActivity(intent1);
                        mActivity = (Activity)mContext;
                        mActivity.overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
                        bFling = true;
                        break;
                    }
				} else if (e2.getX() - e1.getX() > Constants.FLING_MIN_DISTANCE && Math.abs(velocityX) > Constants.FLING_MIN_VELOCITY) {
					Log.d(TAG, "向右手势");
					
                    switch (mFromWhere) {
                    case Constants.GestureFromLocal:
     					// 创建启动另一个Activity的Intent
    					Intent intent2 = new Intent();
    					intent2.setClass(mContext, OnlineMusicTabActivity.class);
    					// 防止启动同一个Activity多次
    					intent2.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
    					mContext.startActivity(intent2);
                         mActivity = (Activity)mContext;
                         mActivity.overridePendingTransition(R.anim.in_from_left,R.anim.out_to_right);
                         bFling = true;
                        break;
                    }
				}
			} else {
				// Only downward flings are handled here; an upward fling, or one from any screen
				// but the player, returns false.
				if ((e2.getY() - e1.getY()) > Constants.FLING_MIN_DISTANCE && Math.abs(velocityY) > Constants.FLING_MIN_VELOCITY) {
					Log.d(TAG, "向下手势");

                    switch (mFromWhere) {
                    case Constants.GestureFromMusicPlayer:
                        mActivity = (Activity)mContext;
                        mActivity.finish();
                        // Runs right after finish() so that the closing screen uses the slide-down
                        // animation.
                        mActivity.overridePendingTransition(R.anim.in_from_up,R.anim.out_to_down);
                        bFling = true;
                        break;
                    }
				}
			}
		}
		return bFling;
	}
}
