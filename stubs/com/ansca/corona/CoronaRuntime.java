// Stand-in for the Corona engine's runtime (the engine is not served). It owns a Lua state, loads
// plugin.x.LuaLoader on require 'plugin.x' as the engine does, runs a script as the engine runs
// main.lua, and then runs the tasks sent to it on the same (Lua) thread until none are left.
package com.ansca.corona;

import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;

import java.util.Map;
import java.util.Queue;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.luaj.vm2.LuaError;
import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.lib.OneArgFunction;

public class CoronaRuntime {
    private static final Map<LuaState, CoronaRuntime> runtimes = new WeakHashMap<LuaState, CoronaRuntime>();
    private final LuaState luaState = new LuaState();
    private final Queue<CoronaRuntimeTask> tasks = new ConcurrentLinkedQueue<CoronaRuntimeTask>();

    public CoronaRuntime() {
        runtimes.put(luaState, this);
        LuaTable searchers = (LuaTable) luaState.globals.get("package").get("searchers");
        searchers.insert(1, new OneArgFunction() {
            @Override
            public LuaValue call(LuaValue name) {
                try {
                    Object loader = Class.forName(name.tojstring() + ".LuaLoader").getConstructor().newInstance();
                    return luaState.wrap((JavaFunction) loader);
                } catch (ClassNotFoundException e) {
                    return valueOf("\n\tno class '" + name + ".LuaLoader'");
                } catch (ReflectiveOperationException e) {
                    throw new LuaError(e);
                }
            }
        });
    }

    static CoronaRuntime of(LuaState luaState) {
        return runtimes.get(luaState);
    }

    public LuaState getLuaState() {
        return luaState;
    }

    void send(CoronaRuntimeTask task) {
        tasks.add(task);
    }

    /** Runs script, telling the runtime listeners onLoaded before it and onStarted after it. */
    public void run(String script, String name) {
        CoronaEnvironment.runtime = this;
        CoronaEnvironment.tell(CoronaRuntimeListener::onLoaded);
        luaState.globals.load(script, name).call();
        CoronaEnvironment.tell(CoronaRuntimeListener::onStarted);
        for (CoronaRuntimeTask task; (task = tasks.poll()) != null; ) {
            task.executeUsing(this);
        }
    }
}
