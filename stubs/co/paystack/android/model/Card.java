/* Stand-in for the Paystack SDK (see PaystackSdk): a payment card, with a real validity check. */
package co.paystack.android.model;

import java.util.Calendar;

public class Card {

    private final String number, cvc;
    private final Integer expiryMonth, expiryYear;

    public Card(String number, Integer expiryMonth, Integer expiryYear, String cvc) {
        this.number = number;
        this.expiryMonth = expiryMonth;
        this.expiryYear = expiryYear;
        this.cvc = cvc;
    }

    public boolean isValid() {
        Calendar now = Calendar.getInstance();
        int year = expiryYear < 100 ? 2000 + expiryYear : expiryYear;
        int thisYear = now.get(Calendar.YEAR), thisMonth = now.get(Calendar.MONTH) + 1;
        return passesLuhn() && expiryMonth >= 1 && expiryMonth <= 12
                && (year > thisYear || year == thisYear && expiryMonth >= thisMonth)
                && cvc.matches("\\d{3,4}");
    }

    private boolean passesLuhn() {
        if (!number.matches("\\d{12,19}")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < number.length(); i++) {
            int digit = number.charAt(number.length() - 1 - i) - '0';
            if (i % 2 == 1) {
                digit = digit * 2 > 9 ? digit * 2 - 9 : digit * 2;
            }
            sum += digit;
        }
        return sum % 10 == 0;
    }
}
