/*
 * Key names shared by the update flow: storage keys for the update URL and type, and intent extra
 * keys for URL, type and force.
 */
package com.veldezo.zendanix.sdk.base.constant;

public class Constants {

    public static class StorageKeys {
        public static final String updateUrlKey = "sm_update_url";
        public static final String updateTypeKey = "sm_update_type";
    }

    public static class IntentKeys {
        /** GameUpdateActivity 读取下载地址用的 key */
        public static final String URL = "url";
        public static final String TYPE = "type";
        public static final String FORCE = "force";
    }
}
