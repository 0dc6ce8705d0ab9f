/*
 * A user of the SDK: its id is what chat logins are built from.
 */
package com.quickblox.module.users.model;

public class QBUser {

    private Integer id;

    public QBUser(Integer id) {
        this.id = id;
    }

    public Integer getId() {
        return id;
    }
}
