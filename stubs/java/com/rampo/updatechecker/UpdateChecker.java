/*
 * Stand-in for the UpdateChecker library (not served on Maven Central, and the store page it reads
 * can't be reached here): it checks nothing and so never finds an update.
 */
package com.rampo.updatechecker;

import android.app.Activity;
import android.util.Log;

public class UpdateChecker {
    public UpdateChecker(Activity activity) {
    }

    public static void start() {
        Log.i("UpdateChecker", "no update found");
    }
}
