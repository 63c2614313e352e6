// Stand-in for Baidu's game SDK, which can't be had here: only the members the adapter calls.
// It collects no analytics.
package com.baidu.gamesdk;

import android.app.Activity;

public class ActivityAnalytics {

    public ActivityAnalytics(Activity activity) {
    }

    public void onPause() {
    }

    public void onResume() {
    }
}
