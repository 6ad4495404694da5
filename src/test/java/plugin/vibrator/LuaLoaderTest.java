/*
 * Runs plugin.vibrator calls from Lua and checks their effect on Robolectric's ShadowVibrator for
 * the application's vibrator service. The tests cover a plain duration, patterns and how the Lua
 * repeat argument maps to Android's repeat index, cancel, and hasVibrator before and after the
 * activity is destroyed. Each test starts a fresh activity, and each script runs in a fresh
 * runtime.
 */
package plugin.vibrator;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Vibrator;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaRuntime;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.luaj.vm2.LuaValue;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVibrator;

@RunWith(RobolectricTestRunner.class)
public class LuaLoaderTest {
    /**
     * Kept so that a test can take the activity through destroy.
     */
    private ActivityController<CoronaActivity> activity;
    private ShadowVibrator vibrator;

    @Before
    public void startActivity() {
        activity = Robolectric.buildActivity(CoronaActivity.class).setup();
        vibrator = shadowOf((Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE));
    }

    /** Runs script after vibrator = require 'plugin.vibrator' and gives its global result. */
    private static LuaValue run(String script) {
        CoronaRuntime runtime = new CoronaRuntime();
        runtime.run("vibrator = require 'plugin.vibrator'\n" + script, "test");
        return runtime.getLuaState().globals.get("result");
    }

    @Test
    public void requireGivesTheLibraryAndNewHapticReturnsNothing() {
        // select('#', ...) counts nil results too, so 0 means newHaptic returns no values at all
        // rather than nil.
        assertEquals(0, run("for _, name in ipairs{'hasVibrator', 'vibrate', 'cancel', 'newHaptic'} do\n"
                + "  assert(type(vibrator[name]) == 'function', name)\n"
                + "end\n"
                + "result = select('#', vibrator.newHaptic())").toint());
    }

    @Test
    public void vibrateForMilliseconds() {
        run("vibrator.vibrate(500)");
        assertTrue(vibrator.isVibrating());
        assertEquals(500, vibrator.getMilliseconds());
    }

    @Test
    public void vibratePatternWithOneBasedClampedRepeat() {
        run("vibrator.vibrate({0, 100, 50})");
        assertFalse(vibrator.isVibrating());

        String pattern = "{0, 100, 50, 100, 50, 200}";
        run("vibrator.vibrate(" + pattern + ")");
        assertArrayEquals(new long[] {0, 100, 50, 100, 50, 200}, vibrator.getPattern());
        // With no repeat argument the index is -1, Android's value for no repeat.
        assertEquals(-1, vibrator.getRepeat());
        // Each pair is a Lua repeat and the Android index expected: 3 counts from 1 and gives 2, 0
        // and -3 give 0, and 9, past the six-entry pattern, gives 4.
        int[][] repeatAndIndex = {{0, 0}, {-3, 0}, {3, 2}, {9, 4}};
        for (int[] repeat : repeatAndIndex) {
            // Each call overwrites the pattern and repeat that the shadow last recorded, so one
            // shadow serves the whole loop.
            run("vibrator.vibrate(" + pattern + ", " + repeat[0] + ")");
            assertEquals("repeat " + repeat[0], repeat[1], vibrator.getRepeat());
        }
    }

    @Test
    public void cancelStopsTheVibration() {
        run("vibrator.vibrate(500)\nvibrator.cancel()");
        assertTrue(vibrator.isCancelled());
        assertFalse(vibrator.isVibrating());
    }

    @Test
    public void hasVibratorIsNilWithNoActivity() {
        assertEquals(LuaValue.TRUE, run("result = vibrator.hasVibrator()"));
        // onDestroy clears CoronaEnvironment's activity, so getCoronaActivity returns null and the
        // plugin answers nil instead of a boolean.
        activity.pause().stop().destroy();
        assertEquals(LuaValue.NIL, run("result = vibrator.hasVibrator()"));
    }
}
