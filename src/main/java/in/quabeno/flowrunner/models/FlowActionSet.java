package in.quabeno.flowrunner.models;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A node of actions (messages, language changes); the flow then goes on to its destination.
 */
public class FlowActionSet implements Serializable {

    @JsonProperty("uuid")
    private String uuid;

    @JsonProperty("destination")
    private String destination;

    @JsonProperty("actions")
    private ArrayList<FlowAction> actions = new ArrayList<>();

    public String getUuid() {
        return uuid;
    }

    public String getDestination() {
        return destination;
    }

    public List<FlowAction> getActions() {
        return actions;
    }
}
