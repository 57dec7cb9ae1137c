/*
 * Stand-in for the Paystack SDK, a billing service that is not rebuilt here. It never touches
 * the network: every charge answers unpaid, unless a test's own call has set it to approve.
 */
package co.paystack.android;

import android.app.Activity;
import android.content.Context;

import co.paystack.android.model.Charge;

public class PaystackSdk {

    private static boolean approving;

    public static void initialize(Context context) {
    }

    /** For tests only: no code of the app calls this. */
    public static void setApprovingForTests(boolean approve) {
        approving = approve;
    }

    public static void chargeCard(Activity activity, Charge charge, Paystack.TransactionCallback callback) {
        Transaction transaction = new Transaction();
        callback.beforeValidate(transaction);
        if (approving) {
            callback.onSuccess(transaction);
        } else {
            callback.onError(new Exception("Payment declined: no payment service in this build"), transaction);
        }
    }
}
