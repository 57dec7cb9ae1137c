/* Stand-in for the Paystack SDK (see PaystackSdk): what a charge is made of, which no service reads here. */
package co.paystack.android.model;

public class Charge {

    public void setCard(Card card) {
    }

    public void setAmount(int amount) {
    }

    public void setCurrency(String currency) {
    }

    public void setEmail(String email) {
    }

    public void setReference(String reference) {
    }
}
