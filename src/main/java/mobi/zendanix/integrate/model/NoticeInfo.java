/*
 * Holds the channel notices parsed from a channel_msg reply, kept in the order the reply lists
 * them.
 */
package mobi.zendanix.integrate.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 渠道公告（channel_msg）
 */
public class NoticeInfo {

    /**
     * Starts as an empty list, so a reply without notices yields an empty list rather than null.
     * NoticeRequest appends through the getter, which returns this live list.
     */
    private List<NoticeItem> noticeList = new ArrayList<>();

    public List<NoticeItem> getNoticeList() {
        return noticeList;
    }

    public static class NoticeItem {

        private String title;
        private String content;  //html

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }
    }
}
