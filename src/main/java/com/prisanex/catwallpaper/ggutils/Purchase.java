package com.prisanex.catwallpaper.ggutils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An item bought from the store, parsed from the purchase data that the store signs.
 */
public class Purchase {
    final String mSku;
    final String mToken;

    public Purchase(String jsonPurchaseInfo) throws JSONException {
        JSONObject json = new JSONObject(jsonPurchaseInfo);
        mSku = json.getString("productId");
        mToken = json.getString("purchaseToken");
    }
}
