/*
 * Reads the operator name of one SIM slot in the background and reports its first word, together
 * with the slot, to an optional listener. The slot passed to execute is kept in a field so that
 * onPostExecute can report which slot the name belongs to.
 */
package com.evnetro.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import br.com.quabenix.android.telephony.TelephonyManager;

public class LoadOperatorTask extends AsyncTask<Integer, Void, String> {
    private static final String TAG = "LoadOperatorTask";

    private Context context;
    /**
     * Stays 0 until doInBackground runs, and is then the slot that was asked for.
     */
    private Integer simSlot = 0;
    private OnLoadOperatorFinishedListener onLoadOperatorFinishedListener;

    public LoadOperatorTask(Context context) {
        this.context = context;
    }

    @Override
    protected String doInBackground(Integer... params) {
        String value = null;

        try {
            simSlot = params[0];

            // Any exception from here on, including one from a missing name, is logged and turns
            // the result into null.
            TelephonyManager telephonyManager = TelephonyManager.Getter.get(context, simSlot);

            value = telephonyManager.getSimOperatorName();
            // Keeps only the first space-separated word, e.g. "Alpha Mobile" becomes "Alpha".
            String[] list = value.split(" ");

            if (list.length > 0) {
                value = list[0];
            }
        } catch (Exception e) {
            Log.e(TAG, "doInBackground ", e);
            value = null;
        }

        return value;
    }

    @Override
    protected void onPostExecute(String value) {
        super.onPostExecute(value);

        if (onLoadOperatorFinishedListener != null) {
            onLoadOperatorFinishedListener.onLoadOperator(simSlot, value);
        }
    }

    public void setOnLoadOperatorFinishedListener(OnLoadOperatorFinishedListener onLoadOperatorFinishedListener) {
        this.onLoadOperatorFinishedListener = onLoadOperatorFinishedListener;
    }

    public interface OnLoadOperatorFinishedListener {
        public void onLoadOperator(Integer slot, String operator);
    }
}
