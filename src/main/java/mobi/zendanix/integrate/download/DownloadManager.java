/*
 * Downloads update packages in the background, one Thread per URL, resuming a partial file with an
 * HTTP Range request and reporting status codes to a Handler. addTask starts a task or re-targets
 * a running one, and cancelTask flags a task to stop. Each Task does its file work while holding
 * fileLock, removes itself from tasks when done, then sends a final message. The manager's own
 * handler field holds the last Handler given to addTask, or null after a cancel.
 * NetworkBroadcastReceiver reads that field to announce reconnects.
 */
package mobi.zendanix.integrate.download;

import android.content.Context;
import android.os.Handler;

import com.veldezo.zendanix.sdk.strongupdate.install.ApkInstaller;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import mobi.zendanix.integrate.util.FileUtil;
import mobi.zendanix.integrate.util.Logger;
import mobi.zendanix.integrate.util.NetworkUtil;

/**
 * 更新包下载：每个地址一个后台线程，写到 DownloadConfig.getApkPath，已有的部分文件用 Range 续传。
 * 结果发给 addTask 给的 Handler：what 为下面的状态码，obj 为 DownloadProgress。
 */
public class DownloadManager {

	/** 下载完成（obj 的已下载与总数都是文件长度），并记下 ApkInstaller.saveDownloadCode(1) */
	public static final int CODE_FINISHED = 1;
	/** 下载中 */
	public static final int CODE_PROGRESS = 2;
	/** 服务器返回错误状态或空文件 */
	public static final int CODE_SERVER_ERROR = 3;
	/** 已取消，或断网而暂停（网络恢复后由 NetworkBroadcastReceiver 通知） */
	public static final int CODE_PAUSED = 4;
	/** 连接或读取超时 */
	public static final int CODE_TIMEOUT = 5;
	/** 其他错误（有网络时的读写异常） */
	public static final int CODE_FAILED = 6;
	/** 网络恢复：wifi */
	public static final int CODE_WIFI_CONNECTED = 1001;
	/** 网络恢复：移动网络 */
	public static final int CODE_MOBILE_CONNECTED = 1002;

	private static final int TIMEOUT = 15000;

	private static DownloadManager instance;

	/**
	 * Live tasks by URL. A Task removes itself only while it is still the mapped value, so a newer
	 * task for the same URL isn't dropped.
	 */
	private final Map<String, Task> tasks = new ConcurrentHashMap<String, Task>();

	/** 同一时间只有一个线程写文件：取消后马上重新添加的任务等旧线程退出 */
	private final Object fileLock = new Object();

	/**
	 * volatile so that reads from other threads see the latest assignment.
	 */
	private volatile Handler handler;

	public static synchronized DownloadManager getInstance() {
		if (instance == null) {
			instance = new DownloadManager();
		}
		return instance;
	}

	/**
	 * 开始下载；同一地址已在下载时只换成新的 Handler
	 */
	public void addTask(Context context, String url, Handler handler) {
		this.handler = handler;
		Task task = tasks.get(url);
		if (task != null) {
			task.handler = handler;
			return;
		}
		// The path depends only on the URL, so adding a URL again after a cancel resumes into the
		// same partial file.
		File file = new File(DownloadConfig.getApkPath(context, url));
		if (DownloadConfig.hasNewVersion) {
			// 旧版本的文件不能续传，从头下载
			FileUtil.delete(file);
			DownloadConfig.hasNewVersion = false;
		}
		// The application context is stored, so the thread keeps no reference to the caller's
		// activity.
		task = new Task(context.getApplicationContext(), url, file, handler);
		tasks.put(url, task);
		task.start();
	}

	public void cancelTask(String url) {
		handler = null;
		// Removing the task first lets addTask start a new one for this URL at once. The old
		// thread sees cancelled, ends its loop and releases fileLock before the new thread writes.
		Task task = tasks.remove(url);
		if (task != null) {
			task.cancelled = true;
		}
	}

	public boolean isIdle() {
		// True when no task is mapped; a cancelled thread may still be finishing its last read.
		return tasks.isEmpty();
	}

	Handler getHandler() {
		return handler;
	}

	private class Task extends Thread {

		private final Context context;
		private final String url;
		private final File file;
		private volatile Handler handler;
		private volatile boolean cancelled = false;
		private long finished;
		private long total = -1;

		Task(Context context, String url, File file, Handler handler) {
			this.context = context;
			this.url = url;
			this.file = file;
			this.handler = handler;
		}

		@Override
		public void run() {
			int code;
			synchronized (fileLock) {
				try {
					// A task cancelled before it got the lock skips the network and reports
					// paused.
					code = cancelled ? CODE_PAUSED : download();
				} catch (SocketTimeoutException e) {
					code = CODE_TIMEOUT;
				} catch (Exception e) {
					Logger.error("download error: " + e);
					// Any other error counts as a pause when there is no network (type 0), so a
					// reconnect message can resume it; with a network it counts as a failure.
					code = NetworkUtil.getNetworkType(context) == 0 ? CODE_PAUSED : CODE_FAILED;
				}
				// A cancel that raced with an error or with completion still reports paused.
				if (cancelled) {
					code = CODE_PAUSED;
				}
				if (code == CODE_FINISHED) {
					// Stored while the lock is held, before the task leaves the map and before the
					// final message goes out.
					ApkInstaller.saveDownloadCode(context, CODE_FINISHED);
				}
			}
			tasks.remove(url, this);
			Logger.debug("download end code=" + code + " " + finished + "/" + total);
			// Sent after leaving the map, so a receiver that restarts the download on this code
			// gets a new task instead of a handler swap.
			send(code);
		}

		private int download() throws IOException {
			file.getParentFile().mkdirs();
			// The length of the existing file is the resume offset; it is 0 for a missing file.
			long start = file.length();
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			if (start > 0) {
				conn.setRequestProperty("Range", "bytes=" + start + "-");
			}
			int status = conn.getResponseCode();
			// 416 means the requested start is past the server's end. The partial file is deleted
			// and the call repeats with start 0, which can't take this branch again.
			if (status == 416 && start > 0) {
				// 本地文件不比服务器的短，对不上，从头下载
				conn.disconnect();
				file.delete();
				return download();
			}
			if (status == HttpURLConnection.HTTP_OK) {
				// 服务器不续传，从头写
				start = 0;
			} else if (status != HttpURLConnection.HTTP_PARTIAL) {
				conn.disconnect();
				return CODE_SERVER_ERROR;
			}
			long length = -1;
			try {
				length = Long.parseLong(conn.getHeaderField("Content-Length"));
			} catch (Exception e) {
			}
			// Content-Length counts only the bytes sent, so the offset is added; resuming at 400
			// with a length of 600 gives a total of 1000. A missing or invalid header leaves the
			// total at -1.
			total = length < 0 ? -1 : start + length;
			finished = start;
			InputStream in = conn.getInputStream();
			// Appends when resuming with a 206 answer, and truncates when starting over from 0.
			OutputStream out = new FileOutputStream(file, start > 0);
			try {
				byte[] buf = new byte[8192];
				// Starting lastSent 200 ms back lets the first chunk report progress at once;
				// after that, reports are at least 200 ms apart.
				long lastSent = System.nanoTime() / 1000000 - 200;
				int n;
				// cancelled is checked before each read, so a cancel takes effect after at most
				// one more buffer or one read timeout.
				while (!cancelled && (n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
					finished += n;
					long now = System.nanoTime() / 1000000;
					if (now - lastSent >= 200) {
						lastSent = now;
						send(CODE_PROGRESS);
					}
				}
			} finally {
				out.close();
				in.close();
				conn.disconnect();
			}
			if (cancelled) {
				return CODE_PAUSED;
			}
			// A stream that ends short of a known total is thrown as an error. run then reports
			// paused or failed depending on the network, and the bytes already written are resumed
			// next time.
			if (total > 0 && finished < total) {
				throw new IOException("connection closed at " + finished + "/" + total);
			}
			// Receiving nothing from offset 0, including a 0-byte 200 answer, counts as a server
			// error.
			if (finished <= 0) {
				return CODE_SERVER_ERROR;
			}
			// Sets total to the bytes on disk, so an unknown length (-1) becomes the real size in
			// the final message.
			total = finished;
			return CODE_FINISHED;
		}

		private void send(int code) {
			Handler h = handler;
			if (h != null) {
				// Each message carries a new DownloadProgress snapshot, because the counters keep
				// changing on this thread.
				h.obtainMessage(code, new DownloadProgress(finished, total)).sendToTarget();
			}
		}
	}
}
