/*
 * Records what a contact did in a flow, for Jackson to write under the annotated keys; most fields
 * have no getter, so the annotations are what expose them. FlowFragment creates one per run,
 * appends a Step for each node passed, and marks the set completed when the flow ends. The start
 * time is fixed when the object is built.
 */
package in.quabeno.flowrunner.models;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The steps a contact took through a flow, as RapidPro's steps.json takes them.
 */
public class FlowStepSet {

    @JsonProperty("flow")
    private final String flow;

    @JsonProperty("contact")
    private final String contact;

    @JsonProperty("started")
    private final Date started = new Date();

    @JsonProperty("completed")
    private boolean completed;

    /**
     * Mutable and handed out through getSteps so the runner can append; the order is the visit
     * order.
     */
    @JsonProperty("steps")
    private final List<Step> steps = new ArrayList<>();

    public FlowStepSet(String flow, String contact) {
        this.flow = flow;
        this.contact = contact;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }

    public List<Step> getSteps() {
        return steps;
    }

    /**
     * A node the contact arrived at: the actions it ran, or the rule its answer matched.
     */
    public static class Step {

        @JsonProperty("node")
        private final String node;

        @JsonProperty("arrived_on")
        private final Date arrivedOn;

        @JsonProperty("actions")
        private final List<FlowAction> actions;

        /**
         * Null for an action-set step; a rule-set step has an empty actions list and this value
         * instead.
         */
        @JsonProperty("rule")
        private final RuleValue rule;

        /**
         * Written out as an empty list, since the shown constructor adds no errors.
         */
        @JsonProperty("errors")
        private final List<String> errors = new ArrayList<>();

        public Step(String node, Date arrivedOn, List<FlowAction> actions, RuleValue rule) {
            this.node = node;
            this.arrivedOn = arrivedOn;
            this.actions = actions;
            this.rule = rule;
        }
    }

    /**
     * The matched rule, its category and the contact's answer.
     */
    public static class RuleValue {

        @JsonProperty("uuid")
        private final String uuid;

        @JsonProperty("category")
        private final String category;

        @JsonProperty("value")
        private final String value;

        @JsonProperty("text")
        private final String text;

        /**
         * The answer fills both value and text, so the two are always equal.
         */
        public RuleValue(String uuid, String category, String value) {
            this.uuid = uuid;
            this.category = category;
            this.value = value;
            this.text = value;
        }
    }
}
