package com.prisanex.catwallpaper.ggutils;

import java.util.HashMap;
import java.util.Map;

/**
 * The owned items whose purchase verified, by sku.
 */
public class Inventory {
    final Map<String, Purchase> mPurchaseMap = new HashMap<>();

    public boolean hasPurchase(String sku) {
        return mPurchaseMap.containsKey(sku);
    }

    public Purchase getPurchase(String sku) {
        return mPurchaseMap.get(sku);
    }
}
