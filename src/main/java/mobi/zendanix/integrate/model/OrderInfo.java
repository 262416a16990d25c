/*
 * Order created by the server, as OrderRequest reads it from the data object of a get_order_id
 * reply.
 */
package mobi.zendanix.integrate.model;

/**
 * 服务端创建的订单（get_order_id）
 */
public class OrderInfo {

    /**
     * All four fields are strings, amount included; they hold the text the server sent, and no
     * numeric parsing happens here.
     */
    private String orderId;
    private String amount;
    private String productId;
    private String productName;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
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
}
