package ua.telratro.calls;

import android.app.job.JobParameters;
import android.app.job.JobService;

import ua.telratro.calls.helpers.WidgetUtils;

/**
 * The periodic job that the widget providers schedule in onEnabled: it redraws every placed
 * widget.
 */
public class MJobScheduler extends JobService {

    /**
     * The work is done here at once, so false tells the scheduler that the job has finished.
     */
    @Override
    public boolean onStartJob(JobParameters params) {
        WidgetUtils.updateAllWidgets(this);
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
