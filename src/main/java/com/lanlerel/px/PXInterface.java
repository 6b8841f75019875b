package com.lanlerel.px;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

/**
 * An interface of the activity, found by its type name through getInterface. The activity forwards
 * its lifecycle, updates and the end of startup to it; every callback is empty here.
 */
public abstract class PXInterface {

    protected PXActivity m_Activity = null;

    public void register(PXActivity activity) {
        m_Activity = activity;
    }

    public abstract String getTypeName();

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onUpdate() {
    }

    public void onStartupFinished() {
    }
}
