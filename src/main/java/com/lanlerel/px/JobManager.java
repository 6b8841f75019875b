/*
 * Holds a first-in, first-out queue of jobs and runs at most one at a time, moved forward by
 * repeated Process calls. Each call ticks the running job while its thread works. Once the job
 * stops, the call finishes it, reports its ID, error code and result to native code, and starts
 * the next job. Init must come first because it creates the queue.
 */
package com.lanlerel.px;

import com.lanlerel.ZenPinball.JobRunResult;

import java.util.LinkedList;

public class JobManager {

    protected LinkedList<Job> m_Jobs;
    Job m_RunningJob = null;
    
    public void Init() {
        m_Jobs = new LinkedList<Job>();
    }
    
    public void Destroy() {
        // The running job's thread is interrupted too, and its result is reported to nobody.
        if ( m_RunningJob != null ) {
            m_RunningJob.Cancel();
            m_RunningJob = null;
        }
        while ( ! m_Jobs.isEmpty() ) {
            Job j = m_Jobs.removeFirst();
            j.Cancel();
        }
    }
    
    public void Process() {
        // Check the running job
        if ( m_RunningJob != null )
        {
            if ( m_RunningJob.IsRunning() ) {
                m_RunningJob.Tick();
                return;
            } else {
                m_RunningJob.Finish();
                JobRunResult ret = m_RunningJob.GetResult();
                JniLib.onJobFinished(ret.m_JobID, ret.m_ErrorCode, ret);
                m_RunningJob = null;
            }
        }
        // The next job starts in the same call that retired the previous one, so no Process call
        // passes idle between jobs.
        if ( ! m_Jobs.isEmpty() ) {
            m_RunningJob = m_Jobs.removeFirst();
            m_RunningJob.Start();
        }
    }
    
    public void AddJob(Job iJob) {
        m_Jobs.add(iJob);
    }

    public void CancelJob(int jobID) {
        if (    m_RunningJob != null
            &&  m_RunningJob.GetID() == jobID ) {
            // A cancelled running job stays in place, so a later Process call still finishes it
            // and reports its result.
            m_RunningJob.Cancel();
        } else if ( ! m_Jobs.isEmpty() ) {
            int size = m_Jobs.size();
            Job j;
            for ( int i = 0; i < size; ++i ){
                j = m_Jobs.get(i);
                if ( j.GetID() == jobID ) {
                    j.Cancel();
                    m_Jobs.remove(i);
                    break;
                }
            }
        }
    }
    
}
