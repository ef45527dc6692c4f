/*
 * Turns the two periodic checks on or off; each firing calls PushService.checkConnection. An
 * instance only wraps the application context, so getInstance builds a new one per call.
 */
package com.qihoo.pushsdk.keepalive;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import com.qihoo.pushsdk.cx.PushService;
import com.qihoo.pushsdk.keepalive.account.SyncProvider;

/**
 * Keep-alive channels that check the push connection now and then: a periodic job, and a
 * periodic sync of the SDK's own account.
 */
public class KeepAliveManager {
    public static boolean isBootKeepAlive;
    public static boolean isJobKeepAlive;
    public static boolean isAccountKeepAlive;
    private static final int JOB_ID = 5224;
    /**
     * The job API takes milliseconds, so the job gets 900 × 1000 = 900000; the sync API takes
     * seconds and gets 900.
     */
    private static final long PERIOD_SECONDS = 15 * 60;
    private final Context context;

    private KeepAliveManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static KeepAliveManager getInstance(Context context) {
        return new KeepAliveManager(context);
    }

    public void enableJobKeepAlive(boolean on) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (on) {
            // Scheduling under the fixed JOB_ID replaces an earlier job with that id instead of
            // adding a second; cancel uses the same id.
            scheduler.schedule(new JobInfo.Builder(JOB_ID, new ComponentName(context, CheckJob.class))
                    .setPeriodic(PERIOD_SECONDS * 1000).build());
        } else {
            scheduler.cancel(JOB_ID);
        }
    }

    public void enableAccountKeepAlive(boolean on) {
        // The account is named after the app package; adding it needs the authenticator for
        // ACCOUNT_TYPE in SyncProvider.AuthenticatorService, and SyncProvider.authority must be
        // set first.
        Account account = new Account(context.getPackageName(), SyncProvider.ACCOUNT_TYPE);
        if (on) {
            AccountManager.get(context).addAccountExplicitly(account, null, null);
            ContentResolver.setIsSyncable(account, SyncProvider.authority, 1);
            ContentResolver.setSyncAutomatically(account, SyncProvider.authority, true);
            ContentResolver.addPeriodicSync(account, SyncProvider.authority, Bundle.EMPTY, PERIOD_SECONDS);
        } else {
            // Turning off removes only the periodic sync; the account and its sync settings stay.
            ContentResolver.removePeriodicSync(account, SyncProvider.authority, Bundle.EMPTY);
        }
    }

    /** The periodic job: checks the connection. */
    public static class CheckJob extends JobService {
        @Override
        public boolean onStartJob(JobParameters params) {
            PushService.checkConnection(this);
            // False: the check is done when this returns, so the job is finished at once;
            // onStopJob's false asks for no retry.
            return false;
        }

        @Override
        public boolean onStopJob(JobParameters params) {
            return false;
        }
    }
}
