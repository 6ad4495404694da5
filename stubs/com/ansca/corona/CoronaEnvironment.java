// Stand-in for the Corona engine (not served): the app's environment, which the engine's activity
// fills in as it is created and destroyed.
package com.ansca.corona;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiConsumer;

public final class CoronaEnvironment {
    static Context applicationContext;
    static CoronaActivity coronaActivity;
    static CoronaRuntime runtime;
    private static final List<CoronaRuntimeListener> listeners = new CopyOnWriteArrayList<CoronaRuntimeListener>();

    private CoronaEnvironment() {}

    public static void addRuntimeListener(CoronaRuntimeListener listener) {
        listeners.add(listener);
    }

    /** Tells every runtime listener of an event of the running runtime, if there is one. */
    static void tell(BiConsumer<CoronaRuntimeListener, CoronaRuntime> event) {
        if (runtime != null) {
            for (CoronaRuntimeListener listener : listeners) {
                event.accept(listener, runtime);
            }
        }
    }

    public static Context getApplicationContext() {
        return applicationContext;
    }

    /** The running activity, or null when none is. */
    public static CoronaActivity getCoronaActivity() {
        return coronaActivity;
    }
}
