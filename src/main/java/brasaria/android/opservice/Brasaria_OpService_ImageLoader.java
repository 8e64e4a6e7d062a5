package brasaria.android.opservice;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import brasaria.android.pay.Brasaria_GetResId;
import brasaria.tools.android.logs.Logs;

// 客服回复图片异步加载
public class Brasaria_OpService_ImageLoader {
	private Context mContext;
	private Map<ImageView, String> mImageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	private LruCache<String, Bitmap> mCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};
	private ExecutorService mExecutor = Executors.newFixedThreadPool(3);
	private Handler mHandler = new Handler(Looper.getMainLooper());

	public Brasaria_OpService_ImageLoader(Context context) {
		mContext = context;
	}

	public void DisplayImage(final String url, final ImageView imageView, final int requiredSize) {
		mImageViews.put(imageView, url);
		final String key = url + "#" + requiredSize;
		Bitmap bitmap = mCache.get(key);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		int loading = Brasaria_GetResId.GetId(mContext, "brasaria_fb_loading", "drawable");
		if (loading != 0) {
			imageView.setImageResource(loading);
		}
		if (TextUtils.isEmpty(url)) {
			return;
		}
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bm = loadBitmap(url, requiredSize);
				if (bm == null) {
					return;
				}
				mCache.put(key, bm);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (url.equals(mImageViews.get(imageView))) {
							imageView.setImageBitmap(bm);
						}
					}
				});
			}
		});
	}

	private Bitmap loadBitmap(String url, int requiredSize) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(30 * 1000);
			conn.setReadTimeout(30 * 1000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			InputStream in = conn.getInputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				baos.write(buffer, 0, len);
			}
			in.close();
			byte[] data = baos.toByteArray();
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(data, 0, data.length, opts);
			if (opts.outWidth <= 0 || opts.outHeight <= 0) {
				return null;
			}
			int sample = 1;
			while (requiredSize > 0 && opts.outWidth / (sample * 2) >= requiredSize
					&& opts.outHeight / (sample * 2) >= requiredSize) {
				sample *= 2;
			}
			opts.inSampleSize = sample;
			opts.inJustDecodeBounds = false;
			return BitmapFactory.decodeByteArray(data, 0, data.length, opts);
		} catch (Exception e) {
			Logs.i("info", "ImageLoader loadBitmap url =" + url + " e =" + e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
