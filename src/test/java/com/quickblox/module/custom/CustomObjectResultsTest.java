/*
 * Feeds hand-written JSON answers into the custom-object result classes and checks what they
 * expose. Each test wraps a QBCustomObject in a query, calls processResponse with a RestResponse
 * holding the raw body, then reads the parsed objects, id lists, permissions or file fields. The
 * single-object result also writes the parsed fields back into the object its query was built
 * from, and a body that is not JSON leaves both untouched. Permissions are checked both ways: Gson
 * serialisation of a built QBPermissions and parsing of a server answer.
 */
package com.quickblox.module.custom;

import com.google.gson.Gson;
import com.quickblox.core.rest.RestResponse;
import com.quickblox.internal.module.custom.query.QueryBaseCustomObject;
import com.quickblox.internal.module.custom.query.QueryUpdateCustomObjects;
import com.quickblox.module.custom.model.QBCustomObject;
import com.quickblox.module.custom.model.QBPermissions;
import com.quickblox.module.custom.result.QBCOFileUploadResult;
import com.quickblox.module.custom.result.QBCustomObjectDeletedResult;
import com.quickblox.module.custom.result.QBCustomObjectMultiUpdatedResult;
import com.quickblox.module.custom.result.QBCustomObjectPermissionResult;
import com.quickblox.module.custom.result.QBCustomObjectResult;
import com.quickblox.module.custom.result.QBCustomObjectTaskResult;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class CustomObjectResultsTest {

    @Test
    public void singleObjectIsParsedAsQueryClassAndCopiedIntoQueryObject() {
        QBCustomObject room = new QBCustomObject("Room");
        room.getFields().put("name", "Deluxe");
        QBCustomObjectResult result = new QBCustomObjectResult();
        // The answer carries an id, a number and an array besides the name the query sent.
        result.processResponse(new QueryBaseCustomObject(room),
                new RestResponse("{\"_id\":\"r1\",\"name\":\"Deluxe\",\"beds\":2,\"tags\":[\"sea\"]}"));

        // The class name comes from the query's object, since the JSON has none. Non-string values
        // are kept as their JSON text, so 2 becomes "2" and the array stays ["sea"].
        assertEquals("Room", result.getCustomObject().getClassName());
        assertEquals("2", result.getCustomObject().getFields().get("beds"));
        assertEquals("[\"sea\"]", result.getCustomObject().getFields().get("tags"));
        // The query's own object receives the server's _id, so a caller holding it sees the new id
        // without reading the result.
        assertEquals("r1", room.getFields().get("_id"));
    }

    @Test
    public void multiUpdateGivesItemsAndNotFoundIds() {
        QBCustomObjectMultiUpdatedResult result = new QBCustomObjectMultiUpdatedResult();
        // QueryUpdateCustomObjects is built from the class name alone, and every parsed item gets
        // that class name.
        result.processResponse(new QueryUpdateCustomObjects("Room"), new RestResponse(
                "{\"items\":[{\"_id\":\"r1\",\"price\":90},{\"_id\":\"r2\",\"price\":120}],\"not_found\":[\"r3\"]}"));

        assertEquals(2, result.getCustomObjects().size());
        assertEquals("Room", result.getCustomObjects().get(1).getClassName());
        assertEquals("120", result.getCustomObjects().get(1).getFields().get("price"));
        // Ids the server could not find are kept as a list separate from the updated items.
        assertEquals(Arrays.asList("r3"), result.getNotFoundIds());
    }

    @Test
    public void deleteGivesDeletedNotFoundAndWrongPermissionIds() {
        QBCustomObjectDeletedResult result = new QBCustomObjectDeletedResult();
        // Delete answers are three independent id lists, each returned in server order.
        result.processResponse(new QueryBaseCustomObject(new QBCustomObject("Room")), new RestResponse(
                "{\"deleted\":[\"r1\",\"r2\"],\"not_found\":[\"r3\"],\"wrong_permissions\":[\"r4\"]}"));

        assertEquals(Arrays.asList("r1", "r2"), result.getDeleted());
        assertEquals(Arrays.asList("r3"), result.getNotFound());
        assertEquals(Arrays.asList("r4"), result.getWrongPermissions());
    }

    @Test
    public void permissionsAreBuiltAndParsedWithTheirLists() {
        QBPermissions built = new QBPermissions();
        built.setReadPermission("open");
        // Levels given with an id list or a group list serialise it under ids or groups
        // respectively. Read, given only an access string, gets no list key.
        built.setUpdatePermission("open_for_users_ids", new ArrayList<String>(Arrays.asList("3", "7")));
        built.setDeletePermission("open_for_groups", new ArrayList<String>(Arrays.asList("staff", "admins")));
        built.setCustomObjectId("r1");
        String sent = new Gson().toJson(built);
        // Serialisation puts record_id first and nests the three levels under permissions.
        assertEquals("{\"record_id\":\"r1\",\"permissions\":{\"read\":{\"access\":\"open\"},"
                + "\"update\":{\"access\":\"open_for_users_ids\",\"ids\":[\"3\",\"7\"]},"
                + "\"delete\":{\"access\":\"open_for_groups\",\"groups\":[\"staff\",\"admins\"]}}}", sent);

        QBCustomObjectPermissionResult result = new QBCustomObjectPermissionResult();
        result.processResponse(new QueryBaseCustomObject(new QBCustomObject("Room")), new RestResponse(
                "{\"permissions\":{\"read\":{\"access\":\"owner\"},\"update\":{\"access\":\"open_for_users_ids\",\"ids\":\"3,7\"},"
                        + "\"delete\":{\"access\":\"open_for_groups\",\"groups\":[\"staff\",\"admins\"]},\"record_id\":\"r1\"}}"));
        QBPermissions parsed = result.getPermissions();

        assertEquals("r1", parsed.getCustomObjectId());
        assertEquals("owner", parsed.getReadLevel().getAccess());
        assertEquals(Arrays.asList("3", "7"), parsed.getUpdateLevel().getUsersIds());
        assertEquals("staff,admins", parsed.getDeleteLevel().getGroupsAsString());

        // levels that were never set print as such
        QBPermissions readOnly = new QBPermissions();
        readOnly.setReadPermission("open");
        // Levels that were never set print with access null.
        assertEquals("permissions={\"read\":{access:open}, \"update\":{access:null}, \"delete\":{access:null}}",
                readOnly.toString());
        // The same result object is reused with an answer holding only read. Its permissions are
        // replaced, record_id becomes r2, and the missing update level is null.
        result.processResponse(new QueryBaseCustomObject(new QBCustomObject("Room")), new RestResponse(
                "{\"permissions\":{\"read\":{\"access\":\"owner\"},\"record_id\":\"r2\"}}"));
        assertEquals("r2", result.getPermissions().getCustomObjectId());
        assertNull(result.getPermissions().getUpdateLevel());
    }

    @Test
    public void fileUploadGivesFileFieldAndTaskListCollectsObjects() {
        QBCOFileUploadResult upload = new QBCOFileUploadResult();
        upload.processResponse(new QueryBaseCustomObject(new QBCustomObject("Room")), new RestResponse(
                "{\"file_id\":\"f9\",\"name\":\"menu.pdf\",\"size\":2048,\"content_type\":\"application/pdf\"}"));

        assertEquals("f9", upload.getCustomObjectFileField().getFileId());
        assertEquals("menu.pdf", upload.getCustomObjectFileField().getFileName());
        // size arrives as a JSON number and is read back as an integer.
        assertEquals(2048, upload.getCustomObjectFileField().getSize());
        assertEquals("application/pdf", upload.getCustomObjectFileField().getContentType());

        QBCustomObjectTaskResult task = new QBCustomObjectTaskResult();
        QBCustomObject room = new QBCustomObject("Room");
        // addCoToList appends to the task result's list, which then holds exactly the object
        // added.
        task.addCoToList(room);
        assertEquals(Arrays.asList(room), task.getCustomObjects());
    }

    @Test
    public void answerThatIsNotJsonLeavesResultEmptyAndQueryObjectUntouched() {
        QBCustomObject room = new QBCustomObject("Room");
        QBCustomObjectResult result = new QBCustomObjectResult();
        // The body is an HTML error page: parsing yields no object, and the query's object gains
        // no fields such as _id.
        result.processResponse(new QueryBaseCustomObject(room), new RestResponse("<html>502 Bad Gateway</html>"));

        assertNull(result.getCustomObject());
        assertTrue(room.getFields().isEmpty());
    }
}
