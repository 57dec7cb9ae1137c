/* Stand-in for the Paystack SDK (see PaystackSdk): a charge's transaction. */
package co.paystack.android;

public class Transaction {
}
