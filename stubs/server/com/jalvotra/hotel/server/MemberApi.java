/* Part of the hotel server stand-in: the endpoints of members, login, registration, profile and loyalty card. */
package com.jalvotra.hotel.server;

final class MemberApi {

    static void register(final HotelServer server) {
    }
}
