/*
 * Covers the entry screen CRBTBoxActivity: which screen it starts and whether it finishes. It also
 * covers how the SIM's IMSI decides between SDK initialisation and login, the alerts for a failed
 * login and for no network, and the wizard pictures that a fling moves through. setImsi changes
 * the subscriber id on the telephony shadow before the activity is built, since the entry screen
 * reads it during setup. Started activities are read with nextStarted in the order the screen
 * started them.
 */
package com.yg.xmxx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.widget.ViewFlipper;

import com.cmsc.cmmusic.init.InitCmmInterface;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The entry screen. */
public class StartTest extends AppTestBase {

	private static void setImsi(String imsi) {
		shadowOf((TelephonyManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.TELEPHONY_SERVICE)).setSubscriberId(imsi);
	}

	@Test
	public void launcherOpensTheMainTabsAndFinishes() {
		CRBTBoxActivity entry = Robolectric.buildActivity(CRBTBoxActivity.class).setup().get();
		// Without an IMSI set, the entry screen goes straight to the main tabs and finishes
		// itself.
		assertEquals(OnlineMusicTabActivity.class.getName(), nextStarted(entry));
		assertTrue(entry.isFinishing());
	}

	@Test
	public void chinaMobileSimInitialisesTheEnvironment() throws Exception {
		// An IMSI starting 46007 belongs to China Mobile.
		setImsi("460071234567890");
		Robolectric.buildActivity(CRBTBoxActivity.class).setup();
		// Initialisation reports back asynchronously, so the test waits for its toast and then
		// looks for the initSuccessAction broadcast.
		waitFor(() -> "初始化成功".equals(ShadowToast.getTextOfLatestToast()));
		boolean broadcast = false;
		for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			broadcast |= Constants.initSuccessAction.equals(intent.getAction());
		}
		assertTrue(broadcast);
	}

	@Test
	public void otherSimLogsInAndOpensTheTabs() {
		setImsi("460011234567890");
		CRBTBoxActivity entry = Robolectric.buildActivity(CRBTBoxActivity.class).setup().get();
		// The first started activity is skipped; the main tabs are expected as the second.
		nextStarted(entry);
		assertEquals(OnlineMusicTabActivity.class.getName(), nextStarted(entry));
	}

	@Test
	public void failedLoginShowsItsAlert() {
		setImsi("460011234567890");
		ActivityController<CRBTBoxActivity> entry = Robolectric.buildActivity(CRBTBoxActivity.class).create();
		// exitApp runs between create and start, so the login that start and resume trigger sees
		// the SDK state it leaves, and the failed login's alert follows.
		InitCmmInterface.exitApp();
		entry.start().resume();
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("登录失败!", shadowOf(alert).getTitle());
		assertEquals("SDK未初始化", shadowOf(alert).getMessage());
	}

	@Test
	public void noNetworkAsksToSetItUp() {
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		Robolectric.buildActivity(CRBTBoxActivity.class).setup();
		assertEquals("网络状态", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
	}

	@Test
	public void leftFlingShowsTheNextWizardPicture() {
		CRBTBoxActivity entry = Robolectric.buildActivity(CRBTBoxActivity.class).setup().get();
		long t = SystemClock.uptimeMillis();
		// Down at x=400, move to 300, up at 100 within 40 ms: a 300 px leftward fling, which
		// should move the flipper from child 0 to child 1.
		entry.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, 100, 0));
		entry.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 300, 100, 0));
		entry.onTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 100, 100, 0));
		assertEquals(1, ((ViewFlipper) entry.findViewById(R.id.viewflipper)).getDisplayedChild());
	}
}
