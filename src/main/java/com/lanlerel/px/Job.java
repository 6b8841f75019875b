/*
 * Runs one piece of work on its own thread under a caller that polls it. Start runs OnStart on the
 * calling thread and, unless that set an error code, starts OnRun on a new thread. The caller
 * checks IsRunning until that thread clears the flag, then calls Finish and reads GetResult.
 */
package com.lanlerel.px;

import com.lanlerel.ZenPinball.JobRunResult;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class Job implements Runnable
{
    protected int m_ID;
    protected int m_ErrorCode;
    protected boolean m_Canceled;
    protected AtomicBoolean m_Running = new AtomicBoolean(false);
    protected Thread m_Thread;
    

    public Job(int CallbackID) {
        m_ID = CallbackID;
        m_ErrorCode = 0;
        m_Canceled = false;
        m_Thread = null;
    }
    
    public void Start() {
        if ( !m_Canceled ) {
            OnStart();
            // A nonzero error code from OnStart means no thread is started, so IsRunning stays
            // false and the next poll finishes the job at once.
            if ( m_ErrorCode == 0 ) {
                m_Running.set(true);
            	m_Thread = new Thread(this);
            	m_Thread.start();
            }
        }
    }
	
	public void run () {
	    OnRun();
        m_Running.set(false);
    }
    
    public synchronized void Cancel() {
        if ( ! m_Canceled )
            if ( m_Thread != null )
                m_Thread.interrupt();
        m_Canceled = true;
    }
    
    /**
     * Joins the worker before the hooks run, so OnCanceled or OnFinished never overlaps OnRun.
     */
    public void Finish() {
        m_Running.set(false);
        if ( m_Thread != null ) {
            try {
                m_Thread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        m_Thread = null;
        if ( m_Canceled )
            OnCanceled();
        else
            OnFinished();
    }
    
    public JobRunResult GetResult() {
        JobRunResult ret = new JobRunResult();
        ret.m_JobID = m_ID;
        ret.m_ErrorCode = m_ErrorCode;
        return ret;
    }

    protected void OnStart() {
    }
    
    protected void OnFinished() {
    }
    
    protected void OnCanceled() {
    }
    
    public boolean IsRunning() {
        return m_Running.get();
    }
    
    public synchronized void Tick() {
    }
    
    protected abstract void OnRun();

	public int GetID() {
		return m_ID;
	}
}
