package unnamed;

import android.app.job.JobParameters;
import android.app.job.JobWorkItem;
import android.os.AsyncTask;

import androidx.core.app.JobIntentService;

import java.util.ArrayList;

/**
 * Handles queued work one item at a time until none is left. It then calls service.c() whether it
 * finished or was cancelled.
 */
public final class CommandDrainTask extends AsyncTask<Void, Void, Void> {
    public final JobIntentService service;

    public CommandDrainTask(JobIntentService service) {
        this.service = service;
    }

    @Override
    public final Void doInBackground(Void... params) {
        while (true) {
            JobIntentService jobService = this.service;
            IntentHost work;
            // When a is non-null, items come from JobParameters.dequeueWork(). Otherwise they are
            // taken from the list e.
            IntentJobEngine engine = jobService.a;
            if (engine != null) {
                JobWorkItem item;
                // Dequeue happens under engine.lock. Null params count as an empty queue and end
                // the loop.
                synchronized (engine.lock) {
                    JobParameters jobParams = engine.params;
                    item = jobParams != null ? jobParams.dequeueWork() : null;
                }
                if (item != null) {
                    // Extras are unparcelled with the service's class loader.
                    item.getIntent().setExtrasClassLoader(engine.service.getClassLoader());
                    work = new WrappedJobWork(engine, item);
                } else {
                    work = null;
                }
            } else {
                ArrayList list = jobService.e;
                synchronized (list) {
                    if (jobService.e.size() > 0) {
                        // remove(0) takes the oldest queued item first.
                        work = (IntentHost) jobService.e.remove(0);
                    } else {
                        work = null;
                    }
                }
            }

            if (work != null) {
                work.getIntent();
                jobService.b();
                work.dismiss();
            } else {
                // An empty queue ends the task.
                return null;
            }
        }
    }

    @Override
    public final void onCancelled(Void result) {
        this.service.c();
    }

    @Override
    public final void onPostExecute(Void result) {
        this.service.c();
    }
}
