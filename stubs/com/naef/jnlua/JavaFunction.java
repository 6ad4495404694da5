// Stand-in for JNLua (the Corona engine's Lua binding, not served): a Java function that Lua can call.
package com.naef.jnlua;

public interface JavaFunction {
    /** Reads its arguments from the stack of L and returns how many values it left on top. */
    int invoke(LuaState L);
}
