/*
 * Builds the activity before the script runs, so CoronaEnvironment already holds it and the
 * application context. It then reads the ShadowVibrator, which recorded the calls made on the
 * vibrator service.
 */
package com.pelrorel.fidget.spinner;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Vibrator;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaRuntime;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowVibrator;

/**
 * Starts the app as the engine would, under Robolectric: the activity, then the Lua script that the
 * system property script names (default example/main.lua), and prints what the device's vibrator
 * was last told. It asserts nothing; run it by name.
 */
@RunWith(RobolectricTestRunner.class)
public class Main {
    @Test
    public void start() throws Exception {
        ShadowLog.stream = System.out;
        ActivityController<CoronaActivity> activity = Robolectric.buildActivity(CoronaActivity.class).setup();
        // Override with -Dscript=path; a relative path resolves against the working directory.
        String script = System.getProperty("script", "example/main.lua");
        // run returns only after the script and every task it queued have finished, so the
        // vibrator state read next is final. The path also serves as the chunk name.
        new CoronaRuntime().run(new String(Files.readAllBytes(Paths.get(script)), StandardCharsets.UTF_8), script);
        ShadowVibrator vibrator = shadowOf((Vibrator) activity.get().getSystemService(Context.VIBRATOR_SERVICE));
        System.out.println("vibrator: " + vibrator.getMilliseconds() + " ms, pattern " + Arrays.toString(vibrator.getPattern())
                + " repeating from " + vibrator.getRepeat() + ", cancelled " + vibrator.isCancelled());
        // Ending the lifecycle sends onSuspended and onExiting to the runtime listeners and clears
        // the activity from CoronaEnvironment.
        activity.pause().stop().destroy();
    }
}
