package com.jalvotra.hotel.util;

/* A spinner item (e.g. a card expiry month): numeric id, code and the label shown in the list. */
public class CustomSpinner {

    public int id;
    public String code;
    public String label;

    public CustomSpinner(int id, String code, String label) {
        this.id = id;
        this.code = code;
        this.label = label;
    }

    @Override
    public String toString() {
        return label;
    }
}
