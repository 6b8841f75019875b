// Stand-in for Amazon Device Messaging (not served by any registry): called members only.
package com.amazon.device.messaging;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

/**
 * The app's registration with the push service, kept on the device. startRegister gives the app a
 * new registration id later on the main looper, as the service's answer would.
 */
public class ADM {
    private final SharedPreferences m_Prefs;

    public ADM(Context context) {
        m_Prefs = context.getSharedPreferences("adm", Context.MODE_PRIVATE);
    }

    public String getRegistrationId() {
        return m_Prefs.getString("registration_id", null);
    }

    public void startRegister() {
        new Handler(Looper.getMainLooper()).post(() -> m_Prefs.edit().putString("registration_id", UUID.randomUUID().toString()).apply());
    }
}
