/*
 * Downloads into a temporary work file and, on success, renames it to the target name, resuming
 * from any partial work file left by an earlier run. OnStart must run first, since it picks the
 * directory and builds m_WorkFileName. OnRun opens the work file, appending if it already holds
 * bytes. It then lets DownloadJob.OnRun drive the transfer, which hands each chunk to
 * OnDataReceived. OnFinished renames the file and OnCanceled deletes it.
 */
package com.lanlerel.ZenPinball;

import android.content.Context;
import android.os.Environment;

import com.lanlerel.px.JniLib;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class DownloadFileToFileJob extends DownloadJob 
{
	private static final String 	m_TAG = "DownloadFileToFileJob";
	private static final boolean 	m_DEBUG = false;
	
	protected String                m_FileName;
	protected String                m_WorkFileName;
	protected String				m_Path;
	
	protected FileOutputStream      m_FOS = null;
	
		
	public DownloadFileToFileJob( int CallbackID, int ProgressCallbackID, String URL, String PostData, String FileName, boolean WithHeader)
	{
		super( CallbackID, ProgressCallbackID, URL, PostData, WithHeader );
		m_FileName = FileName;
	}
	
	@Override
	public void OnStart()
	{
		String state = Environment.getExternalStorageState();		
		Context ctx = JniLib.getActivity();
		
		if (Environment.MEDIA_MOUNTED.equals(state))
		{
			try
			{
			  // getExternalFilesDir can return null, and the resulting exception falls back to
			  // internal storage.
			  m_Path = ctx.getExternalFilesDir(null).getAbsolutePath() + "/";
			}
			catch( Exception ioe )
			{
			  m_Path = ctx.getFilesDir().getAbsolutePath() + "/";
			}						
		}
		else
		{
		    m_Path = ctx.getFilesDir().getAbsolutePath() + "/";			
	    }

		// For a file name "a.bin" this gives path + "tmp_a.bin.tmp".
		m_WorkFileName     = m_Path + "tmp_" + m_FileName + ".tmp";
	}

	@Override
	public void OnFinished()
	{
		super.OnFinished();
		File w = new File( m_WorkFileName );
		if( w.exists() )
		{
		  	// The rename happens only on success, so a failed run leaves the work file in place to
		  	// resume from.
		  	if( m_ErrorCode == 0 )
		  	{
			  	// From here m_FileName holds the full path, and GetResult reports that path.
			  	m_FileName = m_Path + m_FileName;
			  	w.renameTo( new File( m_FileName ) );
		  	} 
		}
		else
		    if( m_ErrorCode == 0 )
			  m_ErrorCode = -3;
	}
	
	@Override
	public void OnCanceled()
	{
		File w = new File( m_WorkFileName );
		if( w.exists() )
		{
			w.delete();
		}
	}
	
	@Override
	public void OnRun() 
	{
		File w = new File( m_WorkFileName );
		long offset_length = 0;
		try 
		{
		  m_ReadedByteNum.set( 0 );
		  offset_length = 0;
		  if( w.exists() && w.isFile() )
		  {	  
			  // continue a partial download from the existing work file
			  offset_length = w.length();
			  if( offset_length > 0 )
			  {
				  if( m_WithHeader )
				  {
					  // Rewrites the offset entry in the post data to the byte count already on
					  // disk. A line "offset": 0 with a 4096-byte work file becomes "offset":
					  // 4096, and the text from the newline onward is kept. The request is
					  // unchanged if no entry or newline is found.
					  int offsStartPos = m_PostData.indexOf("\"offset");
					  if (offsStartPos != -1)
					  {
						  int offsEndPos = m_PostData.indexOf("\n", offsStartPos);
						  if (offsEndPos != -1)
						  {
							  m_PostData = m_PostData.substring(0, offsStartPos) + "\"offset\": " + offset_length + m_PostData.substring(offsEndPos);
						  }
					  }
				  }
				  // The progress count starts at the bytes already stored, not at zero.
				  m_ReadedByteNum.set((int)offset_length);
				  m_FOS = new FileOutputStream( w, true );
			  }
		  }
		  
		  if( m_FOS == null )
		  {
		    // Reached when there is no non-empty work file, so any earlier file is truncated and
		    // the download starts over.
		    m_FOS = new FileOutputStream( w, false );
		  }
		    
		  super.OnRun();
		} 
		catch (IOException e) 
		{
			// Failing to open the work file reports -1.
			m_ErrorCode = -1;
		} 
		finally 
		{
     	  try 
     	  {
    		// The stream is closed whatever the outcome, before OnFinished or OnCanceled touches
    		// the file.
    		if( m_FOS != null ) 	m_FOS.close();		    	
		  } 
    	  catch (IOException e) 
		  {
		  }
		}  
	}

	@Override
	protected void OnDataReceived( final byte[] iData, final int iOffset, final int iDataSize ) throws IOException
	{			
	  m_FOS.write( iData, iOffset, iDataSize );
	}	
	
	
	@Override
    public JobRunResult GetResult()
	{
		Result ret = new Result();
		ret.m_JobID 	  = m_ID;
		ret.m_ErrorCode   = m_ErrorCode;
		ret.m_Header      = ( m_Header != null ) ? m_Header.buffer() : null;
		ret.m_HeaderSize  = m_HeaderSize;
		ret.m_FileName    = m_FileName;
		
		return ret;
	}
	
	
	class Result extends JobRunResult
	{
		public byte[]        m_Header;
		public int           m_HeaderSize;
		
		public String        m_FileName;		
	}		
	
}
