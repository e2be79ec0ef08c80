/*
 * Registers one broadcast receiver for screen-on, screen-off and user-present broadcasts and
 * forwards each to the matching method of the listener given to begin.
 */
package com.garsarix.dzut.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Tells a listener when the screen goes on or off and when the user unlocks the device.
 */
public class ScreenManager {
    private final Context context;
    private final ScreenBroadcastReceiver receiver = new ScreenBroadcastReceiver();
    private IScreenStateListener listener;

    public ScreenManager(Context context) {
        this.context = context;
    }

    /**
     * The listener is stored before registering, so the receiver never runs without it; pair each
     * begin with one unregisterListener, since unregistering a receiver that is not registered
     * throws IllegalArgumentException.
     */
    public void begin(IScreenStateListener listener) {
        this.listener = listener;
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        context.registerReceiver(receiver, filter);
    }

    public void unregisterListener() {
        context.unregisterReceiver(receiver);
    }

    private class ScreenBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // No other action can arrive through the filter built in begin, so no branch handles
            // one.
            String action = intent.getAction();
            if (Intent.ACTION_SCREEN_ON.equals(action)) {
                listener.onScreenOn();
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                listener.onScreenOff();
            } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
                listener.onUserPresent();
            }
        }
    }

    public interface IScreenStateListener {
        void onScreenOn();

        void onScreenOff();

        void onUserPresent();
    }
}
