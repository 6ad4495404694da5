// Stand-in for the Corona engine's Lua helpers (the engine is not served): references to Lua values
// and events dispatched to Lua listeners.
package com.ansca.corona;

import com.naef.jnlua.LuaState;

import java.util.ArrayList;
import java.util.List;

import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;

public final class CoronaLua {
    public static final int REFNIL = -1;
    private static final List<LuaValue> refs = new ArrayList<LuaValue>();

    private CoronaLua() {}

    /** A function, or a table with a function under the event's name. */
    public static boolean isListener(LuaState L, int index, String eventName) {
        LuaValue listener = L.get(index);
        return listener.isfunction() || listener.istable() && listener.get(eventName).isfunction();
    }

    public static synchronized int newRef(LuaState L, int index) {
        int free = refs.indexOf(LuaValue.NIL);
        if (free >= 0) {
            refs.set(free, L.get(index));
            return free;
        }
        refs.add(L.get(index));
        return refs.size() - 1;
    }

    /** Frees the reference; REFNIL is left alone. */
    public static synchronized void deleteRef(LuaState L, int ref) {
        if (ref != REFNIL) {
            refs.set(ref, LuaValue.NIL);
        }
    }

    /** Pushes an event table with the given name. */
    public static void newEvent(LuaState L, String eventName) {
        LuaTable event = new LuaTable();
        event.set("name", eventName);
        L.push(event);
    }

    /** Pops the event on top and calls the listener with it; a table's method as (table, event). */
    public static void dispatchEvent(LuaState L, int ref, int nresults) {
        // nresults is ignored and no results are pushed back, unlike Corona's dispatch, which
        // leaves that many of the listener's results on the stack.
        LuaValue event = L.get(-1);
        L.pop(1);
        if (ref == REFNIL) {
            return;
        }
        LuaValue listener = refs.get(ref);
        if (listener.isfunction()) {
            listener.call(event);
        } else {
            listener.method(event.get("name"), event);
        }
    }
}
