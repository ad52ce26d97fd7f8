/*
 * Wraps the Play Billing client to load in-app product details, launch purchases and verify then
 * consume each purchase. Construction connects, queries details for the ids in RFGoogleInAppList,
 * and on success sets the setup flag, notifies the listener and re-checks already owned purchases.
 * Each purchase, whether new from onPurchasesUpdated or owned from purchaseCheck, is queued by
 * hackingCheck, which hands a token array to the listener. handlePurchase then records a verdict
 * on the queued entry and consumes it, and consumeListener reports the result according to that
 * verdict, so all three share mRFGoogleBillingPurchaseList.
 */
package com.seltadex.googlebilling;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.seltadex.common.Utils;

import java.util.ArrayList;
import java.util.List;

public class RFGoogleBillingV3 implements PurchasesUpdatedListener {
    //SeltaDexBillingV3 정의


    /*----------------------------------------*

    구글 결제 처리부분

     *----------------------------------------*/
    public static final int ERROR_HACKING                = 0;          // 해킹
    /**
     * Verdict codes stored by handlePurchase; consumeListener branches on ERROR_HACKING,
     * ERROR_CANCEL and ERROR_SUCCESS, while ERROR_ETC is only sent when the owned-purchase query
     * fails.
     */
    public static final int ERROR_SUCCESS                = 1;
    public static final int ERROR_CANCEL                 = -100;
    public static final int ERROR_ETC                    = -999;
    //1. Private Variable
    private BillingClient mBillingClient;
    private Context mContext;
    private static RFGoogleBillingV3 mRFGoogleBillingV3;                     // 인스턴스 선언
    /**
     * Filled only once the details query succeeds, in the order the query returns; purchaseStart
     * indexes straight into it.
     */
    private ArrayList<SkuDetails> mSkuDetailsArrayList = new ArrayList<>();  // 인앱상품 리스트
    private OnRFGoogleBillingV3Listener mOnRFGoogleBillingV3Listener;        // 리스너 모음

    //3. Self Init
    public static RFGoogleBillingV3 getInstence(Context context) {

        // Created on the first call only; later calls return the same instance and ignore the
        // context they pass.
        if(mRFGoogleBillingV3 == null)
            mRFGoogleBillingV3 = new RFGoogleBillingV3(context);
        return mRFGoogleBillingV3;
    }

    public static void releaseInstence() {
        // Drops only the static reference; the existing client connection is not ended here, and
        // the next getInstence builds a new client and connects again.
        mRFGoogleBillingV3 = null;
    }

    //4. Listener
    public interface OnRFGoogleBillingV3Listener {
        public void onError(int code);
        public void onSuccess(String productId);
        public void onTokenGet(String[] tokens);
        public void onNoHackingCheckCoinUp(String key, int value);
        public void onSetupSuccess();
        public void onLoading();
    }

    public void setOnRFGoogleBillingV3Listener(OnRFGoogleBillingV3Listener onRFGoogleBillingV3Listener) {
        mOnRFGoogleBillingV3Listener = onRFGoogleBillingV3Listener;
    }


    // Setup 대기 체크
    public boolean mIsSetupSuccess = false;

    // 5. Constructor
    public RFGoogleBillingV3(Context context) {

        mContext = context;

        // Registering this object as listener routes every purchase outcome from launchBillingFlow
        // to onPurchasesUpdated.
        mBillingClient = BillingClient.newBuilder(mContext)
                .setListener(this)
                .enablePendingPurchases()
                .build();

        // Setup is asynchronous; on a failed setup or a disconnect nothing is retried, so
        // mIsSetupSuccess stays false and the product list stays empty.
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {

                    List<String> skuList = new ArrayList<>();
                    for(int i=0;i<RFGoogleInAppList.inAppProductIds.size();i++){
                        skuList.add(RFGoogleInAppList.inAppProductIds.get(i));
                    }
                    SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                    params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
                    mBillingClient.querySkuDetailsAsync(params.build(),
                            new SkuDetailsResponseListener() {
                                @Override
                                public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {

                                    // Process the result.
                                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {
                                        for (SkuDetails skuDetails : skuDetailsList) {
                                            mSkuDetailsArrayList.add(skuDetails);
                                        }
                                        mIsSetupSuccess = true;

                                        if(mOnRFGoogleBillingV3Listener != null)
                                            mOnRFGoogleBillingV3Listener.onSetupSuccess();

                                        // Purchases left unconsumed from earlier sessions go back
                                        // through the verify and consume path as soon as setup
                                        // completes.
                                        mRFGoogleBillingV3.purchaseCheck();
                                    }

                                }
                            }
                    );
                }
            }
            @Override
            public void onBillingServiceDisconnected() {

            }
        });

    }

    /**
     * Queues every owned in-app purchase for verification, or reports ERROR_ETC when the query
     * fails.
     */
    public void purchaseCheck() {

        mBillingClient.queryPurchasesAsync(
                BillingClient.SkuType.INAPP,
                new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {

                        // No owned purchases on a successful query means no callback at all.
                        if(purchases.size() > 0 || billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {

                            // Each owned purchase gets its own queue entry, so calling this again
                            // before earlier entries are consumed adds another entry for the same
                            // purchase.
                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
                                for (Purchase purchase : purchases) {
                                    hackingCheck(purchase);
                                }
                            } else {
                                if (mOnRFGoogleBillingV3Listener != null)
                                    mOnRFGoogleBillingV3Listener.onError(ERROR_ETC);
                            }
                        }

                    }
                });

    }

    /**
     * position is an index into mSkuDetailsArrayList; before setup that list is empty, so any
     * position throws IndexOutOfBoundsException.
     */
    public void purchaseStart(int position) {
            doBillingFlow(mSkuDetailsArrayList.get(position));
    }


    /*
        구글결제 호출
    */
    private void doBillingFlow(SkuDetails details) {

        // Retrieve a value for "skuDetails" by calling querySkuDetailsAsync().
        BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                .setSkuDetails(details)
                .build();
        // The cast needs mContext to be an Activity. The purchase outcome arrives later in
        // onPurchasesUpdated.
        mBillingClient.launchBillingFlow((Activity) mContext, flowParams);

    }

    /*
        결제 완료 후 작업 처리
        --> 해킹 방지 처리 후 Consume
    */

    public void handlePurchase(String productId, int errorCode) {

        // Stays null when no queued entry has this product id, which leads to the toast branch
        // below.
        Purchase pPurchase = null;

        // For example, with two queued entries whose first SKU is hidepokemonbb2, a call for that
        // id sets the verdict on the earlier one only.
        for(int i = 0; i< mRFGoogleBillingPurchaseList.size(); i++) {
            // Entries are matched by the purchase's first SKU. Only the first matching entry gets
            // the verdict and is consumed.
            if( mRFGoogleBillingPurchaseList.get(i).mPurchase.getSkus().get(0).equals(productId)) {

                mRFGoogleBillingPurchaseList.get(i).mErrorCode = errorCode;
                pPurchase = mRFGoogleBillingPurchaseList.get(i).mPurchase;
                break;

            }
        }

        if(pPurchase != null) {

            ConsumeParams consumeParams =
                    ConsumeParams.newBuilder()
                            .setPurchaseToken(pPurchase.getPurchaseToken())
                            .build();

            // The result comes back in consumeListener, which finds the entry again by purchase
            // token, not by product id.
            mBillingClient.consumeAsync(consumeParams, consumeListener);
        }
        else {
            // Nothing is consumed or reported to the listener in this case.
            Toast.makeText(mContext, "\uad6c\ub9e4 \ub3c4\uc911 \uc624\ub958\uac00 \ubc1c\uc0dd\ud558\uc600\uc2b5\ub2c8\ub2e4.", Toast.LENGTH_SHORT).show();
        }

    }


    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {

        // SUCCESSFUL
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            // Each purchase is only queued and sent out for verification here; nothing is consumed
            // until handlePurchase runs.
            for (Purchase purchase : purchases) {

                // Token Get
                hackingCheck(purchase);

            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {

            // Handle an error caused by a user cancelling the purchase flow.
            // ERROR CANCEL: nothing to do

        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE) {

            // ERROR SERVICE UNAVAILABLE
            Toast.makeText(mContext, "\uc778\ud130\ub137 \uc5f0\uacb0\uc744 \ud655\uc778\ud574 \uc8fc\uc138\uc694.", Toast.LENGTH_SHORT).show();

        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {

            // ERROR ITEM ALREADY OWNED
            purchaseCheck();

        } else {

            // Handle any other error codes.
            // ERROR - OTHER
            if(mOnRFGoogleBillingV3Listener != null)
                mOnRFGoogleBillingV3Listener.onError(billingResult.getResponseCode());

        }

    }

    /**
     * Entries are added by hackingCheck and removed only after a consume succeeds with
     * ERROR_SUCCESS; entries with any other verdict, or whose consume fails, stay in the list.
     */
    private ArrayList<RFGoogleBillingPurchase> mRFGoogleBillingPurchaseList = new ArrayList<RFGoogleBillingPurchase>();

    /**
     * Runs when a consume finishes; the purchase token links the result back to the entry and
     * verdict set by handlePurchase.
     */
    ConsumeResponseListener consumeListener = (billingResult, purchaseToken) -> {

        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {

            RFGoogleBillingPurchase pGoogleBillingPurchase = null;

            for(int i=0; i< mRFGoogleBillingPurchaseList.size(); i++) {
                if( mRFGoogleBillingPurchaseList.get(i).mPurchase.getPurchaseToken().equals(purchaseToken)) {
                    pGoogleBillingPurchase = mRFGoogleBillingPurchaseList.get(i);
                    break;
                }
            }

            // Any verdict other than the three checked here produces no listener callback.
            if( pGoogleBillingPurchase.mErrorCode == ERROR_HACKING ){

                if(mOnRFGoogleBillingV3Listener != null)
                    mOnRFGoogleBillingV3Listener.onError(ERROR_HACKING);
            }
            else if( pGoogleBillingPurchase.mErrorCode == ERROR_CANCEL ) {

                if(mOnRFGoogleBillingV3Listener != null)
                    mOnRFGoogleBillingV3Listener.onError(ERROR_CANCEL);
            }

            else if( pGoogleBillingPurchase.mErrorCode == ERROR_SUCCESS ) {

                if(mOnRFGoogleBillingV3Listener != null) {
                    // Reports the purchase's first SKU, matching the id used to find the entry in
                    // handlePurchase.
                    mOnRFGoogleBillingV3Listener.onSuccess(pGoogleBillingPurchase.mPurchase.getSkus().get(0));
                }

                pGoogleBillingPurchase.reSet();
                mRFGoogleBillingPurchaseList.remove(pGoogleBillingPurchase);

            }



        } else {

            // The raw billing response code is forwarded, and the entry keeps its verdict in the
            // queue.
            if(mOnRFGoogleBillingV3Listener != null)
                mOnRFGoogleBillingV3Listener.onError(billingResult.getResponseCode());

        }
    };

    /**
     * Adds the entry before calling onTokenGet, so a listener that calls handlePurchase straight
     * from that callback will find it.
     */
    private void hackingCheck(Purchase purchase) {

        RFGoogleBillingPurchase pGoogleBillingPurchase = new RFGoogleBillingPurchase();
        pGoogleBillingPurchase.mPurchase = purchase;

        mRFGoogleBillingPurchaseList.add(pGoogleBillingPurchase);

        // Seven values in fixed order: device id, package name, first SKU, purchase token,
        // purchase time, purchase state, developer payload; the listener relies on these
        // positions.
        String[] tokens = new String[]{
                Utils.getDeviceUUID(mContext),
                purchase.getPackageName(),
                purchase.getSkus().get(0),
                purchase.getPurchaseToken(),
                String.valueOf(purchase.getPurchaseTime()),
                String.valueOf(purchase.getPurchaseState()),
                purchase.getDeveloperPayload() };

        if(mOnRFGoogleBillingV3Listener != null)
            mOnRFGoogleBillingV3Listener.onTokenGet(tokens);

    }

}
