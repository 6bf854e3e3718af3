/*
 * Shows the activity_regist_set01 layout with one back control that calls the host LoginActivity's
 * goback.
 */
package com.cytalin.pailifan.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cytalin.pailifan.R;
import com.cytalin.pailifan.activity.LoginActivity;
import com.cytalin.pailifan.utils.SpUtil;
import com.cytalin.pailifan.view.CustomTextView;

public class LoginSucessFragment extends Fragment {
	private SpUtil cookie;

	private LoginActivity mLoginAndRegistActivity;

	private String phone;

	private String password;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_regist_set01, null);
		initView(view);
		return view;
	}

	private void initView(View view) {
		CustomTextView ib = (CustomTextView) view.findViewById(R.id.retbtn);
		ib.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The activity is looked up on each click, so the cast to LoginActivity happens
				// only when back is pressed.
				mLoginAndRegistActivity = (LoginActivity) LoginSucessFragment.this
						.getActivity();
				mLoginAndRegistActivity.goback();
			}
		});
	}
}
