/*
 * Drives MainActivity through its lifecycle with Robolectric. It checks the five product buttons,
 * that a click before set-up does nothing, that purchases made under this package are shown and
 * consumed, and that another package's purchase is shown as ERROR_HACKING. It also checks that
 * destroying the activity releases the billing instance. The assertions rely on billing callbacks
 * run from the main looper, which the later lifecycle steps and the explicit idle() calls let
 * through.
 */
package com.seltadex.hidepokemonbb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;

import com.android.billingclient.api.PaidPurchases;
import com.seltadex.googlebilling.RFGoogleBillingV3;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsAndBuysAProductOnceSetUp() {
        // Clears state that an earlier test in the same process may have left.
        PaidPurchases.owned().clear();
        RFGoogleBillingV3.releaseInstence();   // as in a new process
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
        MainActivity activity = controller.get();
        assertEquals("com.seltadex.hidepokemonbb", activity.getPackageName());
        assertEquals("hidepokemonbb", activity.getString(com.tnkfactory.framework.R.string.app_name));
        // setContentView made the button layout the only child of the content frame.
        ViewGroup buttons = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // One button per entry of RFGoogleInAppList.inAppProductIds.
        assertEquals(5, buttons.getChildCount());

        // Before set-up a click does nothing.
        PaidPurchases.add(activity.getPackageName(), "com.seltadex.hidepokemonbb3");
        // mIsSetupSuccess is still false, so purchaseStart is not called; the product added above
        // is found later by set-up's owned-purchase check instead.
        buttons.getChildAt(2).performClick();
        assertNull(ShadowToast.getTextOfLatestToast());
        controller.start().resume().visible();   // set-up; its owned-purchase check finishes this one
        assertEquals("com.seltadex.hidepokemonbb3", ShadowToast.getTextOfLatestToast());
        // onTokenGet saw this app's package, so the verdict was success and the purchase was
        // consumed.
        assertTrue(PaidPurchases.owned().isEmpty());

        // The store already owns this one: the click's billing flow leads to it, and it is this app's.
        PaidPurchases.add(activity.getPackageName(), "com.seltadex.hidepokemonbb5");
        buttons.getChildAt(4).performClick();
        // Runs the queued flow result and the consume that follows it.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("com.seltadex.hidepokemonbb5", ShadowToast.getTextOfLatestToast());
        assertTrue(PaidPurchases.owned().isEmpty());

        // Another package's purchase fails the hacking check.
        PaidPurchases.add("com.example.other", "com.seltadex.hidepokemonbb1");
        buttons.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // onError shows the code as text, so the toast is ERROR_HACKING's number.
        assertEquals(String.valueOf(RFGoogleBillingV3.ERROR_HACKING), ShadowToast.getTextOfLatestToast());

        // Kept to compare with what getInstence gives after destroy.
        RFGoogleBillingV3 billing = RFGoogleBillingV3.getInstence(activity);
        controller.pause().stop().destroy();
        // onDestroy released the instance, so getInstence builds a new one.
        assertNotSame(billing, RFGoogleBillingV3.getInstence(activity));
    }
}
