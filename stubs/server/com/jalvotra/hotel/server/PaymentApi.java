/* Part of the hotel server stand-in: the endpoints of payments: bank transfer, BNI virtual account, GoPay, card. */
package com.jalvotra.hotel.server;

final class PaymentApi {

    static void register(final HotelServer server) {
    }
}
