// Stand-in for the unisdk base SDK (sign-in, billing, sharing): a store product's details.
package com.netease.ntunisdk.base;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetailsInfo {
    public final String productId, type, title, description, price, currency;
    public final long priceMicros;

    public SkuDetailsInfo(String productId, String type, String title, String description,
                          String price, long priceMicros, String currency) {
        this.productId = productId; this.type = type; this.title = title; this.description = description;
        this.price = price; this.priceMicros = priceMicros; this.currency = currency;
    }

    /** The fields as JSON under their names; null fields are left out, a null sku gives {}. */
    public static JSONObject obj2Json(SkuDetailsInfo s) {
        JSONObject o = new JSONObject();
        try {
            if (s != null) o.putOpt("productId", s.productId).putOpt("type", s.type).putOpt("title", s.title)
                    .putOpt("description", s.description).putOpt("price", s.price)
                    .put("priceMicros", s.priceMicros).putOpt("currency", s.currency);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return o;
    }
}
