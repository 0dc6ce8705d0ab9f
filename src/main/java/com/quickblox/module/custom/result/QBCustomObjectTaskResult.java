/*
 * Collects custom objects that are added one at a time through addCoToList; nothing is parsed from
 * the response here.
 */
package com.quickblox.module.custom.result;

import com.quickblox.core.result.Result;
import com.quickblox.module.custom.model.QBCustomObject;

import java.util.ArrayList;

public class QBCustomObjectTaskResult extends Result {
    ArrayList<QBCustomObject> items = new ArrayList<QBCustomObject>();


    public QBCustomObjectTaskResult() {
        super();
    }


    /**
     * Returns the held list itself, so any changes the caller makes show up in this result.
     */
    public ArrayList<QBCustomObject> getCustomObjects() {
        return items;
    }

    public void addCoToList(QBCustomObject qbCustomObject){
        items.add(qbCustomObject);
    }

}
