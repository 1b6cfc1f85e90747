// Stand-in for the unisdk base SDK (sign-in, billing, sharing): an order, and the registered products.
package com.netease.ntunisdk.base;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class OrderInfo {
    /** A product registered through regProduct; pids is empty for the plain overload. */
    public static class Product {
        public final String productId, cpOrderId;
        public final float price;
        public final int rate;
        public final Map<String, String> pids;

        Product(String productId, String cpOrderId, float price, int rate, Map<String, String> pids) {
            this.productId = productId; this.cpOrderId = cpOrderId; this.price = price; this.rate = rate;
            this.pids = pids == null ? new HashMap<String, String>() : new HashMap<String, String>(pids);
        }
    }

    /** Registered products by product id, in registration order (a later one replaces an earlier). */
    public static final Map<String, Product> products = Collections.synchronizedMap(new LinkedHashMap<String, Product>());

    public static void regProduct(String productId, String cpOrderId, float price, int rate) {
        products.put(productId, new Product(productId, cpOrderId, price, rate, null));
    }

    public static void regProduct(String productId, String cpOrderId, float price, int rate, Map<String, String> sdkPids) {
        products.put(productId, new Product(productId, cpOrderId, price, rate, sdkPids));
    }

    private final String productId;
    private String orderId, orderDesc, orderEtc, orderCurrency, orderErrReason, payChannel;
    private int orderStatus;

    public OrderInfo(String productId) { this.productId = productId; }

    public String getProductId() { return productId; }
    public String getOrderId() { return orderId; }
    public void setOrderId(String v) { orderId = v; }
    public String getOrderDesc() { return orderDesc; }
    public void setOrderDesc(String v) { orderDesc = v; }
    public String getOrderEtc() { return orderEtc; }
    public void setOrderEtc(String v) { orderEtc = v; }
    public String getOrderCurrency() { return orderCurrency; }
    public void setOrderCurrency(String v) { orderCurrency = v; }
    public int getOrderStatus() { return orderStatus; }
    public void setOrderStatus(int v) { orderStatus = v; }
    public String getOrderErrReason() { return orderErrReason; }
    public void setOrderErrReason(String v) { orderErrReason = v; }
    public String getPayChannel() { return payChannel; }
    public void setPayChannel(String v) { payChannel = v; }
}
