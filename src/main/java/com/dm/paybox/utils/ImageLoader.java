/*
 * Loads images by URL into ImageViews. A memory-cache hit is set at once on the calling thread. A
 * miss is downloaded and decoded on one of three pool threads, cached, and then set through a
 * main-looper Handler. A download that fails or doesn't decode leaves the view unchanged and isn't
 * cached, so a later call tries again.
 */
package com.dm.paybox.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageLoader {

	/**
	 * Keyed by URL string; nothing in this class removes entries.
	 */
	Map<String, Bitmap> memoryCache = Collections.synchronizedMap(new HashMap<String, Bitmap>());
	ExecutorService executorService = Executors.newFixedThreadPool(3);
	Handler handler = new Handler(Looper.getMainLooper());

	public ImageLoader(Context context) {
	}

	public void DisplayImage(final String url, final ImageView imageView) {
		Bitmap bitmap = memoryCache.get(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		executorService.execute(new Runnable() {

			@Override
			public void run() {
				try {
					InputStream is = new URL(url).openStream();
					final Bitmap bmp = BitmapFactory.decodeStream(is);
					is.close();
					if (bmp == null) {
						return;
					}
					memoryCache.put(url, bmp);
					handler.post(new Runnable() {

						@Override
						public void run() {
							imageView.setImageBitmap(bmp);
						}
					});
				} catch (Exception e) {
					Log.i("APPSADDA", "Image not loaded: " + url);
				}
			}
		});
	}
}
