/*
 * Runs one pass of offline-data sending, GumOfflineFunc.execute, on the loader's background thread
 * and returns 0 once it finishes.
 */
package ctc.com.gumpremiumclient.GumTrace;

import android.content.AsyncTaskLoader;
import android.content.Context;

public class GumOfflineAyncTask extends AsyncTaskLoader<Integer> {
    public GumOfflineAyncTask(Context context){
        super(context);
        ctx = context;
    }

    @Override
    public Integer loadInBackground() {
        new GumOfflineFunc(ctx).execute();
        return 0;
    }

    private Context ctx;
}
