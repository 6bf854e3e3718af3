/*
 * Shows a photo prompt screen. The take-ticket button forwards the extras this screen was launched
 * with to BrandTakeCameraActivity and closes this screen. On creation it stores "1" under "camera"
 * and hides the back button when the "ismiss" extra is true.
 */
package com.cytalin.pailifan.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.cytalin.pailifan.R;
import com.cytalin.pailifan.utils.ScreenManagers;
import com.cytalin.pailifan.utils.SpUtil;
import com.cytalin.pailifan.view.CustomTextView;

public class CameraTitleActivity extends Activity implements View.OnClickListener {
	private ImageButton retbtn;
	private ImageButton take_tiket;
	private ImageView ca_image;
	private Context mContext;
	Bundle bundle;
	SpUtil sp;
	private CustomTextView title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_camera_title);
		mContext = this;
		ScreenManagers.getScreenManager().addActivity(this);
		sp = new SpUtil(mContext);
		bundle = this.getIntent().getExtras();
		sp.putVal("camera", "1");
		retbtn = (ImageButton) findViewById(R.id.retbtn);
		// Defaults to false, so the back button is shown unless the caller sets ismiss.
		boolean ismiss = this.getIntent().getBooleanExtra("ismiss", false);
		retbtn.setVisibility(ismiss ? View.GONE : View.VISIBLE);
		title = (CustomTextView) findViewById(R.id.titles);
		sp.commit();

		// The title is made visible for any non-null "takephoto" value; without that extra its
		// visibility stays as laid out.
		if (bundle.getString("takephoto") != null) {
			if (bundle.getString("takephoto").equals("2")) {
				title.setVisibility(View.VISIBLE);
			} else {
				title.setVisibility(View.VISIBLE);

			}

		}

		take_tiket = (ImageButton) findViewById(R.id.take_ticket);
		ca_image = (ImageView) findViewById(R.id.ca_iamge);

		take_tiket.setOnClickListener(this);
		retbtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.retbtn:

			this.finish();

			break;
		case R.id.take_ticket:

			// The extras pass through unchanged, and finishing here means Back from the camera
			// screen skips this one.
			Intent in = new Intent(this, BrandTakeCameraActivity.class);
			in.putExtras(bundle);
			startActivity(in);
			this.finish();

			break;

		}

	}

}
