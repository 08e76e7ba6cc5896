package com.evnetro.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.evnetro.network.RapidProService;

import in.quabeno.flowrunner.models.FlowStepSet;

import retrofit.RetrofitError;

/**
 * Posts the steps of a flow run to RapidPro; the result says whether the server took them.
 */
public class SendFlowReponsesTask extends AsyncTask<FlowStepSet, Void, Boolean> {

    public SendFlowReponsesTask(Context context) {
    }

    @Override
    protected Boolean doInBackground(FlowStepSet... flowStepSets) {
        try {
            new RapidProService().saveFlowSteps(flowStepSets[0]);
            return true;
        } catch (RetrofitError e) {
            Log.e("SendFlowReponsesTask", "doInBackground", e);
            return false;
        }
    }
}
