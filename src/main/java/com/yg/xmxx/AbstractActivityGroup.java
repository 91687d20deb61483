/*
 * Hosts one embedded activity at a time inside a container that a subclass supplies, switching it
 * when radio buttons change. onCreate calls initRadioBtns, where subclasses register buttons
 * through initRadioBtn so this group becomes their checked-change listener. The subclass's
 * onCheckedChanged then calls a setContainerView overload, which caches the LocalActivityManager
 * and container, clears the container and shows the started activity's window. onKeyDown lets the
 * shown activity handle keys before the group does.
 */
package com.yg.xmxx;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

public abstract class AbstractActivityGroup extends ActivityGroup implements CompoundButton.OnCheckedChangeListener {

	private ViewGroup container;
	private LocalActivityManager localActivityManager;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initRadioBtns();
	}

	/**
	 * Runs inside onCreate right after super.onCreate, so implementations must set the content
	 * view before calling initRadioBtn, or findViewById finds no button.
	 */
	protected abstract void initRadioBtns();
	protected abstract ViewGroup getContainer();

	protected void initRadioBtn(int id){
		RadioButton btn = (RadioButton)findViewById(id);
		btn.setOnCheckedChangeListener(this);
	}

    private Intent initIntent(Class<?> cls){
    	return new Intent(this,cls).
    	     addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }
	
    @SuppressWarnings("deprecation")
	protected void setContainerView(String activityName, Class<?> activityClassType){
    	// Both fields are filled on first use and kept, so getContainer is asked only once per
    	// instance.
    	if(localActivityManager==null){
    		localActivityManager = this.getLocalActivityManager();
    	}
    	if(container==null){
    		container = getContainer();
    	}

    	// Clearing first keeps only one decor view in the container; the previously shown embedded
    	// activity is not finished here.
    	container.removeAllViews();
    	
    	localActivityManager.startActivity(activityName, initIntent(activityClassType));
    	// getActivity looks up the same name just passed to startActivity, and that activity's
    	// decor view fills the container in both directions.
    	container.addView(localActivityManager.getActivity(activityName)
			.getWindow().getDecorView(),
			new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.FILL_PARENT));
    }
    
    @SuppressWarnings("deprecation")
	protected void setContainerView(String activityName, Intent intent){
    	if(localActivityManager==null){
    		localActivityManager = this.getLocalActivityManager();
    	}
    	if(container==null){
    		container = getContainer();
    	}

    	container.removeAllViews();
    	
    	localActivityManager.startActivity(activityName, intent);
    	container.addView(localActivityManager.getActivity(activityName)
			.getWindow().getDecorView(),
			new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.FILL_PARENT));
    }

    /**
     * Keys come to the group's window; the embedded activity on show gets them first, and the
     * group handles only those it does not take.
     */
    @SuppressWarnings("deprecation")
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// Null until the first setContainerView call; in that case only the group's own key
    	// handling runs.
    	Activity current = getLocalActivityManager().getCurrentActivity();
    	if (current != null && current.onKeyDown(keyCode, event)) {
    		return true;
    	}
    	return super.onKeyDown(keyCode, event);
    }
}
