package in.quabeno.flowrunner.managers;

import java.util.Date;

import in.quabeno.flowrunner.models.FlowDefinition;
import in.quabeno.flowrunner.models.FlowRun;

public class FlowRunnerManager {

    private FlowRunnerManager() {
    }

    /**
     * The definition's run is neither completed nor expired, and there is a node to start from.
     */
    public static boolean isFlowActive(FlowDefinition flowDefinition) {
        FlowRun flowRun = flowDefinition.getFlowRun();
        boolean expired = flowRun.getExpiredOn() != null
                || (flowRun.getExpiresOn() != null && flowRun.getExpiresOn().before(new Date()));
        return !flowRun.isCompleted() && !expired && flowDefinition.getEntry() != null;
    }
}
