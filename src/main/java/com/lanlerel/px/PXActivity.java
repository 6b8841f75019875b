/*
 * Keeps lists of services and interfaces and passes each Android lifecycle callback on to them,
 * services first and then interfaces, in the order they were added. onCreate registers every
 * member before any member gets onCreate. Members added later through the dynamic methods are
 * registered and created at once with a null saved state. Name lookups scan the lists and return
 * the first match, or null. onUpdate and onStartupFinished reach only the interfaces.
 */
package com.lanlerel.px;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import java.util.Vector;

public class PXActivity extends Activity {
    
    protected Vector<PXService> m_Services = new Vector<PXService>();
    protected Vector<PXInterface> m_Interfaces = new Vector<PXInterface>();
    
    /**
     * The native library loads here, so it is present before IsUnlimitedDisplay is queried on the
     * next line and before any lifecycle method runs. A subclass override of LoadJNILib runs
     * before that subclass's own fields are initialized.
     */
    public PXActivity()
    {
        LoadJNILib();
        JniLib.m_unlimitedDisplay = JniLib.IsUnlimitedDisplay();
    }
    
    // Subclasses may override this to load a different native library.
    protected void LoadJNILib()
    {
        System.loadLibrary("jnilib");
    }
    
    /**
     * Calls register with this activity on every service, then on every interface.
     */
    public void doRegister() {
    	int n = m_Services.size();
    	int i;
        for(i=0; i<n; i++) {
            PXService tmpService = m_Services.elementAt(i);
            tmpService.register(this);
        }
        n = m_Interfaces.size();
        for(i=0; i<n; i++) {
            PXInterface tmpInterface = m_Interfaces.elementAt(i);
            tmpInterface.register(this);
        }
    }
    
    
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // Registration has to come before the per-member onCreate calls, so each member already
        // holds the activity when it sets itself up.
        doRegister();
        int n = m_Services.size();
        for(int i=0; i<n; i++) {
            PXService tmpService = m_Services.elementAt(i);
            tmpService.onCreate(icicle);
        }
        n = m_Interfaces.size();
        for(int i=0; i<n; i++) {
            PXInterface tmpInterface = m_Interfaces.elementAt(i);
            tmpInterface.onCreate(icicle);
        }
    }
    
    /**
     * Members are torn down before super.onDestroy, as in onStop, while onStart, onPause and
     * onResume call super first and then the members.
     */
    protected void onDestroy() {
        int n = m_Services.size();
        for(int i=0; i<n; i++) {
            PXService tmpService = m_Services.elementAt(i);
            tmpService.onDestroy();
        }

        n = m_Interfaces.size();
        for(int i=0; i<n; i++) {
            PXInterface tmpInterface = m_Interfaces.elementAt(i);
            tmpInterface.onDestroy();
        }

        super.onDestroy();
    }

    protected void onStart() {
        super.onStart();
        int n = m_Services.size();
        for(int i=0; i<n; i++) {
            PXService tmpService = m_Services.elementAt(i);
            tmpService.onStart();
        }
        n = m_Interfaces.size();
        for(int i=0; i<n; i++) {
            PXInterface tmpInterface = m_Interfaces.elementAt(i);
            tmpInterface.onStart();
        }
    }
    
    protected void onStop() {
        int n = m_Services.size();
        for(int i=0; i<n; i++) {
            PXService tmpService = m_Services.elementAt(i);
            tmpService.onStop();
        }
        n = m_Interfaces.size();
        for(int i=0; i<n; i++) {
            PXInterface tmpInterface = m_Interfaces.elementAt(i);
            tmpInterface.onStop();
        }
        super.onStop();
    }
    
    protected void onPause() {
        super.onPause();
        int n = m_Services.size();
        for(int i=0; i<n; i++) {
            PXService tmpService = m_Services.elementAt(i);
            tmpService.onPause();
        }
        n = m_Interfaces.size();
        for(int i=0; i<n; i++) {
            PXInterface tmpInterface = m_Interfaces.elementAt(i);
            tmpInterface.onPause();
        }
    }
    
    protected void onResume() {
        super.onResume();
        int n = m_Services.size();
        for(int i=0; i<n; i++) {
            PXService tmpService = m_Services.elementAt(i);
            tmpService.onResume();
        }
        n = m_Interfaces.size();
        for(int i=0; i<n; i++) {
            PXInterface tmpInterface = m_Interfaces.elementAt(i);
            tmpInterface.onResume();
        }
    }

    
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int n = m_Services.size();
        for(int i=0; i<n; i++) {
            PXService tmpService = m_Services.elementAt(i);
            tmpService.onConfigurationChanged(newConfig);
        }
        n = m_Interfaces.size();
        for(int i=0; i<n; i++) {
            PXInterface tmpInterface = m_Interfaces.elementAt(i);
            tmpInterface.onConfigurationChanged(newConfig);
        }
    }

    /**
     * Every member sees every result whatever the request code, so each member must pick out its
     * own requests.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        int n = m_Services.size();
        for(int i=0; i<n; i++) {
            PXService tmpService = m_Services.elementAt(i);
            tmpService.onActivityResult(requestCode, resultCode, data);
        }
        n = m_Interfaces.size();
        for(int i=0; i<n; i++) {
            PXInterface tmpInterface = m_Interfaces.elementAt(i);
            tmpInterface.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Matches getTypeName by exact, case-sensitive equality. If two members share a name, the one
     * added first wins.
     */
    public PXInterface getInterface(String iInterface)
    {
        int n = m_Interfaces.size();
        for(int i=0; i < n; i++) {
            PXInterface pxi = m_Interfaces.elementAt(i);
            if ( pxi.getTypeName().equals(iInterface) ) {
                return pxi;
            }
        }

        return null;
    }
    
    /**
     * Same search as getInterface but on getServiceName. Callers get null when no service with
     * that name was added, so they must check before casting.
     */
    public PXService getService(String iService)
    {
        int n = m_Services.size();
        for(int i=0; i < n; i++) {
            PXService pxi = m_Services.elementAt(i);
            if ( pxi.getServiceName().equals(iService) ) {
                return pxi;
            }
        }

        return null;
    }

    /**
     * The member is added at the end of the list, so it receives later callbacks after the
     * existing members. It gets null in onCreate because there is no saved state for it.
     */
    public void addDynamicInterface(PXInterface iInterface)
    {
        m_Interfaces.add(iInterface);
        iInterface.register(this);
        iInterface.onCreate(null);
    }

    public void addDynamicService(PXService iService)
    {
        m_Services.add(iService);
        iService.register(this);
        iService.onCreate(null);
    }
    
    /**
     * Only interfaces are updated here. Services get no such callback.
     */
    public void onUpdate() {
        int n = m_Interfaces.size();
        for(int i=0; i < n; i++) {
            PXInterface pxi = m_Interfaces.elementAt(i);
            pxi.onUpdate();
        }
    }
    
    public void onStartupFinished() {
        int n = m_Interfaces.size();
        for(int i=0; i < n; i++) {
            PXInterface pxi = m_Interfaces.elementAt(i);
            pxi.onStartupFinished();
        }
    }
    
}
