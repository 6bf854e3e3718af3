/*
 * Decodes an image file at a reduced power-of-two sample size. The size is chosen from the file's
 * bounds before the real decode.
 */
package com.cytalin.pailifan.camerainterface;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapCompressor {

	public static Bitmap decodeSampledBitmapFromFile(String path, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		// The sample doubles while halving once more still covers both requested sizes. For a
		// 3000x4000 file and 720x1080, sample 2 gives 1500x2000, and sample 4 would give 1000,
		// which is less than 1080, so the result stays 1500x2000.
		while (options.outWidth / (sample * 2) >= reqWidth && options.outHeight / (sample * 2) >= reqHeight) {
			sample *= 2;
		}
		options.inSampleSize = sample;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}
}
