// Stand-in for the Corona engine's activity (the engine is not served): it sets itself in
// CoronaEnvironment and tells the runtime listeners when it pauses, resumes and closes.
package com.ansca.corona;

import android.app.Activity;
import android.os.Bundle;

public class CoronaActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CoronaEnvironment.applicationContext = getApplicationContext();
        CoronaEnvironment.coronaActivity = this;
    }

    @Override
    protected void onPause() {
        super.onPause();
        CoronaEnvironment.tell(CoronaRuntimeListener::onSuspended);
    }

    @Override
    protected void onResume() {
        super.onResume();
        CoronaEnvironment.tell(CoronaRuntimeListener::onResumed);
    }

    @Override
    protected void onDestroy() {
        CoronaEnvironment.tell(CoronaRuntimeListener::onExiting);
        CoronaEnvironment.coronaActivity = null;
        super.onDestroy();
    }
}
