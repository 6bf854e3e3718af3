/* Stand-in for the SlidingMenu library's SlidingFragmentActivity (small working replacement): hosts a SlidingMenu with the content and behind views. */
package com.jeremyfeinstein.slidingmenu.lib.app;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public class SlidingFragmentActivity extends FragmentActivity {
	private SlidingMenu slidingMenu;
	private View behind;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		slidingMenu = new SlidingMenu(this);
	}

	@Override
	public void setContentView(int layoutResID) {
		View v = getLayoutInflater().inflate(layoutResID, slidingMenu, false);
		slidingMenu.setContent(v, v.getLayoutParams());
		super.setContentView(slidingMenu, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void setBehindContentView(int layoutResID) {
		behind = getLayoutInflater().inflate(layoutResID, slidingMenu, false);
		slidingMenu.setMenu(behind);
	}

	public SlidingMenu getSlidingMenu() {
		return slidingMenu;
	}

	/** Also finds views of the behind view before it is in the window (fragment transactions run in onStart). */
	@Override
	public <T extends View> T findViewById(int id) {
		T v = super.findViewById(id);
		return v != null || behind == null ? v : behind.<T>findViewById(id);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && slidingMenu.isMenuShowing()) {
			slidingMenu.showContent();
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}
}
