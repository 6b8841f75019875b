/*
 * Builds and shows an alert dialog with no title and up to two buttons, then reports to native
 * code, under the caller's callback ID, how the dialog closed. Android requires run to execute on
 * the UI thread because it shows a dialog. The first button reports 0 and the second reports 1. A
 * dismissal without a button press reports -1.
 */
package com.lanlerel.px;

import android.app.AlertDialog;
import android.content.DialogInterface;

public class SystemMsgBox implements Runnable {
    

    protected String m_Text = "";
    protected String m_Btn1Text = "";
    protected String m_Btn2Text = "";
	protected int m_CallbackID = -1;
	protected boolean m_Completed = false;
    
	public SystemMsgBox(int iCallbackID, String iText, String iBtn1) {
        m_CallbackID = iCallbackID;
        m_Text = iText;
        m_Btn1Text = iBtn1;
	}
	
    public SystemMsgBox(int iCallbackID, String iText, String iBtn1, String iBtn2) {
        m_CallbackID = iCallbackID;
        m_Text = iText;
        m_Btn1Text = iBtn1;
        m_Btn2Text = iBtn2;
    }
	    
	public void run() {
		AlertDialog.Builder mbox = new AlertDialog.Builder(JniLib.getActivity());
		mbox.setTitle("");
        // An empty label leaves the button out. The three-argument constructor leaves m_Btn2Text
        // empty, so its dialog has one button.
        if ( ! m_Btn1Text.isEmpty() )
            mbox.setPositiveButton(m_Btn1Text, new DialogInterface.OnClickListener() {
        	
                public void onClick(DialogInterface dialog, int which) {
                    OnButtonEvent(0);
                }
        	
            });
        if ( ! m_Btn2Text.isEmpty() )
            mbox.setNegativeButton(m_Btn2Text, new DialogInterface.OnClickListener() {
        
                public void onClick(DialogInterface dialog, int which) {
                    OnButtonEvent(1);
                }
        
            });

		mbox.setMessage(m_Text);

		AlertDialog dlg = mbox.create();
	    dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                
                public void onDismiss(DialogInterface dialog) {
                    // A button press already set m_Completed, so the dismissal that follows it
                    // does not report a second time.
                    if ( ! m_Completed )
                        OnButtonEvent(-1);
                }
	    });
        dlg.show();
	}

    protected void OnButtonEvent(int iEvent) {
    	// Notify native code that the requested task has been completed
    	Response r = new Response();
    	r.m_CloseBtn = iEvent;
        JniLib.onRequestCompleted(m_CallbackID, 0, r);
        // This is set only after native code has been notified.
        m_Completed = true;
    }


    public class Response
    {
        public int m_CloseBtn = -1;
    }

}
