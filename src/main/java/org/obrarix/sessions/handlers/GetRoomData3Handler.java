/*
 * Sends a client the full contents of the room its session is in, then enters it. The 'I' item
 * list goes out first. Private rooms then get wall visibility, the 'S' and 'I' item lists, and an
 * ownership flag, while public rooms get their model name. The user list follows. Privileges,
 * statuses, dance and carry states and the onSendUserInfo event per user are delivered only if
 * session.enterRoom() returns true.
 */
package org.obrarix.sessions.handlers;

import java.util.Collection;
import java.util.List;

import org.obrarix.events.Event;
import org.obrarix.items.Item;
import org.obrarix.net.messages.ClientMessage;
import org.obrarix.net.messages.ServerMessage;
import org.obrarix.rooms.instances.RoomInstance;
import org.obrarix.rooms.instances.RoomUser;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;

public class GetRoomData3Handler implements SessionMessageHandler {
    /**
     * Fired with the joining session and each room user, after that user's dance and carry state
     * has been sent.
     */
    public static final Event onSendUserInfo = new Event("OnSendUserInfo");

    @Override
    public void handle(Session session, ClientMessage request, ServerMessage response) {
        RoomInstance instance = session.getRoomInstance();
        List<Item> items = instance.getItems('I');

        response.init(30);
        response.appendInt(items.size());

        for (Item item : items)
            response.appendObject(item);

        // The single response object is reused throughout, and each message is sent before the
        // next init() call rebuilds it.
        session.send(response);

        if (!instance.getInfo().isPublicRoom()) {
            response.init(472);
            response.appendBool(instance.getInfo().hideWalls);
            session.send(response);

            // Private rooms receive 'S' items as message 32 and the 'I' items again as message 45,
            // in addition to the 'I' list already sent as message 30.
            items = instance.getItems('S');
            response.init(32);
            response.appendInt(items.size());
            for (Item item : items)
                response.appendObject(item);
            session.send(response);

            items = instance.getItems('I');
            response.init(45);
            response.appendInt(items.size());
            for (Item item : items)
                response.appendObject(item);
            session.send(response);

            response.init(471);
            response.appendBool(true);
            response.appendInt(instance.getInfo().id);
            response.appendBool(instance.getInfo().ownerId == session.getUser().id);
            session.send(response);
        } else {
            response.init(471);
            response.appendBool(false);
            response.appendStr(instance.getInfo().modelName);
            response.appendBool(false);
            session.send(response);
        }

        // The user list, the status list and the per-user loop all read from this one collection.
        Collection<RoomUser> users = instance.getAllUsers();
        response.init(28);
        response.appendInt(users.size());
        for (RoomUser user : users) {
            response.appendObject(user);
        }
        session.send(response);

        // If enterRoom() returns false, the client has the room data and user list but no
        // privileges or statuses.
        if (session.enterRoom()) {
            session.sendRoomPrivileges();

            response.init(34);
            response.appendInt(users.size());
            for (RoomUser user : users)
                user.appendStatusString(response);
            session.send(response);

            for (RoomUser user : users) {
                if (user.danceId >= 1) {
                    response.init(480);
                    response.appendInt(user.virtualId);
                    response.appendInt(user.danceId);
                    session.send(response);
                }

                if (user.carryItemId != 0 && user.carryItemTimer != 0) {
                    response.init(482);
                    response.appendInt(user.virtualId);
                    response.appendInt(user.carryItemTimer);
                    session.send(response);
                }

                onSendUserInfo.fire(session, user);
            }
        }
    }
}
