/*
 * Part of the stand-in for the payment provider's drop-in screen (see BraintreePaymentActivity):
 * the texts and amount the screen would show. Serializable, so it travels as an intent extra.
 */
package com.braintreepayments.api.dropin;

import java.io.Serializable;

public class Customization implements Serializable {

    private String submitButtonText;
    private String primaryDescription;
    private String secondaryDescription;
    private String amount;

    public static class CustomizationBuilder {
        private final Customization customization = new Customization();

        public CustomizationBuilder submitButtonText(String text) {
            customization.submitButtonText = text;
            return this;
        }

        public CustomizationBuilder primaryDescription(String text) {
            customization.primaryDescription = text;
            return this;
        }

        public CustomizationBuilder secondaryDescription(String text) {
            customization.secondaryDescription = text;
            return this;
        }

        public CustomizationBuilder amount(String amount) {
            customization.amount = amount;
            return this;
        }

        public Customization build() {
            return customization;
        }
    }
}
