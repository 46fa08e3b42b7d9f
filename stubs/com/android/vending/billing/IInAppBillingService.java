// Stand-in for the Play Store's in-app billing AIDL interface, which MainActivity declares a
// field of; no member of it is called.
package com.android.vending.billing;

import android.os.IInterface;

public interface IInAppBillingService extends IInterface {
}
