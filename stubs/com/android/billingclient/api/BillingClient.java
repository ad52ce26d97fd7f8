/*
 * Stand-in for the Google Play Billing client (4.x API), which no reachable registry serves. It
 * takes no payment: it keeps the owned purchases in one record for the process, which only test
 * code fills, and answers every listener later on the main looper.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {

    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int SERVICE_UNAVAILABLE = 2;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
    }

    // The owned INAPP purchases, kept across clients as the store keeps them.
    static final List<Purchase> owned = new ArrayList<>();

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private PurchasesUpdatedListener mListener;
    private boolean mConnected;

    /**
     * The context is ignored here; the library uses it to bind to the Play Store service.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private final BillingClient mClient = new BillingClient();

        public Builder setListener(PurchasesUpdatedListener listener) {
            mClient.mListener = listener;
            return this;
        }

        /**
         * Does nothing here, and build() checks neither this nor a listener; the library's build()
         * throws without them.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return mClient;
        }
    }

    private BillingResult result() {
        return new BillingResult(mConnected ? BillingResponseCode.OK : BillingResponseCode.SERVICE_DISCONNECTED);
    }

    /**
     * Always succeeds here and never calls onBillingServiceDisconnected; the library's connection
     * can fail or drop.
     */
    public void startConnection(BillingClientStateListener listener) {
        mHandler.post(() -> {
            mConnected = true;
            listener.onBillingSetupFinished(result());
        });
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        BillingResult result = result();
        List<SkuDetails> details = new ArrayList<>();
        if (mConnected && SkuType.INAPP.equals(params.mType))
            for (String sku : params.mSkus)
                details.add(new SkuDetails(sku));
        mHandler.post(() -> listener.onSkuDetailsResponse(result, details));
    }

    public void queryPurchasesAsync(String skuType, PurchasesResponseListener listener) {
        BillingResult result = result();
        List<Purchase> purchases = new ArrayList<>();
        if (mConnected && SkuType.INAPP.equals(skuType))
            purchases.addAll(owned);
        mHandler.post(() -> listener.onQueryPurchasesResponse(result, purchases));
    }

    // No purchase is ever made: the flow ends as cancelled, or as already owned.
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (mConnected) {
            String sku = params.mSkuDetails.getSku();
            boolean isOwned = owned.stream().anyMatch(purchase -> purchase.getSkus().contains(sku));
            BillingResult result = new BillingResult(isOwned ? BillingResponseCode.ITEM_ALREADY_OWNED : BillingResponseCode.USER_CANCELED);
            mHandler.post(() -> mListener.onPurchasesUpdated(result, null));
        }
        return result();
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        String token = params.mPurchaseToken;
        BillingResult result = !mConnected ? result()
                : new BillingResult(owned.removeIf(purchase -> purchase.getPurchaseToken().equals(token))
                        ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED);
        mHandler.post(() -> listener.onConsumeResponse(result, token));
    }
}
