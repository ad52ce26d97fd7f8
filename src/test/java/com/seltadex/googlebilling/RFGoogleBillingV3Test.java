/*
 * Tests RFGoogleBillingV3 under Robolectric against purchases that PaidPurchases puts in the owned
 * list: set-up, the tokens reported for owned purchases, how purchase result codes map to listener
 * events and toasts, how handlePurchase verdicts consume purchases, and release. Each test begins
 * with an empty owned list and a freshly built instance. Billing callbacks only arrive when idle()
 * drains the main looper, and each idle() returns just the events recorded since the previous
 * call, so assertions read as before and after steps.
 */
package com.seltadex.googlebilling;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.PaidPurchases;
import com.android.billingclient.api.Purchase;
import com.seltadex.common.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RFGoogleBillingV3Test {

    /**
     * The tests expect index 1 of the product list to be this id, since purchaseStart(1) reports
     * it once owned.
     */
    private static final String PRODUCT = "com.seltadex.hidepokemonbb2";
    /**
     * Toast text expected when handlePurchase gets a product with no pending purchase; compared
     * exactly.
     */
    private static final String PURCHASE_FAILED_TOAST = "\uad6c\ub9e4 \ub3c4\uc911 \uc624\ub958\uac00 \ubc1c\uc0dd\ud558\uc600\uc2b5\ub2c8\ub2e4.";

    /**
     * Listener events as strings in arrival order; idle() drains and clears it.
     */
    private final List<String> mEvents = new ArrayList<>();
    /**
     * The last array given to onTokenGet, kept so a test can check every element.
     */
    private String[] mTokens;
    private Activity mActivity;
    private RFGoogleBillingV3 mBilling;

    @Before
    public void setUp() {
        // The owned list persists across tests, so it is emptied before the new instance's set-up
        // queries it.
        PaidPurchases.owned().clear();
        // Drops any instance a previous test left, so start() gets a new one tied to this test's
        // listener.
        RFGoogleBillingV3.releaseInstence();
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
        mBilling = start();
    }

    private RFGoogleBillingV3 start() {
        RFGoogleBillingV3 billing = RFGoogleBillingV3.getInstence(mActivity);
        // Turns each callback into a string such as "error 6" or "tokens <product>", the form
        // every assertion compares.
        billing.setOnRFGoogleBillingV3Listener(new RFGoogleBillingV3.OnRFGoogleBillingV3Listener() {
            public void onError(int code) { mEvents.add("error " + code); }
            public void onSuccess(String productId) { mEvents.add("success " + productId); }
            public void onTokenGet(String[] tokens) { mEvents.add("tokens " + tokens[2]); mTokens = tokens; }
            public void onNoHackingCheckCoinUp(String key, int value) {}
            public void onSetupSuccess() { mEvents.add("setup"); }
            public void onLoading() {}
        });
        return billing;
    }

    private List<String> idle() {
        // Runs every task queued on the main looper, letting billing callbacks fire, then returns
        // a copy of the recorded events and clears the list.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> events = new ArrayList<>(mEvents);
        mEvents.clear();
        return events;
    }

    @Test
    public void setupSucceedsOnceProductsLoad() {
        // getInstence does not finish set-up itself: the flag stays false until the looper runs
        // the queued callbacks.
        assertFalse(mBilling.mIsSetupSuccess);
        assertEquals(List.of("setup"), idle());
        assertTrue(mBilling.mIsSetupSuccess);
    }

    @Test
    public void ownedPurchasesGiveTheirSevenTokens() {
        // Added before idle so the owned-purchase check that follows set-up finds it, which is why
        // its tokens come after "setup".
        Purchase purchase = PaidPurchases.add(mActivity.getPackageName(), PRODUCT);
        assertEquals(List.of("setup", "tokens " + PRODUCT), idle());
        // Order expected: device UUID, package name, product id, purchase token, purchase time as
        // text, then "1" and an empty string; MainActivity relies on indexes 1 and 2.
        assertArrayEquals(new String[]{Utils.getDeviceUUID(mActivity), mActivity.getPackageName(), PRODUCT,
                purchase.getPurchaseToken(), String.valueOf(purchase.getPurchaseTime()), "1", ""}, mTokens);
    }

    @Test
    public void failedOwnedPurchaseQueryGivesErrorEtc() {
        mBilling.purchaseCheck();   // before the connection is up
        // The early query fails and is reported as ERROR_ETC ahead of the setup event.
        assertEquals(List.of("error " + RFGoogleBillingV3.ERROR_ETC, "setup"), idle());
    }

    @Test
    public void purchaseResultsFollowTheirCode() {
        // Lets set-up finish first, so the following calls run on a ready instance.
        idle();
        mBilling.purchaseStart(1);   // not owned: the flow ends cancelled
        // A cancelled flow produces no listener event at all.
        assertEquals(List.of(), idle());
        Purchase purchase = PaidPurchases.add(mActivity.getPackageName(), PRODUCT);
        // An OK update is handled like an owned purchase: its tokens go to onTokenGet for a
        // verdict.
        mBilling.onPurchasesUpdated(PaidPurchases.result(BillingResponseCode.OK), Collections.singletonList(purchase));
        assertEquals(List.of("tokens " + PRODUCT), idle());
        mBilling.purchaseStart(1);   // now owned: the flow reports it
        assertEquals(List.of("tokens " + PRODUCT), idle());
        // SERVICE_UNAVAILABLE produces no listener event, only the toast checked next.
        mBilling.onPurchasesUpdated(PaidPurchases.result(BillingResponseCode.SERVICE_UNAVAILABLE), null);
        assertEquals(List.of(), idle());
        assertEquals("\uc778\ud130\ub137 \uc5f0\uacb0\uc744 \ud655\uc778\ud574 \uc8fc\uc138\uc694.", ShadowToast.getTextOfLatestToast());
        // Any other code, 6 here, reaches onError unchanged.
        mBilling.onPurchasesUpdated(PaidPurchases.result(6), null);
        assertEquals(List.of("error 6"), idle());
    }

    @Test
    public void successfulVerdictConsumesAndLeavesThePendingList() {
        PaidPurchases.add(mActivity.getPackageName(), PRODUCT);
        idle();
        // A success verdict consumes the purchase, so the owned list empties and onSuccess gets
        // the product id.
        mBilling.handlePurchase(PRODUCT, RFGoogleBillingV3.ERROR_SUCCESS);
        assertEquals(List.of("success " + PRODUCT), idle());
        assertTrue(PaidPurchases.owned().isEmpty());
        mBilling.handlePurchase(PRODUCT, RFGoogleBillingV3.ERROR_SUCCESS);   // no longer pending
        assertEquals(List.of(), idle());
        // A product with no pending entry gives only the failure toast and no listener event.
        assertEquals(PURCHASE_FAILED_TOAST, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void failingVerdictsConsumeAndReportTheirCode() {
        PaidPurchases.add(mActivity.getPackageName(), PRODUCT);
        PaidPurchases.add(mActivity.getPackageName(), "com.seltadex.hidepokemonbb3");
        idle();
        // Each failing verdict still consumes its purchase and then passes the verdict code to
        // onError, in call order.
        mBilling.handlePurchase(PRODUCT, RFGoogleBillingV3.ERROR_HACKING);
        mBilling.handlePurchase("com.seltadex.hidepokemonbb3", RFGoogleBillingV3.ERROR_CANCEL);
        assertEquals(List.of("error " + RFGoogleBillingV3.ERROR_HACKING, "error " + RFGoogleBillingV3.ERROR_CANCEL), idle());
        assertTrue(PaidPurchases.owned().isEmpty());
        // The hacked entry stays pending, but the store no longer holds it: the consume fails.
        mBilling.handlePurchase(PRODUCT, RFGoogleBillingV3.ERROR_SUCCESS);
        // The consume's own response code is what onError receives.
        assertEquals(List.of("error " + BillingResponseCode.ITEM_NOT_OWNED), idle());
    }

    @Test
    public void unknownProductIsNotConsumed() {
        PaidPurchases.add(mActivity.getPackageName(), PRODUCT);
        idle();
        // No pending purchase has this id, so nothing is consumed or reported: the owned entry
        // stays and only the toast appears.
        mBilling.handlePurchase("com.seltadex.hidepokemonbb4", RFGoogleBillingV3.ERROR_SUCCESS);
        assertEquals(List.of(), idle());
        assertEquals(1, PaidPurchases.owned().size());
        assertEquals(PURCHASE_FAILED_TOAST, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void releaseBuildsANewClientThatConnectsAgain() {
        idle();
        RFGoogleBillingV3.releaseInstence();
        RFGoogleBillingV3 billing = start();
        // Release must lead to a different object whose set-up starts over from false and
        // completes again.
        assertNotSame(mBilling, billing);
        assertFalse(billing.mIsSetupSuccess);
        assertEquals(List.of("setup"), idle());
        assertTrue(billing.mIsSetupSuccess);
    }
}
