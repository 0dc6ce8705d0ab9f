/* Part of the hotel server stand-in: the endpoints of in-room services and breakfast vouchers. */
package com.jalvotra.hotel.server;

final class ServiceApi {

    static void register(final HotelServer server) {
    }
}
