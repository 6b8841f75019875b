/*
 * Downloads an image with a plain GET into memory; OnDataReceived only appends bytes, and
 * GetResult decodes them and returns the dimensions and pixels as one byte array in a Result.
 */
package com.lanlerel.ZenPinball;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

public class DownloadPictureToMemoryJob extends DownloadJob
{	
	protected ByteArrayOutputStream m_Data = null;
	class Result extends JobRunResult
	{
		public byte[] m_Data;
	}
	public DownloadPictureToMemoryJob(int CallbackID, int ProgressCallbackID, String URL) 
	{
		super(CallbackID, ProgressCallbackID, URL, "", false);
		m_Data = new ByteArrayOutputStream();
	}
	@Override
	public JobRunResult GetResult()
	{
		byte[] pictureData = m_Data.toByteArray();
		Bitmap bitmap = BitmapFactory.decodeByteArray(pictureData, 0, pictureData.length);
		if (bitmap == null)
		{
			// A failed download keeps its error code, and data that is no image reports -1. No
			// pixels are sent.
			Result ret = new Result();
			ret.m_JobID = m_ID;
			ret.m_ErrorCode = m_ErrorCode != 0 ? m_ErrorCode : -1;
			return ret;
		}
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		
		// data format: [WW] [HH] [rgba][rgba] ...
		int bufferSize = width*height*4 + 4;
		ByteBuffer buffer = ByteBuffer.allocateDirect(bufferSize);
		// ByteBuffer writes big-endian by default, and the cast keeps only the low 16 bits of each
		// dimension.
		buffer.putShort((short) width);
		buffer.putShort((short) height);
		
		for (int y=0;y<height;++y)
		{
			for (int x=0;x<width;++x)
			{
				int pixel = bitmap.getPixel(x, y);
				int alpha = Color.alpha(pixel);
				// Fully transparent pixels are sent as opaque.
				if (alpha==0)
					alpha = 255;
				// Red lands in the top byte and alpha in the lowest; the fields do not overlap, so
				// the sum acts as a bitwise OR.
				int rgba = (Color.red(pixel)<<24) + (Color.green(pixel)<<16) + (Color.blue(pixel)<<8) + alpha;
				buffer.putInt(rgba);
			}
		}
		
		byte[] imageData = new byte[bufferSize];
		// The puts left the position at the end, so it is reset before all bytes are copied out.
		buffer.rewind();
		buffer.get(imageData);
		
		Result ret = new Result();
		ret.m_JobID = m_ID;
		ret.m_ErrorCode = m_ErrorCode;
		ret.m_Data = imageData;
		
		return ret;
	}
	@Override
	protected void OnDataReceived(byte[] iData, int iOffset, int iDataSize)
			throws IOException 
	{
		m_Data.write(iData, iOffset, iDataSize);
	}
}
