/*
 * Stand-in for the payment provider's drop-in payment screen (no payment service here). It takes
 * no payment: it finishes at once with RESULT_CANCELED (unpaid), unless a test's own call set a
 * paid result, which it then returns once with RESULT_OK and the extras
 * "com.braintreepayments.api.dropin.EXTRA_PAYMENT_METHOD_NONCE" (String) and
 * "com.braintreepayments.api.dropin.EXTRA_PAYMENT_METHOD" (the PaymentMethod, a real class of
 * braintree-api 1.6.2).
 * Test hook: BraintreePaymentActivity.setPaidResult(String nonce, PaymentMethod method); null
 * clears it.
 */
package com.braintreepayments.api.dropin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.braintreepayments.api.models.PaymentMethod;

import java.io.Serializable;

public class BraintreePaymentActivity extends Activity {

    private static final String EXTRA_PAYMENT_METHOD_NONCE = "com.braintreepayments.api.dropin.EXTRA_PAYMENT_METHOD_NONCE";
    private static final String EXTRA_PAYMENT_METHOD = "com.braintreepayments.api.dropin.EXTRA_PAYMENT_METHOD";

    private static String paidNonce;
    private static PaymentMethod paidMethod;

    /** Test hook: the payment the next drop-in screen returns; a null nonce means unpaid. */
    public static synchronized void setPaidResult(String nonce, PaymentMethod method) {
        paidNonce = nonce;
        paidMethod = method;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        synchronized (BraintreePaymentActivity.class) {
            if (paidNonce == null) {
                setResult(RESULT_CANCELED);
            } else {
                Intent data = new Intent();
                data.putExtra(EXTRA_PAYMENT_METHOD_NONCE, paidNonce);
                data.putExtra(EXTRA_PAYMENT_METHOD, (Serializable) paidMethod);
                setResult(RESULT_OK, data);
                paidNonce = null;
                paidMethod = null;
            }
        }
        finish();
    }
}
