// Stand-in for Realm's (local object store) RealmAsyncTask: a transaction waiting on the caller's
// looper in the in-memory io.realm stand-in; cancel drops it if it has not run yet.
package io.realm;

import android.os.Handler;

public class RealmAsyncTask {

    private final Handler handler;
    private final Runnable runnable;
    private boolean cancelled;

    RealmAsyncTask(Handler handler, Runnable runnable) {
        this.handler = handler;
        this.runnable = runnable;
    }

    public void cancel() {
        handler.removeCallbacks(runnable);
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
