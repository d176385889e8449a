package ocm.panorama.iptv.netutil;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

/**
 * Runs the listener's work off the main thread and hands its result back on the main thread,
 * with a progress dialog meanwhile when asked for.
 */
public class CommonAsyncTask extends AsyncTask<Void, Void, Boolean> {

    public interface asyncTaskListener {
        Boolean onTaskExecuting();

        void onTaskFinish(Boolean result);
    }

    private final Context context;
    private final boolean showProgress;
    private final asyncTaskListener listener;
    private ProgressDialog progressDialog;

    public CommonAsyncTask(Context context, boolean showProgress, asyncTaskListener listener) {
        this.context = context;
        this.showProgress = showProgress;
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        if (showProgress) {
            progressDialog = ProgressDialog.show(context, null, null, true);
        }
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        return listener.onTaskExecuting();
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        listener.onTaskFinish(result);
    }
}
