package unnamed;

import android.app.job.JobParameters;
import android.app.job.JobServiceEngine;
import android.os.AsyncTask;

import androidx.core.app.JobIntentService;

/**
 * Bridges JobService life-cycle events to JobIntentService implementation.
 */
public final class IntentJobEngine extends JobServiceEngine {
    // Guards access to `jobParams`
    public final Object stopLock = new Object();
    public final JobIntentService service;
    public JobParameters jobParams;

    public IntentJobEngine(JobIntentService service) {
        super(service);
        this.service = service;
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        jobParams = params;
        service.a(false);
        // Returning true tells JobScheduler the work continues after this method returns.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // The task is cancelled without interrupting it, then jobParams is cleared under stopLock.
        AsyncTask processor = service.c;
        if (processor != null) {
            processor.cancel(false);
        }
        synchronized (stopLock) {
            jobParams = null;
        }
        // Returning true asks JobScheduler to reschedule the stopped job.
        return true;
    }
}
