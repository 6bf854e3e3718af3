/*
 * SurfaceView that shows a camera preview. From construction on it drives the Camera it is given:
 * the preview starts when the surface appears, restarts when the surface changes, and the camera
 * is released when the surface is destroyed.
 */
package com.cytalin.pailifan.camerainterface;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/** 相机实时预览；surface 销毁时释放相机 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
	private Camera mCamera;

	public CameraPreview(Context context, Camera camera) {
		super(context);
		mCamera = camera;
		getHolder().addCallback(this);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			mCamera.setPreviewDisplay(holder);
			mCamera.startPreview();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		if (holder.getSurface() == null || mCamera == null) {
			return;
		}
		try {
			// The preview is stopped before the display is set again, then restarted on the
			// changed surface.
			mCamera.stopPreview();
			mCamera.setPreviewDisplay(holder);
			mCamera.startPreview();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (mCamera != null) {
			mCamera.stopPreview();
			mCamera.release();
			// Clearing the reference makes a later surfaceChanged skip the released camera.
			mCamera = null;
		}
	}
}
