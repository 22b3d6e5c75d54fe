package com.fenvilix.lib.img;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * An ImageView that shows the image at a URL. The image is fetched off the main thread and set
 * on it; a failed load leaves the view empty.
 */
public class UrlImageView extends ImageView {

	private Handler mHandler = new Handler(Looper.getMainLooper());

	public UrlImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImageUrl(final String url) {
		new Thread(new Runnable() {
			public void run() {
				try {
					InputStream is = new URL(url).openStream();
					final Bitmap b = BitmapFactory.decodeStream(is);
					is.close();
					// A body that is no image decodes to null and leaves the view as it is.
					if (b != null) {
						mHandler.post(new Runnable() {
							public void run() {
								setImageBitmap(b);
							}
						});
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
}
