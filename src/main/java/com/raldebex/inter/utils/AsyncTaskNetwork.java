package com.raldebex.inter.utils;

import android.os.AsyncTask;

/**
 * Base of the tasks that talk to the servers off the UI thread.
 */
public abstract class AsyncTaskNetwork<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
}
