package com.evnetro.helpers;

import in.quabeno.flowrunner.models.FlowAction;
import in.quabeno.flowrunner.models.FlowActionSet;
import in.quabeno.flowrunner.models.FlowDefinition;

import java.util.ArrayList;
import java.util.List;

/**
 * Looks up the action sets a flow definition starts with.
 */
public class FlowManager {

    private FlowManager() {
    }

    /**
     * The action set at the definition's entry, or null when the entry is not an action set.
     */
    public static FlowActionSet getEntryFlowActionSet(FlowDefinition flowDefinition) {
        return findActionSet(flowDefinition, flowDefinition.getEntry());
    }

    /**
     * The action sets that follow one another from the given one (until a rule set or the end),
     * those with an action of the type only.
     */
    public static List<FlowActionSet> getFlowActionSetListForType(FlowDefinition flowDefinition, FlowActionSet flowActionSet, String type) {
        List<FlowActionSet> list = new ArrayList<>();
        while (flowActionSet != null) {
            for (FlowAction flowAction : flowActionSet.getActions()) {
                if (type.equals(flowAction.getType())) {
                    list.add(flowActionSet);
                    break;
                }
            }
            flowActionSet = findActionSet(flowDefinition, flowActionSet.getDestination());
        }
        return list;
    }

    private static FlowActionSet findActionSet(FlowDefinition flowDefinition, String uuid) {
        for (FlowActionSet flowActionSet : flowDefinition.getActionSets()) {
            if (flowActionSet.getUuid().equals(uuid)) {
                return flowActionSet;
            }
        }
        return null;
    }
}
