/*
 * Loads in the background the flow definition of the user's first listed run. It finds the user's
 * RapidPro contact from their E.164 number and lists that contact's runs from the past month. It
 * then takes the first run, loads its flow definition and attaches the contact and run to it. The
 * definition is returned only if FlowRunnerManager reports it active; otherwise, or on any
 * exception, the result is null.
 */
package com.evnetro.loaders;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;
import android.util.Log;

import com.evnetro.helpers.UserManager;
import com.evnetro.network.RapidProService;

import in.quabeno.flowrunner.managers.FlowRunnerManager;
import in.quabeno.flowrunner.models.Contact;
import in.quabeno.flowrunner.models.FlowDefinition;
import in.quabeno.flowrunner.models.FlowRun;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class GetLastFlowDefinitionLoader extends AsyncTaskLoader<FlowDefinition> {

    private final RapidProService rapidProService = new RapidProService();

    public GetLastFlowDefinitionLoader(Context context) {
        super(context);
    }

    @Override
    public FlowDefinition loadInBackground() {
        try {
            Contact contact = loadContact();
            List<FlowRun> flowRuns = rapidProService.listRuns(contact.getUuid(), getMinimumDate());
            // An empty list throws here and ends in the catch, giving null.
            FlowRun lastFlowRun = flowRuns.get(0);
            FlowDefinition flowDefinition = rapidProService.loadFlowDefinition(lastFlowRun.getFlowUuid());
            flowDefinition.setContact(contact);
            flowDefinition.setFlowRun(lastFlowRun);
            if (FlowRunnerManager.isFlowActive(flowDefinition)) {
                return flowDefinition;
            }
        } catch (Exception e) {
            Log.e("GetLastFlowDefinition", "loadInBackground", e);
        }
        return null;
    }

    private Contact loadContact() {
        Contact contact = rapidProService.loadContact("ext:+" + UserManager.getE164Number());
        UserManager.authenticateOnRapidPro(contact.getUuid());
        return contact;
    }

    private Date getMinimumDate() {
        Calendar calendar = Calendar.getInstance();
        // Goes back one calendar month; from 31 March, Calendar gives the last day of February.
        calendar.add(Calendar.MONTH, -1);
        return calendar.getTime();
    }
}
