/*
 * Runs short Lua scripts against plugin.firebaseConfig and checks the globals they leave. They
 * cover getters falling back to defaults, per-namespace defaults, values from a properties file
 * winning over defaults, a failed fetch reported to a table listener while defaults stay in force,
 * and a getter raising a Lua error before init. The fetch source is chosen through a system
 * property.
 */
package plugin.firebaseConfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaRuntime;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.luaj.vm2.LuaValue;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The remote config is one instance for the whole run, so each test uses keys of its own. */
@RunWith(RobolectricTestRunner.class)
public class LuaLoaderTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void startActivity() {
        // Gives CoronaEnvironment the activity and application context before any script runs.
        Robolectric.buildActivity(CoronaActivity.class).setup();
    }

    /** Runs script after config = require 'plugin.firebaseConfig' and gives its globals. */
    private static LuaValue run(String script) {
        // Each call gets a new runtime, so Lua globals never carry over. run also drains queued
        // tasks, so globals set in a fetchData callback are in place when this returns.
        CoronaRuntime runtime = new CoronaRuntime();
        runtime.run("config = require 'plugin.firebaseConfig'\n" + script, "test");
        return runtime.getLuaState().globals;
    }

    private void source(String values) throws Exception {
        File file = new File(folder.getRoot(), "values.properties");
        // null writes nothing, so the folder, fresh for each test, has no such file and the fetch
        // task fails.
        if (values != null) {
            Files.write(file.toPath(), values.getBytes("UTF-8"));
        }
        // The property stays set for later tests in the same JVM, so a test that fetches must call
        // source itself.
        System.setProperty(FirebaseRemoteConfig.SOURCE_PROPERTY, file.toURI().toString());
    }

    @Test
    public void gettersReadTheDefaults() {
        LuaValue g = run("for _, name in ipairs{'init', 'fetchData', 'getDouble', 'getBoolean', 'getLong', 'getString', 'setDefaults'} do\n"
                + "  assert(type(config[name]) == 'function', name)\n"
                + "end\n"
                + "config.init()\n"
                + "config.setDefaults({ count = '5', ratio = 2.75, enabled = true })\n"
                + "config.setDefaults({ count = 7 }, 'named')\n"
                + "text, long, ratio, enabled = config.getString('count'), config.getLong('count'), config.getDouble('ratio'), config.getBoolean('enabled')\n"
                + "named, missing = config.getDouble('count', 'named'), config.getString('missing')");
        assertEquals("5", g.get("text").tojstring());
        assertEquals(5, g.get("long").tolong());
        assertEquals(2.75, g.get("ratio").todouble(), 0);
        assertTrue(g.get("enabled").toboolean());
        // The 'named' namespace stores count under named:count, apart from the plain count of '5',
        // so 7 comes back here.
        assertEquals(7, g.get("named").todouble(), 0);
        // Neither an active value nor a default exists, so getString falls back to its empty
        // result.
        assertEquals("", g.get("missing").tojstring());
    }

    @Test
    public void fetchDataDispatchesTheFetchedValues() throws Exception {
        // 3000000000 exceeds Integer.MAX_VALUE, so this checks that getLong's value reaches Lua
        // without int truncation.
        source("greeting=remote\nbig=3000000000\n");
        LuaValue g = run("config.init()\n"
                + "config.setDefaults({ greeting = 'default' })\n"
                + "config.fetchData(function(event)\n"
                + "  name, isError = event.name, event.isError\n"
                + "  greeting, big = config.getString('greeting'), config.getLong('big')\n"
                + "end)");
        assertEquals("firebaseConfig", g.get("name").tojstring());
        // Compared with FALSE rather than read with toboolean, so a missing isError (nil) fails.
        assertEquals(LuaValue.FALSE, g.get("isError"));
        // The activated fetched value wins over the default 'default'.
        assertEquals("remote", g.get("greeting").tojstring());
        assertEquals(3000000000L, g.get("big").tolong());
    }

    @Test
    public void fetchDataFailsWhenTheSourceCannotBeRead() throws Exception {
        source(null);
        LuaValue g = run("config.init()\n"
                + "config.setDefaults({ kept = 'default' })\n"
                + "listener = {}\n"
                + "function listener:firebaseConfig(event)\n"
                + "  self.isError, self.kept = event.isError, config.getString('kept')\n"
                + "end\n"
                + "config.fetchData(listener)").get("listener");
        assertEquals(LuaValue.TRUE, g.get("isError"));
        // A failed fetch activates nothing, so the default remains.
        assertEquals("default", g.get("kept").tojstring());
    }

    @Test
    public void getterBeforeInitRaisesALuaError() {
        // pcall turns the raised Lua error into a false first result, which is stored in ok.
        assertFalse(run("ok = pcall(config.getString, 'greeting')").get("ok").toboolean());
    }
}
