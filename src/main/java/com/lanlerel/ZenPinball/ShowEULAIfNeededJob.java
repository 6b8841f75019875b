/*
 * Gates the game on a one-time EULA acceptance kept in private shared preferences. run reads the
 * flag and completes the job at once if it is set. Otherwise it loads the text asset and shows a
 * dialog whose buttons complete the job with 0 or -1. Only accepting stores the flag and notifies
 * the activity.
 */
package com.lanlerel.ZenPinball;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.lanlerel.px.JniLib;

import java.io.InputStream;
import java.util.Scanner;

/**
 * Runs on the UI thread. Until the EULA has once been accepted on this install, it shows the EULA
 * text with an accept and a refuse button; otherwise it only completes the request.
 */
public class ShowEULAIfNeededJob implements Runnable
{
	private static final String PREFS = "eula";
	private static final String ACCEPTED = "accepted";

	protected int m_JobID;
	protected String m_Title;
	protected String m_Accept;
	protected String m_Refuse;
	protected String m_TextFile;

	public ShowEULAIfNeededJob(int jobID, String title, String accept, String refuse, String textFile)
	{
		m_JobID = jobID;
		m_Title = title;
		m_Accept = accept;
		m_Refuse = refuse;
		m_TextFile = textFile;
	}

	public static boolean NeedToShowEULA(Context context)
	{
		// A missing flag reads as false, so a fresh install or cleared app data shows the EULA.
		return !context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(ACCEPTED, false);
	}

	public void run()
	{
		final MainActivity activity = (MainActivity)JniLib.getActivity();
		if (!NeedToShowEULA(activity))
		{
			JniLib.onRequestCompleted(m_JobID, 0, null);
			return;
		}

		String text = "";
		try
		{
			InputStream in = activity.getAssets().open(m_TextFile);
			// The \A delimiter makes next() return the whole stream as one token; an empty file
			// yields no token, hence the empty fallback.
			Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
			text = scanner.hasNext() ? scanner.next() : "";
			in.close();
		}
		catch (Exception e)
		{
			// A missing or unreadable asset still shows the dialog, with an empty message.
			e.printStackTrace();
		}

		// The dialog is not cancelable, so the job finishes only through one of the two buttons.
		new AlertDialog.Builder(activity)
			.setTitle(m_Title)
			.setMessage(text)
			.setCancelable(false)
			.setPositiveButton(m_Accept, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which)
				{
					// The flag is written before the job completes, so a later run sees the
					// acceptance.
					activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(ACCEPTED, true).apply();
					JniLib.onRequestCompleted(m_JobID, 0, null);
					activity.OnEULAAccepted(true);
				}
			})
			.setNegativeButton(m_Refuse, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which)
				{
					// Refusing leaves the flag unset, so the EULA shows again the next time the
					// job runs.
					JniLib.onRequestCompleted(m_JobID, -1, null);
				}
			})
			.show();
	}
}
