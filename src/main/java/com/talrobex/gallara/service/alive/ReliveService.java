/*
 * Job that only wakes SuperBoostService and tags the wake with its job id, so job 3 is logged as
 * job_3.
 */
package com.talrobex.gallara.service.alive;

import android.app.job.JobParameters;
import android.app.job.JobService;

import com.talrobex.gallara.service.SuperBoostService;

/**
 * The job KeepAliveHelper schedules (ids 1-5): each run wakes SuperBoostService and is done.
 */
public class ReliveService extends JobService {

    @Override
    public boolean onStartJob(JobParameters params) {
        SuperBoostService.startFromWake(getApplicationContext(), "job_" + params.getJobId());
        // false means no work is left running, so the job counts as finished when this returns.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
