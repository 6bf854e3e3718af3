/*
 * Handles the temporary files used when taking and cropping an avatar photo. A lazily created
 * singleton remembers the last camera output path. Static helpers prepare the output file, read
 * the EXIF rotation, and write a reduced, upright JPEG copy of a photo. Every path is built by
 * joining uphandpath with a file name.
 */
package com.cytalin.pailifan.camerainterface;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Environment;

import com.cytalin.pailifan.utils.AppTools;

import java.io.File;
import java.io.FileOutputStream;

/** 头像拍照和裁剪的临时文件 */
public class CameraPhoto {
	/**
	 * Evaluated once when the class loads. It ends with "/" so that file names can be appended
	 * directly.
	 */
	public static String uphandpath = Environment.getExternalStorageDirectory().getPath() + "/supermarket_photo/temp/";
	public static File pngFile;
	private static CameraPhoto instance;
	private String cameraPath;

	/**
	 * Synchronized so that concurrent first calls cannot create two instances.
	 */
	public static synchronized CameraPhoto getCameraPhoto() {
		if (instance == null) {
			instance = new CameraPhoto();
		}
		return instance;
	}

	public void setCameraPath(String path) {
		cameraPath = path;
	}

	public String getCameraPath() {
		return cameraPath;
	}

	/** 准备拍照输出文件；存储不可用时 pngFile 为 null */
	public static void CreateImageFile() {
		pngFile = null;
		if (AppTools.getSDPath().length() == 0) {
			return;
		}
		File dir = new File(uphandpath);
		// Uses an existing folder or creates it. If mkdirs fails, pngFile stays null, just as when
		// no storage is available.
		if (dir.isDirectory() || dir.mkdirs()) {
			pngFile = new File(dir, "temp.png");
		}
	}

	public static int readPictureDegree(String path) {
		try {
			// Any orientation other than the three pure rotations, including flips, and any
			// unreadable file all give 0.
			int o = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			if (o == ExifInterface.ORIENTATION_ROTATE_90) {
				return 90;
			} else if (o == ExifInterface.ORIENTATION_ROTATE_180) {
				return 180;
			} else if (o == ExifInterface.ORIENTATION_ROTATE_270) {
				return 270;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	/** 把 uphandpath+srcName 缩小到至多 720x1080，转正，存为 uphandpath+destName */
	public static void compressPhoto(Context context, String destName, String srcName) {
		String src = uphandpath + srcName;
		// Sampling runs before rotation, so the 720 and 1080 bounds are checked against the
		// stored, unrotated width and height. A null result means the file could not be decoded,
		// and nothing is written.
		Bitmap bitmap = BitmapCompressor.decodeSampledBitmapFromFile(src, 720, 1080);
		if (bitmap == null) {
			return;
		}
		int degree = readPictureDegree(src);
		if (degree != 0) {
			bitmap = rotaingImageView(degree, bitmap);
		}
		try {
			FileOutputStream out = new FileOutputStream(uphandpath + destName);
			// Writes JPEG data at quality 80 whatever the extension of destName, replacing any
			// existing file.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static Bitmap rotaingImageView(int degree, Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		// Filtering smooths the rotated pixels. The source bitmap is not recycled here.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}
}
