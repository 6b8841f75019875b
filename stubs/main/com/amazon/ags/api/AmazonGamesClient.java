// Stand-in for Amazon GameCircle (not served by any registry): called members only.
package com.amazon.ags.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.EnumSet;

/** The games service client. It is always there: initialize answers with a ready client later on the main looper. */
public class AmazonGamesClient {
    public static void initialize(Context context, final AmazonGamesCallback callback, EnumSet<AmazonGamesFeature> features) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onServiceReady(new AmazonGamesClient()));
    }

    /** Nothing is bound here, so there is nothing to let go. */
    public static void release() {
    }

    /** There is no native GameCircle library to hand the client to. */
    public void initializeJni() {
    }
}
