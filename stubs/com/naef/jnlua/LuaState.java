// Stand-in for JNLua's LuaState (the Corona engine's Lua binding, not served). It keeps a stack of
// LuaJ values, as Lua's C API does, and hands all Lua work to LuaJ. Indices 1..n are the current
// call's arguments; negative ones count from the top.
package com.naef.jnlua;

import java.util.ArrayList;
import java.util.List;

import org.luaj.vm2.Globals;
import org.luaj.vm2.LuaError;
import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.lib.VarArgFunction;
import org.luaj.vm2.lib.jse.JsePlatform;

public class LuaState {
    public final Globals globals = JsePlatform.standardGlobals();
    private List<LuaValue> stack = new ArrayList<LuaValue>();

    /** The value at index, or LuaValue.NONE past the top. */
    public LuaValue get(int index) {
        int position = index > 0 ? index - 1 : stack.size() + index;
        return position < stack.size() ? stack.get(position) : LuaValue.NONE;
    }

    public void push(LuaValue value) {
        stack.add(value);
    }

    /** A Lua function that calls function with its arguments as the stack; a Java exception becomes a Lua error. */
    public LuaValue wrap(final JavaFunction function) {
        return new VarArgFunction() {
            @Override
            public Varargs invoke(Varargs args) {
                List<LuaValue> caller = stack;
                stack = new ArrayList<LuaValue>();
                for (int i = 1; i <= args.narg(); i++) {
                    stack.add(args.arg(i));
                }
                try {
                    int results = function.invoke(LuaState.this);
                    return LuaValue.varargsOf(stack.subList(stack.size() - results, stack.size()).toArray(new LuaValue[0]));
                } catch (LuaError e) {
                    throw e;
                } catch (RuntimeException e) {
                    throw new LuaError(e);
                } finally {
                    stack = caller;
                }
            }
        };
    }

    public LuaType type(int index) {
        int type = get(index).type();
        return type < 0 ? null : LuaType.values()[type];
    }

    public boolean isNumber(int index) {
        return get(index).isnumber();
    }

    public boolean isString(int index) {
        return get(index).isstring();
    }

    public boolean isBoolean(int index) {
        return get(index).isboolean();
    }

    public boolean isTable(int index) {
        return get(index).istable();
    }

    public String toString(int index) {
        LuaValue value = get(index);
        return value.isstring() ? value.tojstring() : null;
    }

    public double toNumber(int index) {
        return get(index).tonumber().todouble();
    }

    public boolean toBoolean(int index) {
        return get(index).toboolean();
    }

    public int checkInteger(int index) {
        return get(index).checkint();
    }

    /** Turns the Lua array at index into a long[], the only type asked for. */
    public <T> T checkJavaObject(int index, Class<T> type) {
        // JNLua converts to whatever type is asked for; here any type but long[] fails type.cast
        // with ClassCastException, which wrap turns into a LuaError.
        LuaTable table = get(index).checktable();
        long[] array = new long[table.length()];
        for (int i = 0; i < array.length; i++) {
            array[i] = table.get(i + 1).checklong();
        }
        return type.cast(array);
    }

    public void pushBoolean(boolean value) {
        push(LuaValue.valueOf(value));
    }

    public void pushNumber(double value) {
        push(LuaValue.valueOf(value));
    }

    public void pushString(String value) {
        push(LuaValue.valueOf(value));
    }

    public void pushNil() {
        push(LuaValue.NIL);
    }

    public void pop(int count) {
        stack.subList(stack.size() - count, stack.size()).clear();
    }

    /** t[key] = top, where t is the value at index; pops the top. */
    public void setField(int index, String key) {
        LuaValue table = get(index);
        LuaValue value = get(-1);
        pop(1);
        table.set(key, value);
    }

    /** Pops a key and pushes the next key and value of the table at index; pushes nothing at the end. */
    public boolean next(int index) {
        LuaValue table = get(index);
        LuaValue key = get(-1);
        pop(1);
        Varargs next = table.checktable().next(key);
        if (next.arg1().isnil()) {
            return false;
        }
        push(next.arg1());
        push(next.arg(2));
        return true;
    }

    /** Makes the module table of functions, records it as the loaded module name and leaves it on the stack. */
    public void register(String moduleName, NamedJavaFunction[] functions) {
        LuaTable module = new LuaTable();
        for (NamedJavaFunction function : functions) {
            module.set(function.getName(), wrap(function));
        }
        globals.get("package").get("loaded").set(moduleName, module);
        push(module);
    }
}
