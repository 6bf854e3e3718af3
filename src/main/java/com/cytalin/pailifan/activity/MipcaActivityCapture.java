/*
 * Scans barcodes from the camera preview, one frame at a time. requestFrame asks the camera for a
 * single preview frame, and onPreviewFrame passes its bytes to a background decode thread. The
 * decode result comes back to the main-thread handler, which either looks up the code or asks for
 * the next frame. The camera opens once the preview surface exists and closes in onPause. The
 * decode thread lives from onCreate to onDestroy.
 */
package com.cytalin.pailifan.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Toast;

import com.cytalin.pailifan.R;
import com.cytalin.pailifan.globalapplication.SuperMarketApplication;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.umeng.analytics.MobclickAgent;

/**
 * 扫一扫：相机预览帧交给 ZXing 在后台线程解码，解出条码后按手动输入页的方式查询
 */
public class MipcaActivityCapture extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	private SurfaceView surfaceView;
	/**
	 * Set by surfaceCreated and cleared by surfaceDestroyed. It decides whether onResume opens the
	 * camera at once or waits for the surface callback.
	 */
	private boolean hasSurface;
	private Camera camera;
	/**
	 * Copied from the camera in initCamera and sent with every frame as arg1 and arg2, so the
	 * decode thread knows the frame's layout.
	 */
	private int previewWidth, previewHeight;
	private HandlerThread decodeThread;
	private Handler decodeHandler;
	/**
	 * Used only on the decode thread, and reset after every decode attempt.
	 */
	private final MultiFormatReader reader = new MultiFormatReader();

	/**
	 * Created on the thread that builds the activity, so decode results are handled on the UI
	 * thread. Both failure and restart just request another frame, which keeps at most one frame
	 * in flight.
	 */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == R.id.decode_succeeded) {
				handleDecode((String) msg.obj);
			} else if (msg.what == R.id.decode_failed || msg.what == R.id.restart_preview) {
				requestFrame();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_capture);
		surfaceView = (SurfaceView) findViewById(R.id.preview_view);
		findViewById(R.id.capture_imageview_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// A dedicated looper means decode messages run one after another, off the UI thread.
		decodeThread = new HandlerThread("decode");
		decodeThread.start();
		decodeHandler = new Handler(decodeThread.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == R.id.decode) {
					String text = decode((byte[]) msg.obj, msg.arg1, msg.arg2);
					// On failure, text is null and only the message code matters.
					handler.obtainMessage(text != null ? R.id.decode_succeeded : R.id.decode_failed, text).sendToTarget();
				}
			}
		};
	}

	/** 手动输入 */
	public void handInput(View v) {
		startActivity(new Intent(this, HandInputActivity.class));
	}

	/** 解出一个条码：提示音，然后查询 */
	public void handleDecode(String code) {
		playBeep();
		HandInputActivity.processBarcode(this, code);
		// 查询失败时停留在本页，稍后继续扫描（成功时本页已关闭）
		handler.sendEmptyMessageDelayed(R.id.restart_preview, 3000);
	}

	private String decode(byte[] data, int width, int height) {
		// 竖屏时条码在预览帧中是竖着的，先转 90 度再试原图
		byte[] rotated = new byte[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				rotated[x * height + height - y - 1] = data[x + y * width];
			}
		}
		// The rotated buffer has its width and height swapped. Both sources take the full frame
		// with no crop, and the rotated one is tried first.
		LuminanceSource[] sources = { new PlanarYUVLuminanceSource(rotated, height, width, 0, 0, height, width, false),
				new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false) };
		for (LuminanceSource source : sources) {
			try {
				// The first source that decodes wins. The finally block still resets the reader
				// before the value is returned.
				return reader.decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
			} catch (ReaderException e) {
			} finally {
				// A ReaderException only means this orientation held no readable code, so the loop
				// moves on to the next source.
				reader.reset();
			}
		}
		return null;
	}

	private void playBeep() {
		try {
			// create returns null when the player cannot be prepared, so the beep is simply
			// skipped. Each beep gets its own player, which releases itself when playback
			// completes.
			MediaPlayer player = MediaPlayer.create(this, R.raw.beep);
			if (player != null) {
				player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						mp.release();
					}
				});
				player.start();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initCamera(SurfaceHolder holder) {
		try {
			// Camera.open() returns null when the device has no back-facing camera.
			camera = Camera.open();
			if (camera == null) {
				return;
			}
			// Rotating the display only affects what is shown on screen. Preview frames stay in
			// sensor orientation, which is why decode tries a rotated copy.
			camera.setDisplayOrientation(90);
			Camera.Parameters parameters = camera.getParameters();
			if (parameters.getSupportedFocusModes() != null
					&& parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
				parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
				camera.setParameters(parameters);
			}
			// The preview size is read after any parameter change, so the dimensions match the
			// frames that will arrive.
			Camera.Size size = camera.getParameters().getPreviewSize();
			previewWidth = size.width;
			previewHeight = size.height;
			camera.setPreviewDisplay(holder);
			camera.startPreview();
			// Starts the frame, decode and result loop. Each later frame is requested by the
			// handler.
			requestFrame();
		} catch (Exception e) {
			e.printStackTrace();
			closeCamera();
			// Any failure while setting up the camera releases it and tells the user that the
			// camera could not be opened.
			Toast.makeText(this, "无法打开相机", Toast.LENGTH_SHORT).show();
		}
	}

	private void requestFrame() {
		if (camera != null) {
			// A one-shot callback delivers a single frame. Frames therefore never queue up while a
			// decode is still running.
			camera.setOneShotPreviewCallback(this);
		}
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera cam) {
		// A frame shorter than the luminance plane, for example fewer than 640*480 bytes for a
		// 640x480 preview, is treated as a failed decode and another frame is requested.
		if (data != null && data.length >= previewWidth * previewHeight) {
			decodeHandler.obtainMessage(R.id.decode, previewWidth, previewHeight, data).sendToTarget();
		} else {
			handler.sendEmptyMessage(R.id.decode_failed);
		}
	}

	private void closeCamera() {
		if (camera != null) {
			// Clearing the callback before release stops frames from arriving for a camera that is
			// being closed.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart("扫一扫");
		SurfaceHolder holder = surfaceView.getHolder();
		// When the surface survived the pause, the camera can be reopened at once. Otherwise
		// surfaceCreated opens it.
		if (hasSurface) {
			initCamera(holder);
		} else {
			holder.addCallback(this);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd("扫一扫");
		// Drops pending decode results and the delayed restart before the camera closes.
		handler.removeCallbacksAndMessages(null);
		closeCamera();
		// The callback added in onResume is removed only while no surface has been created, so the
		// next resume does not register it a second time.
		if (!hasSurface) {
			surfaceView.getHolder().removeCallback(this);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Pending requests made for this activity are cancelled once it is no longer visible.
		SuperMarketApplication.getInstance().cancelPendingRequests(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the decode looper. A decode already running still finishes first.
		decodeThread.quit();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The guard stops a repeated surfaceCreated from opening the camera twice.
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}
}
