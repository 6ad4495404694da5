/*
 * Exposes Firebase Remote Config to Lua scripts in a Corona app as a module of seven functions,
 * which invoke registers under the name Lua passes in. init has to run first, because it
 * initializes the Firebase app and fills the shared remoteConfig field that every other function
 * reads. fetchData starts an asynchronous fetch and activates the fetched values when it
 * completes. It then sends a firebaseConfig event with an isError flag to an optional Lua
 * listener, through a task that the Corona runtime runs. The get functions read a value by key and
 * push it to Lua, and setDefaults copies a Lua table into the default values.
 */
package plugin.firebaseConfig;

import android.support.annotation.NonNull;

import com.ansca.corona.CoronaEnvironment;
import com.ansca.corona.CoronaLua;
import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeListener;
import com.ansca.corona.CoronaRuntimeTask;
import com.ansca.corona.CoronaRuntimeTaskDispatcher;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.LuaType;
import com.naef.jnlua.NamedJavaFunction;

import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("WeakerAccess")
public class LuaLoader implements JavaFunction, CoronaRuntimeListener {

    //region constructor
    public LuaLoader()
    {
        // Set up this plugin to listen for Corona runtime events to be received by methods
        // onLoaded(), onStarted(), onSuspended(), onResumed(), and onExiting().
        CoronaEnvironment.addRuntimeListener(this);
    }
    // endregion

    // region interface
    @SuppressWarnings({"unchecked", "SpellCheckingInspection"})
    @Override
    public int invoke(LuaState L) {
        // The name each entry returns from getName() becomes its key in the Lua module table, so
        // renaming one changes the Lua API.
        NamedJavaFunction[] luaFunctions = new NamedJavaFunction[] {
                new init(),
                new fetchData(),
                new getDouble(),
                new getBoolean(),
                new getLong(),
                new getString(),
                new setDefaults()
        };
        // Argument 1 is the library name, and the functions are registered as a table under that
        // name, which becomes the single value returned to require.
        String libName = L.toString( 1 );
        L.register(libName, luaFunctions);

        return 1;
    }

    @Override
    public void onLoaded(CoronaRuntime runtime) {

    }

    @Override
    public void onStarted(CoronaRuntime runtime) {

    }

    @Override
    public void onSuspended(CoronaRuntime runtime) {

    }

    @Override
    public void onResumed(CoronaRuntime runtime) {

    }

    @Override
    public void onExiting(CoronaRuntime runtime) {

    }

    /**
     * Turns the value at a stack index into a Java string for use as a map key. A number goes
     * through toNumber, a double, so the integer key 1 becomes "1.0" rather than "1". Every other
     * type is left to LuaState.toString.
     */
    static String getStringFrom(LuaState L, int index)
    {
         LuaType t = L.type(index);
         String result;
         switch (t)
         {
             case NUMBER:
                 result = String.valueOf(L.toNumber(index));
                 break;
             default:
                 result = L.toString(index);
                 break;
         }
         return result;
    }
    // endregion

    // region implementation
    private class init implements NamedJavaFunction {

        @Override
        public String getName() {
            return "init";
        }

        @Override
        public int invoke(LuaState luaState) {
            // The default Firebase app is set up from the Corona application context before Remote
            // Config is asked for its instance, because that instance belongs to the app.
            FirebaseApp.initializeApp(
                    CoronaEnvironment.getApplicationContext());
            // Every other function dereferences this field, so calling any of them before init
            // reaches a null remoteConfig.
            remoteConfig = FirebaseRemoteConfig.getInstance();
            return 0;
        }
    }

    private class fetchData implements NamedJavaFunction {

        @Override
        public String getName() {
            return "fetchData";
        }

        @Override
        public int invoke(LuaState luaState) {
            // The reference stays REFNIL when argument 1 is not accepted as a listener for the
            // firebaseConfig event name.
            int listener = CoronaLua.REFNIL;
            if (CoronaLua.isListener( luaState, 1, "firebaseConfig" ))
            {
                // newRef keeps the listener reachable in the Lua registry until deleteRef runs in
                // the completion task.
                listener = CoronaLua.newRef( luaState, 1 );
            }
            // The dispatcher is built here, while on the Lua call, so that the later completion
            // callback can hand its Lua work to the runtime instead of touching the Lua state
            // itself.
            final CoronaRuntimeTaskDispatcher dispatcher = new CoronaRuntimeTaskDispatcher(luaState);
            // It is copied into a final local so that the anonymous classes below can capture it.
            final int finalListener = listener;
            remoteConfig.fetch()
                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            // Both branches activate the fetched values and send the same event.
                            // They differ only in isError, which is false on success and true on
                            // failure.
                            if (task.isSuccessful()) {
                                remoteConfig.activateFetched();
                                dispatcher.send(new CoronaRuntimeTask() {
                                    @Override
                                    public void executeUsing(CoronaRuntime coronaRuntime) {
                                        LuaState L = coronaRuntime.getLuaState();
                                        CoronaLua.newEvent( L, "firebaseConfig" );

                                        // The boolean is pushed above the new event table, and
                                        // setField then pops it into that table, which sits at -2.
                                        L.pushBoolean(false);
                                        L.setField( -2, "isError");

                                        try
                                        {
                                            // Exceptions from the listener are swallowed, so the
                                            // deleteRef below still runs.
                                            CoronaLua.dispatchEvent( L, finalListener, 0 );
                                        }
                                        catch (Exception ignored) {}
                                        // The registry reference is released once the single event
                                        // has been sent, so each fetchData call delivers at most
                                        // one event.
                                        CoronaLua.deleteRef( L, finalListener );
                                    }
                                });
                            } else {
                                remoteConfig.activateFetched();
                                dispatcher.send(new CoronaRuntimeTask() {
                                    @Override
                                    public void executeUsing(CoronaRuntime coronaRuntime) {
                                        LuaState L = coronaRuntime.getLuaState();
                                        CoronaLua.newEvent( L, "firebaseConfig" );

                                        L.pushBoolean(true);
                                        L.setField( -2, "isError");

                                        try
                                        {
                                            CoronaLua.dispatchEvent( L, finalListener, 0 );
                                        }
                                        catch (Exception ignored) {}
                                        CoronaLua.deleteRef( L, finalListener );
                                    }
                                });
                            }
                        }
                    });
            // The call returns with no results, and the fetch outcome reaches Lua only through the
            // listener event.
            return 0;
        }
    }

    /**
     * Argument 1 is the key. The result is pushed as a Lua number, and the count of 1 returns it.
     */
    private class getDouble implements NamedJavaFunction {
        @Override
        public String getName() {
            return "getDouble";
        }

        @Override
        public int invoke(LuaState luaState) {
            if (luaState.isString(2)) {
                // A string second argument is passed to the library as the second parameter.
                luaState.pushNumber(remoteConfig.getDouble(
                        luaState.toString(1), luaState.toString(2)));
            } else {
                luaState.pushNumber(remoteConfig.getDouble(luaState.toString(1)));
            }
            return 1;
        }
    }

    private class getBoolean implements NamedJavaFunction {
        @Override
        public String getName() {
            return "getBoolean";
        }

        @Override
        public int invoke(LuaState luaState) {
            // The arguments follow the same pattern as getDouble: a key in argument 1 and an
            // optional string in argument 2.
            if (luaState.isString(2)) {
                luaState.pushBoolean(remoteConfig.getBoolean(luaState.toString(1),
                        luaState.toString(2)));
            } else {
                luaState.pushBoolean(remoteConfig.getBoolean(luaState.toString(1)));
            }
            return 1;
        }
    }

    private class getLong implements NamedJavaFunction {
        @Override
        public String getName() {
            return "getLong";
        }

        @Override
        public int invoke(LuaState luaState) {
            if (luaState.isString(2)) {
                luaState.pushNumber(remoteConfig.getLong(luaState.toString(1),
                        luaState.toString(2)));
            } else {
                // The long is pushed as a Lua number, which is a double, so a value above 2^53
                // loses precision. For example, 9007199254740993 arrives in Lua as
                // 9007199254740992.
                luaState.pushNumber(remoteConfig.getLong(luaState.toString(1)));
            }
            return 1;
        }
    }

    private class getString implements NamedJavaFunction {
        @Override
        public String getName() {
            return "getString";
        }

        @Override
        public int invoke(LuaState luaState) {
            // isString is also true for numbers, so a call such as getString("k", 5) passes "5" as
            // the second parameter.
            if (luaState.isString(2)) {
                luaState.pushString(remoteConfig.getString(luaState.toString(1),
                        luaState.toString(2)));
            } else {
                luaState.pushString(remoteConfig.getString(luaState.toString(1)));
            }
            return 1;
        }
    }

    private class setDefaults implements NamedJavaFunction {
        @Override
        public String getName() {
            return "setDefaults";
        }

        @Override
        public int invoke(LuaState luaState) {
            // The nil on top starts next's walk over the table at index 1. Each step leaves the
            // key at -2 and the value at -1.
            luaState.pushNil();
            int tableIndex = 1;
            Map<String, Object> params = new HashMap<String, Object>();
            while (luaState.next(tableIndex)) {
                String paramName = getStringFrom(luaState, -2);
                // A Lua number passes this check as well, so it is first stored as a string and
                // then overwritten by the Double below. Booleans fail this check and are handled
                // only by the next one.
                if (luaState.isString(-1)) {
                    params.put(paramName, getStringFrom(luaState, -1));
                }
                if (luaState.isBoolean(-1)) {
                    params.put(paramName, luaState.toBoolean(-1));
                }
                // Lua's isString is also true for numbers, so only a Lua number is stored as a
                // Double: 5 as 5.0, "5" as "5". Values that are neither string, boolean nor number
                // are skipped.
                if (luaState.type(-1) == LuaType.NUMBER) {
                    params.put(paramName, luaState.toNumber(-1));
                }
                // Only the value is popped, which leaves the key on top as next needs for the
                // following step. A duplicate key after conversion, such as 1 and "1.0", keeps
                // whichever value the walk reaches last.
                luaState.pop(1);
            }
            // As in the getters, an optional string in argument 2 is passed on as the second
            // parameter of setDefaults.
            if (luaState.isString(2)) {
                remoteConfig.setDefaults(params, luaState.toString(2));
            } else {
                remoteConfig.setDefaults(params);
            }
            return 0;
        }
    }


    // endregion

    // region fields
    @SuppressWarnings("FieldCanBeLocal")
    private FirebaseRemoteConfig remoteConfig;
    // endregion

}
