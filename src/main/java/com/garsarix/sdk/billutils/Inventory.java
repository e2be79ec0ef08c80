/*
 * Holds the product details and owned purchases reported by billing, each in a map keyed by
 * product id, so a later entry with the same id replaces the earlier one. Filtering by item type
 * runs over the stored purchases only; product details are stored but never read here.
 */
package com.garsarix.sdk.billutils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Inventory {
    Map<String, SkuDetails> skus = new HashMap();
    Map<String, Purchase> purchases = new HashMap();

    Inventory() {
    }

    void addSkuDetails(SkuDetails d) {

        this.skus.put(d.getProductId(), d);
    }

    void addPurchase(Purchase p) {

        this.purchases.put(p.getSku(), p);
    }

    /**
     * Walks every stored purchase and keeps the SKU of each one whose item type equals the
     * argument exactly. An unknown type gives an empty list, not null.
     */
    public List<String> getSkusByType(String itemType) {
        List<String> pList = new ArrayList();

        for (Purchase p : this.purchases.values()) {
            if (p.getItemType().equals(itemType)) {
                pList.add(p.getSku());
            }
        }

        return pList;
    }

    public List<Purchase> getPurchasesByType(String itemType) {
        List<Purchase> pList = new ArrayList();

        for (Purchase p : this.purchases.values()) {
            if (p.getItemType().equals(itemType)) {
                pList.add(p);
            }
        }

        return pList;
    }
}
