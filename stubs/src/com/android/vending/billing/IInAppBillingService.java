// Stand-in for Google Play's in-app billing service (IAB v3, com.android.vending.billing.IInAppBillingService).
// There is no Play store here: the service is always reachable, and getBuyIntent answers
// RESPONSE_CODE 1 (the user cancelled), so nothing is ever bought. The store's purchase screen is
// absent: no answer holds a BUY_INTENT.
package com.android.vending.billing;

import android.os.Bundle;
import android.os.IBinder;

/**
 * Only "inapp" at version 3 or above answers 0 here, so even "subs" answers 3; asInterface ignores
 * the binder rather than wrapping it.
 */
public interface IInAppBillingService {
    int isBillingSupported(int apiVersion, String packageName, String type);

    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload);

    abstract class Stub {
        /** The store's service behind the binder bindService handed over. */
        public static IInAppBillingService asInterface(IBinder binder) {
            return new IInAppBillingService() {
                @Override
                public int isBillingSupported(int apiVersion, String packageName, String type) {
                    return apiVersion >= 3 && "inapp".equals(type) ? 0 : 3;
                }

                @Override
                public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("RESPONSE_CODE", 1);
                    return bundle;
                }
            };
        }
    }
}
