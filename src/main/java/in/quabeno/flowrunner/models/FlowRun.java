/*
 * Run state read from JSON. FlowRunnerManager uses it to decide whether the flow may be played,
 * and its flow uuid names the flow of the recorded steps.
 */
package in.quabeno.flowrunner.models;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.Date;

/**
 * A contact's run through a flow (runs.json).
 */
public class FlowRun implements Serializable {

    @JsonProperty("flow_uuid")
    private String flowUuid;

    /**
     * expiresOn is a deadline compared with the current time, while any non-null expiredOn alone
     * marks the run expired.
     */
    @JsonProperty("expires_on")
    private Date expiresOn;

    @JsonProperty("expired_on")
    private Date expiredOn;

    @JsonProperty("completed")
    private boolean completed;

    public String getFlowUuid() {
        return flowUuid;
    }

    public Date getExpiresOn() {
        return expiresOn;
    }

    public Date getExpiredOn() {
        return expiredOn;
    }

    public boolean isCompleted() {
        return completed;
    }
}
