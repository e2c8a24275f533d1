/*
 * Collects a module's registrations in insertion-ordered containers without touching the server.
 * inject() later hands each registration to its registry, and eject() removes the same entries.
 * Event listeners are kept as two parallel lists, where index i of events pairs with index i of
 * listeners. This lets one event take several listeners and one listener serve several events.
 */
package org.obrarix.modules;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.obrarix.chatcommands.ChatCommandHandler;
import org.obrarix.chatcommands.ChatCommandManager;
import org.obrarix.events.Event;
import org.obrarix.events.EventListener;
import org.obrarix.items.Item;
import org.obrarix.items.ItemImplRegistry;
import org.obrarix.remote.RemoteConsole;
import org.obrarix.remote.RemoteCommandHandler;
import org.obrarix.sessions.SessionManager;
import org.obrarix.sessions.SessionMessageHandler;

/**
 * What a module registers in its constructor; inject() registers all of it with the server,
 * eject() takes it back.
 */
public final class ModulePayload {
    /**
     * Keyed maps keep one entry per key, so registering the same name or message id twice in one
     * module keeps only the last handler.
     */
    private final Map<String, Class<? extends Item>> itemImpls = new LinkedHashMap<String, Class<? extends Item>>();
    private final Map<Integer, SessionMessageHandler> msgHandlers = new LinkedHashMap<Integer, SessionMessageHandler>();
    private final List<Event> events = new ArrayList<Event>();
    private final List<EventListener> listeners = new ArrayList<EventListener>();
    private final Map<String, ChatCommandHandler> chatCmds = new LinkedHashMap<String, ChatCommandHandler>();
    private final Map<String, RemoteCommandHandler> remoteCmds = new LinkedHashMap<String, RemoteCommandHandler>();

    public void itemImpl(String name, Class<? extends Item> impl) {
	this.itemImpls.put(name, impl);
    }

    public void msgHandler(int msgId, SessionMessageHandler handler) {
	this.msgHandlers.put(msgId, handler);
    }

    /**
     * The two lists always grow together here, which keeps their indices aligned for inject and
     * eject.
     */
    public void eventListener(Event event, EventListener listener) {
	this.events.add(event);
	this.listeners.add(listener);
    }

    public void chatCmd(String name, ChatCommandHandler handler) {
	this.chatCmds.put(name, handler);
    }

    public void remoteCmd(String name, RemoteCommandHandler handler) {
	this.remoteCmds.put(name, handler);
    }

    /**
     * Item implementations are registered first; other registrations follow in a fixed order.
     */
    public void inject() {
	for(Map.Entry<String, Class<? extends Item>> impl : this.itemImpls.entrySet()) {
	    ItemImplRegistry.get().register(impl.getKey(), impl.getValue());
	}
	for(Map.Entry<Integer, SessionMessageHandler> handler : this.msgHandlers.entrySet()) {
	    SessionManager.getInstance().registerHandler(handler.getKey(), handler.getValue());
	}
	for(int i = 0; i < this.events.size(); i++) {
	    this.events.get(i).addListener(this.listeners.get(i));
	}
	for(Map.Entry<String, ChatCommandHandler> cmd : this.chatCmds.entrySet()) {
	    ChatCommandManager.getInstance().register(cmd.getKey(), cmd.getValue());
	}
	for(Map.Entry<String, RemoteCommandHandler> cmd : this.remoteCmds.entrySet()) {
	    RemoteConsole.register(cmd.getKey(), cmd.getValue());
	}
    }

    /**
     * Item implementations and chat commands are removed by name alone. If another module has
     * registered the same name since, that module's entry is removed as well. Message handlers are
     * removed by id together with the handler object.
     */
    public void eject() {
	for(String name : this.itemImpls.keySet()) {
	    ItemImplRegistry.get().unregister(name);
	}
	for(Map.Entry<Integer, SessionMessageHandler> handler : this.msgHandlers.entrySet()) {
	    SessionManager.getInstance().unregisterHandler(handler.getKey(), handler.getValue());
	}
	for(int i = 0; i < this.events.size(); i++) {
	    this.events.get(i).removeListener(this.listeners.get(i));
	}
	for(String name : this.chatCmds.keySet()) {
	    ChatCommandManager.getInstance().unregister(name);
	}
	for(String name : this.remoteCmds.keySet()) {
	    RemoteConsole.unregister(name);
	}
    }
}
