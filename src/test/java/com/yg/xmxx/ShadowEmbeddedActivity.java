package com.yg.xmxx;

import android.app.Activity;
import android.app.ActivityGroup;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/**
 * Host stand-in (Robolectric, not the app): an activity embedded by an ActivityGroup gets that
 * group from getParent(), and its finish() finishes the group, as on a phone.
 */
@Implements(Activity.class)
public class ShadowEmbeddedActivity extends ShadowActivity {
	@RealObject
	private Activity activity;

	@Implementation
	@Override
	protected Activity getParent() {
		Activity parent = super.getParent();
		// Falls back to the mParent field, which embedding through LocalActivityManager sets even
		// when Robolectric's own parent is null.
		return parent != null ? parent : (Activity) ReflectionHelpers.getField(activity, "mParent");
	}

	@Implementation
	@Override
	protected void finish() {
		// A child hands its finish to the group. The group has no parent, so its own finish takes
		// the plain path.
		Activity parent = getParent();
		if (parent != null) {
			parent.finishFromChild(activity);
		} else {
			super.finish();
		}
	}

	/** The group's shadow too, since these members are also called on the group. */
	@Implements(ActivityGroup.class)
	public static class Group extends ShadowEmbeddedActivity {
	}
}
