/*
 * Copies order_id, amount, product_id and product_name from a get_order_id reply into OrderInfo,
 * each as a string that is empty when absent.
 */
package mobi.zendanix.integrate.model.request;

import mobi.zendanix.integrate.model.OrderInfo;

import org.json.JSONObject;

public class OrderRequest extends DataRequest<OrderInfo> {

    @Override
    protected OrderInfo parseData(JSONObject data) {
        OrderInfo info = new OrderInfo();
        info.setOrderId(data.optString("order_id"));
        info.setAmount(data.optString("amount"));
        info.setProductId(data.optString("product_id"));
        info.setProductName(data.optString("product_name"));
        return info;
    }
}
