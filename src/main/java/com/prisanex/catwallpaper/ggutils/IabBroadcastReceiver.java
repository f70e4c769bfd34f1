package com.prisanex.catwallpaper.ggutils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Broadcast receiver to handle billing updates.
 */
public class IabBroadcastReceiver extends BroadcastReceiver {

    // The Action to use intents with

    public static final String ACTION = "com.android.vending.billing.PURCHASES_UPDATED";

    // Notified whenever a billing broadcast is received

    public final IabBroadcastListener mListener;

    public IabBroadcastReceiver(IabBroadcastListener listener) {
        mListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null listener is allowed, and the broadcast is then ignored. The intent's contents are
        // never read, so listeners only learn that a billing broadcast arrived.
        if (mListener != null) {
            // Notifies that a broadcast has been received.

            mListener.receivedBroadcast();
        }
    }

    /**
     * Listener for billing broadcasts.
     */
    public interface IabBroadcastListener {
        /**
         * Called when a billing broadcast is received.
         */
        void receivedBroadcast();
    }
}
