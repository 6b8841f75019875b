/*
 * Downloads a URL over HTTP and passes each received chunk to the subclass through OnDataReceived.
 * Atomic counters track the bytes read and the expected total, which Tick reports through JniLib.
 * OnRun opens the connection and optionally posts data. It then either reads a framed stream (an
 * 8-byte prefix, then m_HeaderSize header bytes handed to OnHeaderReceived, then the body) or
 * takes the total from the content length, and reads the body until end of stream. Failures land
 * in m_ErrorCode: -1 for I/O errors, -2 for an interrupted sleep, -3 for a stream that ended
 * before its header was complete.
 */
package com.lanlerel.ZenPinball;

import com.lanlerel.px.JniLib;
import com.lanlerel.px.Job;

import java.io.BufferedInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.util.ByteArrayBuffer;

public abstract class DownloadJob extends Job 
{	
	private static final boolean m_DEBUG = false;
	/**
	 * Counts the bytes handed to OnDataReceived and is never reset here, so a repeated OnRun
	 * resumes from it; being atomic, the getters and Tick can read it while OnRun adds to it.
	 */
	protected AtomicInteger m_ReadedByteNum = new AtomicInteger(0);
	/**
	 * Expected total, 0 while unknown; set from the content length or from the header's size
	 * entry.
	 */
	protected AtomicInteger m_FileByteNum = new AtomicInteger(0);
	/**
	 * Allocated only when WithHeader is true; holds the header bytes that follow the 8-byte
	 * prefix.
	 */
	protected ByteArrayBuffer m_Header = null;
	protected int m_HeaderSize = 0;
	protected boolean m_WithHeader = false;
	protected String m_URL;
	protected String m_PostData;
	protected int m_ProgressCallbackID;
	
	public DownloadJob(int CallbackID, int ProgressCallbackID, String URL, String PostData, boolean WithHeader)
	{
		super(CallbackID);
		m_URL=URL;
		m_WithHeader = WithHeader;
		if(m_WithHeader)
		{
			m_Header = new ByteArrayBuffer(1024);
		}
		m_PostData=PostData;
		m_ProgressCallbackID= ProgressCallbackID;
	}
	
	public int GetReadedByteNum()
	{
		return m_ReadedByteNum.get();
	}
	
	public int GetFileByteNum()
	{
		return m_FileByteNum.get();
	}
	
	@Override
	public void OnRun()
	{
		HttpURLConnection ucon = null;
        InputStream is = null;
        BufferedInputStream bis = null;     
        try
        {
        	URL url = new URL(m_URL);
        	ucon = (HttpURLConnection) url.openConnection();
        	if(!m_WithHeader)
        	{
        		// A job that already received bytes asks only for the rest, e.g. "bytes=3000-"
        		// after 3000 bytes; header-framed streams are always requested from the start.
        		if(m_ReadedByteNum.get()>0)
        		{
        			ucon.setRequestProperty("Range", "bytes="+m_ReadedByteNum.get()+"-");
        		}
        	}
        	// Both timeouts are in milliseconds; when one expires an IOException is raised and the
        	// job ends with error -1.
        	ucon.setConnectTimeout(120000);
        	ucon.setReadTimeout(100000);
    		// An empty post string keeps the default GET; otherwise the string is sent as the
    		// body, and writeBytes keeps only the low byte of each char.
    		if(m_PostData.length()>0)
			{
        		ucon.setDoInput(true);
    	        ucon.setDoOutput(true);
    	        
    	        ucon.setRequestMethod("POST");
    	        ucon.setRequestProperty("Content-Type", "application/octet-stream");
    	        DataOutputStream dos = new DataOutputStream(ucon.getOutputStream());
		        dos.writeBytes(m_PostData);
		        dos.flush();
		        dos.close();
			} 
    		is = ucon.getInputStream();
            bis = new BufferedInputStream(is);                    
            byte[] buf = new byte[1024];
            int readed=0;
            if(m_WithHeader)
            {
            	// stream starts with 8 little-endian bytes: low 32 bits magic value, high 32 bits header size
            	long HeaderSize=0;
            	int HeaderLengthBytes=0;
		    	while(!m_Thread.isInterrupted())
		    	{
		    		readed = bis.read(buf, 0, 1024);
		    		// At end of stream, -3 marks a missing or incomplete header; in both cases
		    		// readed stays -1, which skips the body loop below.
		    		if(readed==-1)
            		{
		    			if(m_Header.length()<m_HeaderSize || m_Header.length()==0 || m_HeaderSize==0)
						{
					    	m_ErrorCode = -3;
		            		break;
						}
						break;
            		}
		    		int i=0;
		    		// Prefix bytes are assembled little-endian and may arrive over several reads,
		    		// since HeaderLengthBytes persists between chunks; prefix bytes 4 to 7 of 10
		    		// 00 00 00 give m_HeaderSize 16.
		    		while(i<readed && HeaderLengthBytes<8)
		    		{
		    			long byteValue=buf[i];
		    			// Java bytes are signed; adding 256 restores the 0-255 value so the shift
		    			// sets only its own byte.
		    			if (byteValue < 0) 
		                    byteValue += 256;
		    			HeaderSize |= byteValue << (HeaderLengthBytes++ * 8);
		    			i++;
		    			if(HeaderLengthBytes==8)
		                {
		                    long lowMask = ((long)1<<32)-1; 
		                    // The low 32 bits must equal a fixed value; any other stream fails
		                    // with an IOException, reported as -1.
		                    if ((((int)(HeaderSize & lowMask)) != -1357432432)) 
		                    {
		                        throw new IOException("Invalid stream: "+(HeaderSize & lowMask));
		                    }
		                    m_HeaderSize = (int)(HeaderSize >> 32);
		                    break;
		                }
		    		}
		    		// Header bytes are copied one at a time, possibly over several reads, until
		    		// m_HeaderSize bytes are held.
		    		while(i<readed && m_Header.length()<m_HeaderSize)
		    		{
		    			m_Header.append(buf, i, 1);
		    			i++;
		    		}
					if(m_Header.length()==m_HeaderSize)
					{
	            		OnHeaderReceived();
					}
	            	// Bytes after the header in this chunk are the first body data; they are
	            	// delivered and counted here, then the header loop ends, so in this mode the
	            	// counter covers body bytes only.
	            	if(i<readed)
	            	{
	            		m_ReadedByteNum.addAndGet(readed-i);
	            		OnDataReceived(buf, i , readed-i);
	            		break;
	            	}
		    	}
            } 
            else 
            {   
            	// getContentLength is -1 when unknown, and the size then stays unknown. On a resumed
            	// request it covers only the remaining range, so the already-read count is added
            	// back. Example: 3000 read plus 7000 remaining gives 10000.
            	int size=ucon.getContentLength();
            	if(size>=0)
            		size+=m_ReadedByteNum.get();
            	if(size>0)
            	{
            		m_FileByteNum.set(size);
            	}
            	else
            		m_FileByteNum.set(0);
            }
            // Skipped when the stream ended during the header or an error code was set.
            if(readed!=-1 && m_ErrorCode == 0)
	    	{
	            while(!m_Thread.isInterrupted())
	            {
		            do
		            {
		            	readed = bis.read(buf, 0, 1024);
		                if(readed>0)
		                {
		                    OnDataReceived(buf, 0, readed);
		                    // Counted only after OnDataReceived returns, so a chunk whose handler
		                    // throws is not counted.
		                    m_ReadedByteNum.addAndGet(readed);
		                }
		            } while(readed>0 && !m_Thread.isInterrupted());
		            // End of stream ends the download, while a read of 0 waits 10 ms and reads
		            // again; an interrupt during the sleep gives -2, one seen by the loop checks
		            // ends the loop with m_ErrorCode unchanged.
		            if(readed ==-1)
		            	break;
	            	Thread.sleep(10);
	            }
	    	}
            ucon.disconnect();
        }
        catch (IOException e) 
        {
        	m_ErrorCode = -1;
        }
        catch (InterruptedException e)
		{
        	m_ErrorCode = -2;
		}
        finally
        {
            // Closing is best effort: a failure here is ignored and leaves m_ErrorCode as it was.
            try
            {
            	if (bis != null) 
                    bis.close();
                if (is != null) 
                    is.close();
                if(ucon != null)
                	ucon.disconnect();
            } 
            catch (IOException ioe)
            {
            }
        }
	}

	protected abstract void OnDataReceived(byte[] iData, int iOffset, int iDataSize) throws IOException ;
	
	@Override
	protected void OnFinished() 
	{
	}

	/**
	 * Decodes the header's whole backing array as UTF-8 and parses the text between "size = " and
	 * the next newline as the total, so "size = 52341\n" sets 52341; without both markers the
	 * total is left as it was.
	 */
	protected void OnHeaderReceived()
	{
		try
		{
			String headerData = new String(m_Header.buffer(), "UTF-8");
			int keyPosition = headerData.indexOf("size = ");
			if(keyPosition!=-1)
			{
				keyPosition+=7;
				int EndPosition = headerData.indexOf("\n", keyPosition);
				if(EndPosition!=-1)
				{
					String fileSize = headerData.substring(keyPosition, EndPosition);
					m_FileByteNum.set(Integer.parseInt(fileSize));
				}
			}
		}
		catch(UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
	}
	
	@Override
	public void Tick() 
	{
		// A progress ID of -1 turns progress reports off.
		if(m_ProgressCallbackID!=-1)
			JniLib.onJobTick(m_ProgressCallbackID, this);
	}
}
