/*
 * Wraps one product's JSON record and keeps its raw text for toString along with the parsed
 * product id. Other fields are read with optional getters, and their values are not stored.
 */
package com.garsarix.sdk.billutils;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
    private final String json;
    private final String productId;

    public SkuDetails(String jsonSkuDetails, String localString) throws JSONException {
        this.json = localString;
        // The JSON is parsed from the second constructor argument. A malformed string throws
        // JSONException to the caller.
        JSONObject o = new JSONObject(this.json);
        // optString gives an empty string when the key is absent, so a record without productId
        // gets an empty id rather than null.
        this.productId = o.optString("productId");
        o.optString("type");
        o.optString("price");
        o.optLong("price_amount_micros");
        o.optString("price_currency_code");
        o.optString("title");
        o.optString("description");
    }

    public String getProductId() {

        return this.productId;
    }

    @Override
    public String toString() {

        return "SkuDetails:" + this.json;
    }
}
