/* Part of the hotel server stand-in: the endpoints of home, check-in codes, inbox and chat. */
package com.jalvotra.hotel.server;

final class InHotelApi {

    static void register(final HotelServer server) {
    }
}
