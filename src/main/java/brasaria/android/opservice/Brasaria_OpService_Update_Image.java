package brasaria.android.opservice;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import brasaria.android.callback.Brasaria_OpServiceCallBack;
import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.view.Brasaria_Toast;
import brasaria.tools.android.logs.Logs;

// 客服上传截图管理(最多2张)
public class Brasaria_OpService_Update_Image {
	private static final int REQUEST_PICK_IMAGE = 0x0B17;
	private static final int MAX_IMAGE = 2;
	private static final String IMAGE_DIR = "brasaria_opservice";
	private static final long STALE_TIME = 24 * 60 * 60 * 1000L;

	private static Brasaria_OpService_Update_Image mInstance;
	private List<String> mImgNames = new ArrayList<String>();
	private Brasaria_OpServiceCallBack mCallBack;

	private Brasaria_OpService_Update_Image() {
	}

	public static synchronized Brasaria_OpService_Update_Image getInstance() {
		if (mInstance == null) {
			mInstance = new Brasaria_OpService_Update_Image();
		}
		return mInstance;
	}

	public void updateGameImage(Brasaria_OpServiceCallBack cb) {
		if (cb == null) {
			return;
		}
		if (mImgNames.size() >= MAX_IMAGE) {
			cb.Brasaria_Fail(getResult(null));
			return;
		}
		Activity activity = Brasaria_OpService_Activity.mOpService_Activity;
		if (activity == null) {
			cb.Brasaria_Fail(null);
			return;
		}
		deleteStaleImages(activity);
		mCallBack = cb;
		try {
			activity.startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
					.addCategory(Intent.CATEGORY_OPENABLE), REQUEST_PICK_IMAGE);
		} catch (ActivityNotFoundException e) {
			Logs.i("info", "updateGameImage e =" + e);
			mCallBack = null;
			showError(activity);
			cb.Brasaria_Fail(null);
		}
	}

	public void serviceActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != REQUEST_PICK_IMAGE) {
			return;
		}
		Brasaria_OpServiceCallBack cb = mCallBack;
		mCallBack = null;
		if (cb == null) {
			return;
		}
		Activity activity = Brasaria_OpService_Activity.mOpService_Activity;
		if (resultCode != Activity.RESULT_OK || data == null || data.getData() == null || activity == null) {
			cb.Brasaria_Fail(null);
			return;
		}
		if (mImgNames.size() >= MAX_IMAGE) {
			cb.Brasaria_Fail(getResult(null));
			return;
		}
		Uri uri = data.getData();
		File file = null;
		try {
			ContentResolver resolver = activity.getContentResolver();
			File dir = new File(activity.getCacheDir(), IMAGE_DIR);
			dir.mkdirs();
			file = new File(dir, "pick_" + System.currentTimeMillis() + "." + getExtension(resolver.getType(uri)));
			try (InputStream in = resolver.openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
				byte[] buffer = new byte[4096];
				int len;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}
			}
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(file.getPath(), opts);
			if (opts.outWidth <= 0) {
				throw new IOException("not an image: " + uri);
			}
		} catch (Exception e) {
			Logs.i("info", "serviceActivityResult e =" + e);
			if (file != null) {
				file.delete();
			}
			showError(activity);
			cb.Brasaria_Fail(null);
			return;
		}
		mImgNames.add(file.getPath());
		cb.Brasaria_Success(getResult(file.getPath()));
	}

	public int getUpdateImageCount() {
		return mImgNames.size();
	}

	public void delUpdateImgName(int index) {
		if (index >= 0 && index < mImgNames.size()) {
			mImgNames.remove(index);
		}
	}

	public List<String> getUpateImgName() {
		return new ArrayList<String>(mImgNames);
	}

	public void clearImageData() {
		mImgNames = new ArrayList<String>();
		mCallBack = null;
	}

	public void displayLargeImage(ImageView iv, int index, int size) {
		if (iv == null || index < 0 || index >= mImgNames.size()) {
			return;
		}
		String path = mImgNames.get(index);
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		if (opts.outWidth <= 0 || opts.outHeight <= 0) {
			return;
		}
		int sample = 1;
		while (size > 0 && opts.outWidth / (sample * 2) >= size && opts.outHeight / (sample * 2) >= size) {
			sample *= 2;
		}
		opts.inSampleSize = sample;
		opts.inJustDecodeBounds = false;
		Bitmap bm = BitmapFactory.decodeFile(path, opts);
		if (bm != null) {
			iv.setImageBitmap(bm);
		}
	}

	private JSONObject getResult(String path) {
		JSONObject json = new JSONObject();
		try {
			if (path != null) {
				json.put("path", path);
			}
			json.put("count", mImgNames.size());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	private String getExtension(String mimeType) {
		if ("image/png".equals(mimeType)) {
			return "png";
		} else if ("image/gif".equals(mimeType)) {
			return "gif";
		} else if ("image/webp".equals(mimeType)) {
			return "webp";
		}
		return "jpg";
	}

	// 删除一天前复制的截图(不在当前选择中)
	private void deleteStaleImages(Context context) {
		File[] files = new File(context.getCacheDir(), IMAGE_DIR).listFiles();
		if (files == null) {
			return;
		}
		long limit = System.currentTimeMillis() - STALE_TIME;
		for (File f : files) {
			if (f.lastModified() < limit && !mImgNames.contains(f.getPath())) {
				f.delete();
			}
		}
	}

	private void showError(Context context) {
		Brasaria_Toast.makeText(context, Brasaria_GetResId.GetString(context, "brasaria_tip_service_upimage_error"),
				Toast.LENGTH_SHORT);
	}
}
