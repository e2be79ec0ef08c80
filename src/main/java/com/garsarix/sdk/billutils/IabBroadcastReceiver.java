/*
 * Forwards each broadcast this receiver gets to the one listener given at construction and ignores
 * the intent's contents. When the listener is null, deliveries do nothing, and the listener cannot
 * be swapped out afterwards.
 */
package com.garsarix.sdk.billutils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class IabBroadcastReceiver extends BroadcastReceiver {
    private final OnBroadcastListener listener;

    public IabBroadcastReceiver(OnBroadcastListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (listener != null) {
            listener.onReceived();
        }
    }

    /**
     * Listener to define code to be executed when the broadcast is received.
     */
    public interface OnBroadcastListener {
        void onReceived();
    }
}
