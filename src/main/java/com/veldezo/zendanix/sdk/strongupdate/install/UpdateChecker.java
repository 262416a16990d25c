/*
 * Fetches update info with CmdUpdateApp, using device request params, and acts only when the
 * server's version code is above the installed one and the update URL is non-empty. When showTime
 * is "3", the URL and type are stored for later; otherwise GameUpdateActivity is opened. Every
 * other outcome (no data, not newer, shown now, request failure) removes those two keys, so they
 * survive only in the deferred case.
 */
package com.veldezo.zendanix.sdk.strongupdate.install;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.veldezo.entity.SDKInitInfo;
import com.veldezo.zendanix.sdk.base.callback.ResponseCallback;
import mobi.zendanix.integrate.data.DeviceParams;
import com.veldezo.zendanix.sdk.base.constant.Constants;
import mobi.zendanix.integrate.util.Prefs;
import mobi.zendanix.integrate.util.Logger;
import mobi.zendanix.integrate.activity.view.GameUpdateActivity;
import com.veldezo.zendanix.sdk.strongupdate.cmd.CmdUpdateApp;

import mobi.zendanix.integrate.util.StringUtil;

public class UpdateChecker {

    /**
     * isClickCheck is passed as the FORCE extra, and sdkInitInfo is handed to GameUpdateActivity
     * before it starts.
     */
    public static void checkForUpdate(final Context context, int javaGameId, String privateKey, int langId, final boolean isClickCheck, final SDKInitInfo sdkInitInfo){

        new CmdUpdateApp().execute(context, DeviceParams.buildRequestParams(context, "", true), new ResponseCallback() {
            public void handleResults(CmdUpdateApp.Results results, String message) {
                if(results.data != null){
                    int versionCode = getCurrentVersionCode(context);
                    // Example: installed 10 and server 11 with a URL goes on; server 10 falls
                    // through to clearing the stored keys.
                    if(results.data.versionCode > versionCode && !StringUtil.isEmpty(results.data.updateUrl)){
                        if("3".equals(results.data.showTime)){
                            // Keep the update info stored for later instead of showing it now
                            Prefs.getInstance(context).putString(Constants.StorageKeys.updateUrlKey,results.data.updateUrl);
                            Prefs.getInstance(context).putString(Constants.StorageKeys.updateTypeKey,results.data.updateType);
                            // Returning here skips the removal below, which is what keeps the
                            // deferred keys.
                            return;
                        }else{
                            GameUpdateActivity.setInitInfo(sdkInitInfo);
                            Intent intent = new Intent(context, GameUpdateActivity.class);
                            intent.putExtra(Constants.IntentKeys.URL,results.data.updateUrl);
                            intent.putExtra(Constants.IntentKeys.TYPE,results.data.updateType);
                            intent.putExtra(Constants.IntentKeys.FORCE,isClickCheck);
                            // weak_coercion is true only when updateType is "2".
                            intent.putExtra("weak_coercion", "2".equals(results.data.updateType));
                            // The context may not be an Activity, so NEW_TASK is needed to start
                            // one.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        }
                    }
                }
                Prefs.getInstance(context).remove(Constants.StorageKeys.updateUrlKey);
                Prefs.getInstance(context).remove(Constants.StorageKeys.updateTypeKey);
            }

            @Override
            public void onFailure(int code, String msg, String result) {
                Logger.error("更新信息获取失败:" + code +":"+ msg);
                // A failed request also clears any earlier deferred update info.
                Prefs.getInstance(context).remove(Constants.StorageKeys.updateUrlKey);
                Prefs.getInstance(context).remove(Constants.StorageKeys.updateTypeKey);
            }

            @Override
            public void onSuccess(Object object, String message) {
                // Assumes the command delivers a CmdUpdateApp.Results object; handleResults then
                // reads its data field.
                handleResults((CmdUpdateApp.Results)object,message);
            }
        });


    }

    /**
     * Returns -1 on failure, so any server version code of 0 or above counts as newer.
     */
    public static int getCurrentVersionCode(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

}
