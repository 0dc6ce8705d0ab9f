/*
 * Runs the custom-object parsing outside a test. A room object with one field is wrapped in a
 * query, a JSON answer with an id and extra fields is processed, and both the parsed result and
 * the original object are printed. The second line shows that processResponse also copies fields
 * such as _id and beds into the object the query was built from.
 */
package com.quickblox.module.custom;

import com.quickblox.core.rest.RestResponse;
import com.quickblox.internal.module.custom.query.QueryBaseCustomObject;
import com.quickblox.module.custom.model.QBCustomObject;
import com.quickblox.module.custom.result.QBCustomObjectResult;

// The README's example: a result is handed its query and the server's raw JSON answer
public class CustomObjectsExample {

    public static void main(String[] args) {
        QBCustomObject room = new QBCustomObject("Room");
        room.getFields().put("name", "Deluxe");

        String answer = "{\"_id\":\"51f0c1\",\"name\":\"Deluxe\",\"beds\":2,\"user_id\":7}";
        QBCustomObjectResult result = new QBCustomObjectResult();
        result.processResponse(new QueryBaseCustomObject(room), new RestResponse(answer));

        System.out.println("parsed: " + result.getCustomObject());
        System.out.println("room id: " + room.getFields().get("_id") + ", beds: " + room.getFields().get("beds"));
    }
}
