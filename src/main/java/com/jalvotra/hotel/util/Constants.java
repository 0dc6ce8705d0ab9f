package com.jalvotra.hotel.util;

/* App-wide settings. */
public class Constants {

    // Base of the card-payment API whose /callback/ and /redirect/ pages the 3-D Secure dialog watches
    // (no trailing slash: callers append "/callback/" and "/redirect/"). The system property
    // payment_api_url overrides the default.
    public static String getPaymentApiUrl() {
        return System.getProperty("payment_api_url", "https://payment.example/api/v1");
    }
}
