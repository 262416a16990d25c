/*
 * Asks the update service for its latest version and turns the answer into a Results object for a
 * ResponseCallback. execute wraps an UpdateRequest in an ApiRequest and posts the caller's JSON
 * params as the body. The ApiRequest's callback handles both outcomes. A code other than "0", or a
 * transport failure, goes to onFailure. A "0" code fills Results.Data from UpdateInfo and goes to
 * onSuccess.
 */
package com.veldezo.zendanix.sdk.strongupdate.cmd;

import android.content.Context;

import com.veldezo.zendanix.sdk.base.callback.ResponseCallback;
import com.veldezo.zendanix.sdk.base.util.NumberUtil;

import org.json.JSONObject;

import mobi.zendanix.integrate.model.UpdateInfo;
import mobi.zendanix.integrate.model.request.UpdateRequest;
import mobi.zendanix.integrate.net.ApiRequest;
import mobi.zendanix.integrate.net.ResultCallback;

/**
 * 向更新服务查询新版本，成功时回调 Results
 */
public class CmdUpdateApp {

    private static final String URL = "https://service-one.example/rh_api/service/update/update_app";

    public static class Results {

        public Data data;

        public static class Data {
            public int versionCode;
            public String updateUrl;
            /** 何时提示，即服务端的 scene */
            public String showTime;
            public String updateType;
        }
    }

    public void execute(Context context, JSONObject params, final ResponseCallback callback) {
        ApiRequest<UpdateInfo> request = new ApiRequest<UpdateInfo>(context, new UpdateRequest(), new ResultCallback<UpdateInfo>() {
            @Override
            public void onSuccess(UpdateInfo info) {
                // Only the exact string "0" counts as success. A non-numeric code is reported as
                // -1 through NumberUtil.parseInt; for example, code "x" gives onFailure(-1, ...).
                if (!"0".equals(info.getCode())) {
                    callback.onFailure(NumberUtil.parseInt(info.getCode()), "更新信息错误，code=" + info.getCode(), "");
                    return;
                }
                Results results = new Results();
                results.data = new Results.Data();
                results.data.versionCode = info.getVersionCode();
                results.data.updateUrl = info.getUrl();
                results.data.showTime = info.getScene();
                results.data.updateType = info.getUpdateType();
                callback.onSuccess(results, "");
            }

            @Override
            public void onFailure(int code, String msg) {
                callback.onFailure(code, msg, "");
            }
        });
        request.request(URL, params.toString());
    }
}
