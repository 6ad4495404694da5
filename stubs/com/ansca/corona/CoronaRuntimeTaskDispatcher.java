// Stand-in for the Corona engine (not served): sends tasks to the runtime of a Lua state.
package com.ansca.corona;

import com.naef.jnlua.LuaState;

public class CoronaRuntimeTaskDispatcher {
    private final CoronaRuntime runtime;

    public CoronaRuntimeTaskDispatcher(LuaState luaState) {
        runtime = CoronaRuntime.of(luaState);
    }

    public void send(CoronaRuntimeTask task) {
        runtime.send(task);
    }
}
