/*
 * Keeps the downloaded body in memory instead of a file. DownloadJob feeds each received chunk to
 * OnDataReceived, which appends it to a growing buffer that starts at 1024 bytes. GetResult
 * returns that buffer with the header and sizes.
 */
package com.lanlerel.ZenPinball;

import java.io.IOException;

import org.apache.http.util.ByteArrayBuffer;

public class DownloadFileToMemoryJob extends DownloadJob
{
	protected ByteArrayBuffer       m_Data = null;
		
	public DownloadFileToMemoryJob( int CallbackID, int ProgressCallbackID, String URL, String PostData, boolean WithHeader)
	{
		super( CallbackID, ProgressCallbackID, URL, PostData, WithHeader );
		
		m_Data                   = new ByteArrayBuffer(1024);
	}			
		
	@Override
    public JobRunResult GetResult()
	{
		Result ret = new Result();
		ret.m_JobID 	  = m_ID;
		ret.m_ErrorCode   = m_ErrorCode;
		// buffer() returns the backing array, whose length can exceed the bytes received.
		// m_DataSize, taken from m_ReadedByteNum, gives the count of valid bytes.
		ret.m_Data        = m_Data.buffer();
		ret.m_Header      = ( m_Header != null ) ? m_Header.buffer() : null;
		ret.m_HeaderSize  = m_HeaderSize;
		ret.m_DataSize    = m_ReadedByteNum.get();
		
		return ret;
	}
	
	
	@Override
	protected void OnDataReceived( final byte[] iData, final int iOffset, final int iDataSize ) throws IOException
	{			
		m_Data.append( iData, iOffset, iDataSize );
	}	
	
	
	class Result extends JobRunResult
	{
		public byte[]        m_Data;
		public int           m_DataSize;
		public byte[]        m_Header;
		public int           m_HeaderSize;
	}	
	
}
