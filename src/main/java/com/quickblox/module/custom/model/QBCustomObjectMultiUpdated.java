/*
 * Gson target for a multi-update answer, with the updated objects under items and unknown ids
 * under not_found; a key that is absent leaves its getter null.
 */
package com.quickblox.module.custom.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class QBCustomObjectMultiUpdated {

    @SerializedName("items")
    private ArrayList<QBCustomObject> items;
    @SerializedName("not_found")
    private ArrayList<String> notFound;

    public ArrayList<QBCustomObject> getItems() {
        return items;
    }

    public ArrayList<String> getNotFound() {
        return notFound;
    }
}
