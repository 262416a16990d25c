/*
 * Holds the result of an update check, filled by UpdateRequest. Unlike the other models it keeps
 * the reply's own code, so the caller can tell success from failure.
 */
package mobi.zendanix.integrate.model;

/**
 * 更新检查结果（update_app），code 为服务端返回码，"0" 表示成功
 */
public class UpdateInfo {

    /**
     * Stored as text through optString, so a numeric 0 in the reply becomes "0".
     */
    private String code;
    /**
     * Stays 0, and the string fields stay null, when the reply has no data object.
     */
    private int versionCode;
    private String url;  //安装包地址
    private String updateType;  //1强更，2弱更
    private String content;  //更新说明
    private String scene;  //1启动时

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUpdateType() {
        return updateType;
    }

    public void setUpdateType(String updateType) {
        this.updateType = updateType;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getScene() {
        return scene;
    }

    public void setScene(String scene) {
        this.scene = scene;
    }
}
