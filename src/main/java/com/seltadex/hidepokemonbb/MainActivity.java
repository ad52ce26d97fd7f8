/*
 * Shows one button per in-app product and buys through the shared RFGoogleBillingV3 instance,
 * acting as its listener. A click starts a purchase only once set-up has succeeded. The billing
 * object reports each purchase through onTokenGet, whose package check gives the verdict for
 * handlePurchase, and results show as toasts of the product id or error code. onDestroy releases
 * the instance, so the next getInstence makes a new one.
 */
package com.seltadex.hidepokemonbb;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.seltadex.googlebilling.RFGoogleBillingV3;
import com.seltadex.googlebilling.RFGoogleInAppList;

public class MainActivity extends Activity implements RFGoogleBillingV3.OnRFGoogleBillingV3Listener {

    private RFGoogleBillingV3 mRFGoogleBillingV3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mRFGoogleBillingV3 = RFGoogleBillingV3.getInstence(this);
        mRFGoogleBillingV3.setOnRFGoogleBillingV3Listener(this);

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        for (int i = 0; i < RFGoogleInAppList.inAppProductIds.size(); i++) {
            // Copied into a final local so each click lambda keeps its own loop index.
            final int position = i;
            Button button = new Button(this);
            button.setText(RFGoogleInAppList.inAppProductIds.get(i));
            button.setOnClickListener(v -> {
                // Products can be bought only once their details are loaded.
                if (mRFGoogleBillingV3.mIsSetupSuccess)
                    mRFGoogleBillingV3.purchaseStart(position);
            });
            layout.addView(button);
        }
        setContentView(layout);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After this, getInstence returns a new object, as MainActivityTest asserts after destroy.
        RFGoogleBillingV3.releaseInstence();
    }

    // Hacking check on the device: the purchase must be this app's own.
    @Override
    public void onTokenGet(String[] tokens) {
        // RFGoogleBillingV3Test shows tokens[1] is the purchase's package name and tokens[2] its
        // product id, so a purchase made under another package gets ERROR_HACKING, which onError
        // then shows as a number.
        int verdict = getPackageName().equals(tokens[1]) ? RFGoogleBillingV3.ERROR_SUCCESS : RFGoogleBillingV3.ERROR_HACKING;
        mRFGoogleBillingV3.handlePurchase(tokens[2], verdict);
    }

    @Override
    public void onSuccess(String productId) {
        Toast.makeText(this, productId, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onError(int code) {
        Toast.makeText(this, String.valueOf(code), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onNoHackingCheckCoinUp(String key, int value) {
    }

    @Override
    public void onSetupSuccess() {
    }

    @Override
    public void onLoading() {
    }
}
