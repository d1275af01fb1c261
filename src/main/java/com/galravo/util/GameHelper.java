package com.galravo.util;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.galravo.bubbleshooter.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Talks to the game's own server (address in R.string.game_server): fetches updated levels into
 * the app's files, reads them back, and reports each win and fail.
 * Server paths: levels/list.txt (one level number a line), levels/LevelN.xml, POST win, POST fail.
 */
public class GameHelper {
	private static final String TAG = "GameHelper";
	private static final String LEVEL_FOLDER = "updated_levels";

	private final String server;

	public GameHelper(Activity activity) {
		server = activity.getString(R.string.game_server);
	}

	public static boolean isHaveNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** Fetches the list of updated levels and keeps each level's XML as it is fetched. */
	public void updateLevel(Context context) {
		if (!isHaveNetwork(context)) {
			Log.i(TAG, "updateLevel: no network");
			return;
		}
		try {
			String list = new String(download(server + "levels/list.txt"), "UTF-8");
			new File(context.getFilesDir(), LEVEL_FOLDER).mkdirs();
			for (String line : list.split("\\s+")) {
				if (line.isEmpty())
					continue;
				int level = Integer.parseInt(line);
				byte[] xml = download(server + "levels/Level" + level + ".xml");
				OutputStream out = new FileOutputStream(levelFile(context, level));
				try {
					out.write(xml);
				} finally {
					out.close();
				}
			}
		} catch (Exception e) {
			Log.w(TAG, "updateLevel failed: " + e);
		}
	}

	/** The kept XML of an updated level, or "" when there is none. */
	public String readUpdateLevel(Context context, int level) {
		File file = levelFile(context, level);
		if (!file.isFile())
			return "";
		try {
			return new String(readAll(new FileInputStream(file)), "UTF-8");
		} catch (IOException e) {
			Log.w(TAG, "readUpdateLevel " + level + " failed: " + e);
			return "";
		}
	}

	public void submitWin(Context context, int level, int move, int score, int fail) {
		submit(context, "win", "level=" + level + "&move=" + move + "&score=" + score + "&fail=" + fail);
	}

	public void submitFail(Context context, int level, int item) {
		submit(context, "fail", "level=" + level + "&item=" + item);
	}

	private void submit(Context context, String path, String body) {
		if (!isHaveNetwork(context)) {
			Log.i(TAG, path + " not sent: no network");
			return;
		}
		try {
			post(server + path, body);
		} catch (IOException e) {
			Log.w(TAG, path + " not sent: " + e);
		}
	}

	private static File levelFile(Context context, int level) {
		return new File(new File(context.getFilesDir(), LEVEL_FOLDER), "Level" + level + ".xml");
	}

	/** The body of a GET, or an IOException unless the answer is 200. */
	static byte[] download(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				throw new IOException("HTTP " + conn.getResponseCode() + " for " + url);
			return readAll(conn.getInputStream());
		} finally {
			conn.disconnect();
		}
	}

	/** Reads the stream to its end and closes it. */
	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) > 0)
			out.write(buffer, 0, n);
		in.close();
		return out.toByteArray();
	}

	/** POSTs a form body; an IOException unless the answer is 200. */
	static void post(String url, String body) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = conn.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				throw new IOException("HTTP " + conn.getResponseCode() + " for " + url);
		} finally {
			conn.disconnect();
		}
	}
}
