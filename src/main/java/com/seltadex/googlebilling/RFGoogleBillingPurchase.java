package com.seltadex.googlebilling;

import com.android.billingclient.api.Purchase;

/**
 * A purchase waiting for its hacking-check verdict (mErrorCode) and its consume.
 */
public class RFGoogleBillingPurchase {

    public Purchase mPurchase;
    public int mErrorCode = RFGoogleBillingV3.ERROR_ETC;   // no verdict yet

    public void reSet() {
        mPurchase = null;
        mErrorCode = RFGoogleBillingV3.ERROR_ETC;
    }
}
