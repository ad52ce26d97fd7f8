/*
 * Opens package-private billing internals to tests: add records a purchase with a random UUID
 * token and the current time in BillingClient's owned list, owned returns that same list, and
 * result wraps a code.
 */
package com.android.billingclient.api;

import java.util.List;
import java.util.UUID;

/** Only test code puts paid purchases into the billing stand-in's record. */
public final class PaidPurchases {

    public static Purchase add(String packageName, String sku) {
        Purchase purchase = new Purchase(packageName, sku, UUID.randomUUID().toString(), System.currentTimeMillis());
        BillingClient.owned.add(purchase);
        return purchase;
    }

    public static List<Purchase> owned() {
        return BillingClient.owned;
    }

    public static BillingResult result(int responseCode) {
        return new BillingResult(responseCode);
    }
}
