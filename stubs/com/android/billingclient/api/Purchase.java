/* Stand-in for Google Play Billing (4.x API): see BillingClient. */
package com.android.billingclient.api;

import java.util.ArrayList;

public class Purchase {

    private final String mPackageName;
    private final ArrayList<String> mSkus = new ArrayList<>();
    private final String mPurchaseToken;
    private final long mPurchaseTime;

    Purchase(String packageName, String sku, String purchaseToken, long purchaseTime) {
        mPackageName = packageName;
        mSkus.add(sku);
        mPurchaseToken = purchaseToken;
        mPurchaseTime = purchaseTime;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public ArrayList<String> getSkus() {
        return mSkus;
    }

    public String getPurchaseToken() {
        return mPurchaseToken;
    }

    public long getPurchaseTime() {
        return mPurchaseTime;
    }

    // Purchase.PurchaseState.PURCHASED: the record holds paid purchases only.
    public int getPurchaseState() {
        return 1;
    }

    // No developer payload is ever set.
    public String getDeveloperPayload() {
        return "";
    }
}
