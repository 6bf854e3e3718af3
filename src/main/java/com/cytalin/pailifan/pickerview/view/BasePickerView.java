/*
 * A bottom sheet that lives inside the activity's content frame instead of a separate window. Its
 * root layout is inflated once. show adds the root and slides the content in, and dismiss slides
 * the content out and removes the root after the animation's duration. Whether the sheet is
 * showing is judged only by whether the root currently has a parent.
 */
package com.cytalin.pailifan.pickerview.view;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.cytalin.pailifan.R;
import com.cytalin.pailifan.pickerview.utils.PickerViewAnimateUtil;

/**
 * 从页面内容底部滑入的选择面板，背后是变暗的背景
 */
public class BasePickerView {
	private final Context context;
	private final ViewGroup decorView;
	private final ViewGroup rootView;
	protected final ViewGroup contentContainer;
	private boolean dismissing;

	public BasePickerView(Context context) {
		this.context = context;
		// The context must be an Activity. Any other context makes this cast throw.
		decorView = (ViewGroup) ((Activity) context).getWindow().getDecorView()
				.findViewById(android.R.id.content);
		// Inflating with attachToRoot false keeps the content frame's layout parameters but leaves
		// the sheet detached until show.
		rootView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.layout_basepickerview,
				decorView, false);
		contentContainer = (ViewGroup) rootView.findViewById(R.id.content_container);
	}

	protected View findViewById(int id) {
		return contentContainer.findViewById(id);
	}

	public boolean isShowing() {
		return rootView.getParent() != null;
	}

	public void show() {
		if (isShowing()) {
			return;
		}
		decorView.addView(rootView);
		contentContainer.startAnimation(animation(true));
	}

	public void dismiss() {
		if (dismissing || !isShowing()) {
			return;
		}
		// The flag blocks repeated dismiss calls while the exit animation runs. Without it, the
		// removal would be scheduled several times.
		dismissing = true;
		Animation out = animation(false);
		contentContainer.startAnimation(out);
		// Removal waits for the animation's duration instead of using an animation listener.
		decorView.postDelayed(new Runnable() {
			@Override
			public void run() {
				decorView.removeView(rootView);
				dismissing = false;
			}
		}, out.getDuration());
	}

	public BasePickerView setCancelable(boolean cancelable) {
		// When cancelable, a touch down on the outer area dismisses the sheet. Passing false
		// clears the listener.
		rootView.findViewById(R.id.outmost_container).setOnTouchListener(cancelable ? new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent e) {
				if (e.getAction() == MotionEvent.ACTION_DOWN) {
					dismiss();
				}
				// Returning false leaves the touch unconsumed, so other handlers can still receive
				// it.
				return false;
			}
		} : null);
		return this;
	}

	private Animation animation(boolean in) {
		return AnimationUtils.loadAnimation(context,
				PickerViewAnimateUtil.getAnimationResource(Gravity.BOTTOM, in));
	}
}
