/* Part of the hotel server stand-in: the endpoints of hotel information: profile, gallery, facilities, contacts, nearby places, events, promos, comments. */
package com.jalvotra.hotel.server;

final class InfoApi {

    static void register(final HotelServer server) {
    }
}
