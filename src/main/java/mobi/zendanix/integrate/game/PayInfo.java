/*
 * Mutable holder for one payment request that the game fills in and passes to pay. Every field
 * except ext is a String, so amounts and ratios keep whatever text format the game supplies;
 * nothing here validates or converts them.
 */
package mobi.zendanix.integrate.game;

import org.json.JSONObject;

/**
 * 游戏发起支付的信息（pay）
 */
public class PayInfo {

    private String totalFee;  //金额
    private String cpOrderId;  //游戏订单号
    private String gameServerId;  //区服ID
    private String ratio;  //兑换比例
    private String coinName;  //游戏币名称
    private String appId;
    private String productId;  //商品ID
    private String productName;  //商品名称
    /**
     * Stored by reference, so changes the caller makes to this JSONObject after setExt still show
     * through getExt.
     */
    private JSONObject ext;  //扩展信息，随订单发送

    /**
     * Each getter returns exactly what was last set, or null if the field was never set.
     */
    public String getTotalFee() {
        return totalFee;
    }

    public void setTotalFee(String totalFee) {
        this.totalFee = totalFee;
    }

    public String getCpOrderId() {
        return cpOrderId;
    }

    public void setCpOrderId(String cpOrderId) {
        this.cpOrderId = cpOrderId;
    }

    public String getGameServerId() {
        return gameServerId;
    }

    public void setGameServerId(String gameServerId) {
        this.gameServerId = gameServerId;
    }

    public String getRatio() {
        return ratio;
    }

    public void setRatio(String ratio) {
        this.ratio = ratio;
    }

    public String getCoinName() {
        return coinName;
    }

    public void setCoinName(String coinName) {
        this.coinName = coinName;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public JSONObject getExt() {
        return ext;
    }

    public void setExt(JSONObject ext) {
        this.ext = ext;
    }
}
