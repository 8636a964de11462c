/*
 * Process-wide singleton that draws the activity's window into a bitmap on the calling thread. An
 * AsyncTask blurs that bitmap off the main thread, stores it in blurredBackground on the main
 * thread and then notifies the listener. blurredBackground is set only when onBlurComplete fires.
 */
package com.dm.paybox.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.view.View;

public class BlurBehind {

	private static final int SCALE = 8;
	private static BlurBehind instance;
	Bitmap blurredBackground;

	public static BlurBehind getInstance() {
		if (instance == null) {
			instance = new BlurBehind();
		}
		return instance;
	}

	public void execute(Activity activity, final OnBlurCompleteListener listener) {
		View view = activity.getWindow().getDecorView();
		// Math.max keeps each side at least SCALE, so a 0×0 view still gives an 8×8 bitmap, and
		// dividing by SCALE leaves at least 1 pixel.
		final Bitmap screen = Bitmap.createBitmap(Math.max(SCALE, view.getWidth()),
				Math.max(SCALE, view.getHeight()), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(screen));
		new AsyncTask<Void, Void, Bitmap>() {

			@Override
			protected Bitmap doInBackground(Void... params) {
				// shrink and enlarge again with filtering: each pixel becomes the mean of its block
				Bitmap small = Bitmap.createScaledBitmap(screen, screen.getWidth() / SCALE,
						screen.getHeight() / SCALE, true);
				return Bitmap.createScaledBitmap(small, screen.getWidth(), screen.getHeight(), true);
			}

			@Override
			protected void onPostExecute(Bitmap result) {
				blurredBackground = result;
				listener.onBlurComplete();
			}
		}.execute();
	}
}
