// Stand-in for JNLua (the Corona engine's Lua binding, not served): Lua's value types, in Lua's order.
package com.naef.jnlua;

public enum LuaType {
    NIL, BOOLEAN, LIGHTUSERDATA, NUMBER, STRING, TABLE, FUNCTION, USERDATA, THREAD
}
