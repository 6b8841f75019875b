package com.lanlerel.ZenPinball;

/**
 * The outcome of a job, handed to native code with onJobFinished.
 */
public class JobRunResult
{
	public int m_JobID;
	public int m_ErrorCode;
}
