package com.raldebex.inter.utils;

import android.os.AsyncTask;

/**
 * Base of the tasks that read local data (database, cache) off the UI thread.
 */
public abstract class AsyncTaskIO<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
}
