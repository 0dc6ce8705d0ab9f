/*
 * One access level of a permission set: the access value plus optional user-id and group lists.
 * The lists are kept as StringifyArrayList, so they read from a JSON array or from a
 * comma-separated string. Setters copy the given list into a new StringifyArrayList, so later
 * changes to the caller's list don't reach it. Null stays null.
 */
package com.quickblox.module.custom.model;

import com.google.gson.annotations.SerializedName;
import com.quickblox.internal.core.helper.StringifyArrayList;

import java.util.ArrayList;

public class QBPermissionsLevel {

    @SerializedName("access")
    private String access;
    @SerializedName("ids")
    private StringifyArrayList usersIds;
    @SerializedName("groups")
    private StringifyArrayList groups;

    public QBPermissionsLevel(String access) {
        this.access = access;
    }

    public String getAccess() {
        return access;
    }

    public ArrayList<String> getUsersIds() {
        return usersIds;
    }

    public void setUsersIds(ArrayList<String> usersIds) {
        this.usersIds = toStringifyList(usersIds);
    }

    public ArrayList<String> getGroups() {
        return groups;
    }

    public void setGroups(ArrayList<String> groups) {
        this.groups = toStringifyList(groups);
    }

    public String getGroupsAsString() {
        // For example, groups [a, b] give "a,b", and no groups give null.
        return groups == null ? null : String.join(",", groups);
    }

    private static StringifyArrayList toStringifyList(ArrayList<String> items) {
        if (items == null) {
            return null;
        }
        StringifyArrayList list = new StringifyArrayList();
        list.addAll(items);
        return list;
    }
}
