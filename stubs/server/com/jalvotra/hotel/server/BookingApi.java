/* Part of the hotel server stand-in: the endpoints of rooms, availability, vouchers and bookings. */
package com.jalvotra.hotel.server;

final class BookingApi {

    static void register(final HotelServer server) {
    }
}
