package com.lanlerel.px;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

/**
 * A service of the activity, found by its name through getService. The activity forwards its
 * lifecycle to it; every callback is empty here.
 */
public abstract class PXService {

    protected PXActivity m_Activity = null;

    public void register(PXActivity activity) {
        m_Activity = activity;
    }

    public abstract String getServiceName();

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
}
