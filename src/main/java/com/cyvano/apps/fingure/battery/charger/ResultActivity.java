package com.cyvano.apps.fingure.battery.charger;

import android.app.Activity;
import android.os.Bundle;

/**
 * Opened by both charging paths of StartActivity: tells that the charge has finished.
 */
public class ResultActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This layout's result_text shows the charge_finished string, as ChargingAndExitTest
        // checks.
        setContentView(R.layout.result_main);
    }
}
