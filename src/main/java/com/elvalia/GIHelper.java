/*
 * Sends log strings as JSON POST bodies with HTTP Basic authentication on AsyncTask threads, and
 * keeps unsent ones as lines in a single file in the activity's cache directory. When online, log
 * posts a message right away; when offline, it appends the message to the file. onGIStart, on
 * login and when online, loads every cached line into messageToSend, deletes the file and starts
 * one send task per line. A send that ends with code -1 or a 5xx code writes its message back to
 * the file. When offline, onGIStart only trims the file.
 */
package com.elvalia;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class GIHelper {
	private class SendLogTask extends AsyncTask<String, Void, Integer> {

		protected Integer doInBackground(String... logs) {
			// Stays -1 when send throws before its own try block, for example on a malformed site
			// URL. In that case the message is not written back to the cache.
			Integer responseCode = -1;
			try {
				responseCode = send(logs[0]);
			} catch (IOException e) {
				if (BuildConfig.DEBUG)
					Log.d(TAG, e.toString());
			}
			return responseCode;
		}

		protected void onPostExecute(Integer responseCode) {
			// 异步 结束处理
		}

		private Integer send(String str) throws IOException {
			if (BuildConfig.DEBUG)
				Log.d(TAG, "SENDLOG:::" + str);

			int response = -1;

			// Joined as "user:password" and Base64-encoded below with NO_WRAP, so the
			// Authorization header stays on one line. getBytes() there uses the platform default
			// charset.
			String userCredentials = String.format("%s:%s", user, password);
			URL url = new URL(site);
			HttpURLConnection urlConnection;
			urlConnection = (HttpURLConnection) url.openConnection();
			try {
				urlConnection.setReadTimeout(10000 /* milliseconds */);
				urlConnection.setConnectTimeout(15000 /* milliseconds */);
				urlConnection.setRequestMethod("POST");
				urlConnection.setDoOutput(true);
				// body is written as UTF-8, so the length is in encoded bytes
				urlConnection.setFixedLengthStreamingMode(str.getBytes("UTF-8").length);
				urlConnection.setRequestProperty("Content-Type",
						"application/json");

				// set username & password
				String basicAuth = "Basic "
						+ Base64.encodeToString(userCredentials.getBytes(), Base64.NO_WRAP);
				urlConnection.setRequestProperty("Authorization", basicAuth);
				urlConnection.setRequestProperty("Connection", "close");

				OutputStream os = urlConnection.getOutputStream();
				BufferedWriter writer = new BufferedWriter(
						new OutputStreamWriter(os, "UTF-8"));
				writer.write(str);
				writer.flush();
				writer.close();
				os.close();

				// Blocks until the server answers. Any code returned here, including 4xx, is
				// judged by the finally block.
				response = urlConnection.getResponseCode();
			} catch (Exception e) {
				if (BuildConfig.DEBUG)
					Log.d(TAG, e.toString());
				e.printStackTrace();
				if (BuildConfig.DEBUG)
					Log.d(TAG, "response code : " + urlConnection.getResponseCode());
			} finally {
				// Runs after both success and failure, so the connection is released before the
				// result is judged.
				urlConnection.disconnect();

				// Success means any code other than -1 whose decimal text does not start with "5".
				// So 404 counts as sent and is dropped, while 503 is cached again.
				if (response != -1 && !Integer.toString(response).startsWith("5")) {
					if (BuildConfig.DEBUG)
						Log.d(TAG, "发送成功");
					if (BuildConfig.DEBUG)
						Log.d(TAG, "response code : " + response);}
				else {

					if (BuildConfig.DEBUG)
						Log.d(TAG, "发送失败");
					if (BuildConfig.DEBUG)
						Log.d(TAG, "response code : " + response);
					writeToCach(str);
				}
			}
			return response;
		}
	}

	/**
	 * One file for all entries, named after TAG inside the activity's cache directory.
	 */
	public String filePath;

	/**
	 * Static, so every constructor call replaces the activity that all instances use for the cache
	 * path and connectivity checks.
	 */
	private static Activity mActivity;
	private static final String TAG = "HSE";

	/**
	 * Once the file holds 10000 lines, checkLogFile drops the first 2000, which are the oldest
	 * because writes append.
	 */
	private static final int MAX_LOG_COUNT = 10000;
	private static final int RELEASE_LOG_COUNT = 2000;

	private String password;
	private String site;

	private String user;

	public List<String> messageToSend;

	public static GIHelper init(Activity activity, String _site, String _user,
			String _password) {
		return new GIHelper(activity, _site, _user, _password);
	}

	public GIHelper(Activity activity, String _site, String _user,
			String _password) {
		mActivity = activity;
		site = _site;
		user = _user;
		password = _password;
		filePath = mActivity.getCacheDir().getAbsolutePath() + "/" + TAG;

		messageToSend = new ArrayList<String>();
	}

	/**
	 * Does nothing unless isLogin is true.
	 */
	public void onGIStart(boolean isLogin) {
		if (isLogin) {
			if (isNetworkAvailable()) {
				// info log 发送前先读缓存
				readFromCach();
				// Must follow readFromCach, which fills messageToSend. send then empties it.
				send();
			} else {
				// without internet, only trim the cached log file
				checkLogFile();
			}
		}
	}

	public void onGIStop(boolean isLogout) {

	}

	public void log(String log) {
		if (isNetworkAvailable()) {
			new SendLogTask().execute(log);
		} else {
			// 没网发送失败依然写入缓存
			writeToCach(log);
			if (BuildConfig.DEBUG)
				Log.d(TAG, "without internet,Add log to messagebuffer!");
		}
	}

	// ############### private method ######################

	private void send() {
		// Starts tasks from the last cached line to the first. Each task receives its own string,
		// so clearing the list afterwards does not affect them.
		for (int i = messageToSend.size() - 1; i >= 0; i--) {
			String message = messageToSend.get(i);
			new SendLogTask().execute(message);
		}
		messageToSend.clear();
	}

	// 读取目录下日志
	private void checkLogFile() {
		File file = new File(filePath);
		FileReader fr;
		try {
			if (file.exists()) {
				fr = new FileReader(file);

				BufferedReader br = new BufferedReader(fr);
				String message;
				int count = 0;
				List<String> list = new ArrayList<String>();
				while ((message = br.readLine()) != null) {
					list.add(message);
					count++;
				}
				fr.close();
				br.close();
				if (BuildConfig.DEBUG)
					Log.i(TAG, "log store in file  count: " + count);
				// Example: 10000 lines keep indices 2000 to 9999, so 8000 lines are rewritten and
				// count is reset to report 8000.
				if (count >= MAX_LOG_COUNT) {
					count = 0;
					int start = RELEASE_LOG_COUNT;
					int end = list.size();
					List<String> tempList = list.subList(start, end);
					FileWriter fw = new FileWriter(file);
					for (String msg : tempList) {
						count++;
						fw.write(msg + "\r\n");
					}
					fw.close();
					if (BuildConfig.DEBUG)
						Log.i(TAG, "log store in file  count: " + count);
				}
			} else {
				// A missing file is created empty, so there is nothing to trim.
				file.createNewFile();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// 读取内部存储器

	private void readFromCach() {
		try {
			File file = new File(filePath);
			if (file.exists()) {
				FileReader fr = new FileReader(file);

				BufferedReader br = new BufferedReader(fr);
				String message;
				while ((message = br.readLine()) != null)
					messageToSend.add(message);
				br.close();
				// Deleted after reading, so messages that fail again are appended to a fresh file
				// instead of duplicating old lines.
				file.delete();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 写入内部存储器
	private void writeToCach(String message) {
		FileWriter fw;
		try {
			File file = new File(filePath);
			if (!file.exists()) {
				file.createNewFile();
			}
			// Opened in append mode. Each entry ends with CRLF, which readLine strips when the
			// cache is read back.
			fw = new FileWriter(file, true);
			fw.write(message + "\r\n");
			fw.flush();
			fw.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reports online only when there is an active network that is connected.
	 */
	private boolean isNetworkAvailable() {
		ConnectivityManager connMgr = (ConnectivityManager) mActivity
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		return (networkInfo != null && networkInfo.isConnected());
	}

}
