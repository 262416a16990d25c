/*
 * Immutable snapshot of bytes done and total bytes, attached to each download message so a handler
 * reads values that can't change afterwards.
 */
package mobi.zendanix.integrate.download;

/**
 * 下载回调消息的 obj：已下载字节数与总字节数（总数未知时为 -1）
 */
public class DownloadProgress {

	private final long finishedSize;

	private final long totalSize;

	public DownloadProgress(long finishedSize, long totalSize) {
		this.finishedSize = finishedSize;
		this.totalSize = totalSize;
	}

	public long getTotalSize() {
		return totalSize;
	}

	public long getFinishedSize() {
		return finishedSize;
	}
}
