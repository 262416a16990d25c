/*
 * Turns the list array of a channel_msg reply into NoticeInfo items in array order.
 */
package mobi.zendanix.integrate.model.request;

import mobi.zendanix.integrate.model.NoticeInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoticeRequest extends DataRequest<NoticeInfo> {

    @Override
    protected NoticeInfo parseData(JSONObject data) throws JSONException {
        NoticeInfo info = new NoticeInfo();
        JSONArray list = data.optJSONArray("list");
        // The null check sits in the loop condition, so a reply without list gives an empty
        // NoticeInfo. A non-object entry makes getJSONObject throw, and DataRequest then returns
        // null for the whole reply.
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject item = list.getJSONObject(i);
            NoticeInfo.NoticeItem notice = new NoticeInfo.NoticeItem();
            notice.setTitle(item.optString("title"));
            notice.setContent(item.optString("content"));
            info.getNoticeList().add(notice);
        }
        return info;
    }
}
