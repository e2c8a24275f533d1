/*
 * Consumes a decoration item from the caller's inventory and applies its customData as the room's
 * wallpaper, floor or landscape, then saves the decoration and broadcasts the change to everyone
 * in the room. Only a user flagged hasRoomOwner may use it, and only items of type 'V' qualify.
 */
package org.obrarix.sessions.handlers;

import org.obrarix.items.Item;
import org.obrarix.net.messages.ClientMessage;
import org.obrarix.net.messages.ServerMessage;
import org.obrarix.rooms.instances.RoomInstance;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;

public class ApplyRoomDecoration implements SessionMessageHandler {
    @Override
    public void handle(Session session, ClientMessage request, ServerMessage response) {
        if (session.getRoomUser() == null || !session.getRoomUser().hasRoomOwner)
            return;

        Item item = session.getItemInventory().getItem(request.readInt());

        if (item == null || !item.is('V'))
            return;

        // The item is removed and deleted before its sprite is checked, so a 'V' item whose sprite
        // matches none of the three names is consumed while the room keeps its decoration.
        session.getItemInventory().removeItem(item.id);
        item.delete();

        RoomInstance room = session.getRoomInstance();

        if (item.definition.sprite.equals("wallpaper"))
            room.getInfo().wallpaper = item.customData;
        else if (item.definition.sprite.equals("floor"))
            room.getInfo().floor = item.customData;
        else if (item.definition.sprite.equals("landscape"))
            room.getInfo().landscape = item.customData;

        room.getInfo().saveDecoration();

        response.init(46);
        response.appendStr(item.definition.sprite);
        response.appendStr(item.customData);
        room.broadcast(response);
    }
}
