/*
 * Shows a single-line text prompt and reports its outcome to a JniLib callback: status 0 with the
 * typed text on OK, or -1 with null on Cancel, Back or a touch outside.
 */
package com.lanlerel.ZenPinball;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.InputType;
import android.widget.EditText;

import com.lanlerel.px.JniLib;

public class InputTextDialog
{
	private MainActivity mActivity = null;
	private AlertDialog.Builder builder = null;
	public InputTextDialog(MainActivity pMainActivity)
	{	
		mActivity = pMainActivity;
	}
	
	public void Show(final String pTitle, final String pOkButtonText, final String pCancelButtonText, final int pCallback)
	{	
		// The dialog is built and shown on the UI thread, so Show can be called from any thread
		// and returns before the user answers.
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run()
			{
				builder = new AlertDialog.Builder(mActivity);

				builder.setTitle(pTitle);

				// Set an EditText view to get user input 
				final EditText input = new EditText(mActivity);
				input.setInputType(InputType.TYPE_CLASS_TEXT);
				builder.setView(input);

				builder.setPositiveButton(pOkButtonText, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton)
					{
						// An empty field on OK reports status 0 with an empty string.
						String value = input.getText().toString();
						if (value!=null)
						{
							JniLib.onRequestCompleted(pCallback, 0, value);
						}
						else
						{
							JniLib.onRequestCompleted(pCallback, -1, null);
						}
					}
				});

				builder.setNegativeButton(pCancelButtonText, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton)
					{
						JniLib.onRequestCompleted(pCallback, -1, null);
					}
				});

				// Back or a touch outside the prompt cancels it, reported as Cancel is.
				builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog)
					{
						JniLib.onRequestCompleted(pCallback, -1, null);
					}
				});

				builder.show();
			}
		});
	}
}
