/*
 * Gson target for a delete answer: three id lists under the JSON keys deleted, not_found and
 * wrong_permissions. Only Gson sets these fields, so a key missing from the answer leaves its
 * getter returning null.
 */
package com.quickblox.module.custom.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class QBCustomObjectDeleted {

    @SerializedName("deleted")
    private ArrayList<String> deleted;
    @SerializedName("not_found")
    private ArrayList<String> notFound;
    @SerializedName("wrong_permissions")
    private ArrayList<String> wrongPermissions;

    public ArrayList<String> getDeleted() {
        return deleted;
    }

    public ArrayList<String> getNotFound() {
        return notFound;
    }

    public ArrayList<String> getWrongPermissions() {
        return wrongPermissions;
    }
}
