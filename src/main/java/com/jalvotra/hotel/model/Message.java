/*
 * Holds one chat message as plain strings set through setters. Being Serializable lets it travel
 * in an Intent or Bundle. ChatRoomThreadAdapter reads its text, createdAt and senderType, where
 * "member" marks the member's own message.
 */
package com.jalvotra.hotel.model;

import java.io.Serializable;

/* One chat message between the member and the hotel (chatget / chatsend / pushed messages). */
public class Message implements Serializable {

    private String id;
    private String message;
    private String createdAt;
    private String senderType;
    private String name;

    public void setId(String id) {
        this.id = id;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getSenderType() {
        return senderType;
    }

    public void setSenderType(String senderType) {
        this.senderType = senderType;
    }

    public void setName(String name) {
        this.name = name;
    }
}
