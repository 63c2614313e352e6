// Stand-in for Baidu's game SDK, which can't be had here: only the members the adapter calls.
// It shows no ad: when the game comes back from a pause, the ad page closes at once.
package com.baidu.gamesdk;

import android.app.Activity;

public class ActivityAdPage {

    public interface Listener {
        void onClose();
    }

    private final Listener listener;
    private boolean paused;

    public ActivityAdPage(Activity activity, Listener listener) {
        this.listener = listener;
    }

    public void onPause() {
        paused = true;
    }

    public void onResume() {
        if (paused) {
            paused = false;
            listener.onClose();
        }
    }

    public void onStop() {
    }

    public void onDestroy() {
    }
}
