/*
 * Stand-in for Google Play in-app billing (a store service, not rebuilt here). It answers unpaid:
 * a purchase goes through for nobody and reports nothing. Only a test's own call to
 * markPurchasedForTest makes a SKU bought; purchase() of it then reports purchased(sku, true).
 */
package torlaza.pro.voicerecorder;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;

class InAppBillingSupporter {
    private final Set<String> purchased_skus = new HashSet<String>();
    private InAppBillingSupporterListener listener;

    void setPurchasedListener(InAppBillingSupporterListener listener) {
        this.listener = listener;
    }

    void purchase(Activity activity, String sku) {
        if (purchased_skus.contains(sku)) {
            if (listener != null) listener.purchased(sku, true);
        } else {
            Log.d("Billing", "not purchased (billing stand-in): " + sku);
        }
    }

    boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    /** For tests only. */
    void markPurchasedForTest(String sku) {
        purchased_skus.add(sku);
    }
}
