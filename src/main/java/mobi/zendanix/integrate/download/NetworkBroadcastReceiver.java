/*
 * On any connectivity broadcast, forwards a reconnect code to the latest download Handler; when
 * there is no network or no handler, nothing is sent.
 */
package mobi.zendanix.integrate.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import mobi.zendanix.integrate.util.NetworkUtil;

/**
 * 网络变化监听：网络恢复时通知最近一次下载的 Handler，wifi 发 1001，移动网络发 1002
 */
public class NetworkBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		int type = NetworkUtil.getNetworkType(context);
		Handler handler = DownloadManager.getInstance().getHandler();
		if (type == 0 || handler == null) {
			return;
		}
		int code = type == 1 ? DownloadManager.CODE_WIFI_CONNECTED : DownloadManager.CODE_MOBILE_CONNECTED;
		// DownloadProgress(0, 0) only fills obj, so handlers that cast obj never see null.
		handler.obtainMessage(code, new DownloadProgress(0, 0)).sendToTarget();
	}
}
