package in.quabeno.flowrunner.models;

/**
 * The contact's response to a rule set, with the rule it is checked against.
 */
public class RulesetResponse {

    private final FlowRuleset.Rule rule;
    private final String response;

    public RulesetResponse(FlowRuleset.Rule rule, String response) {
        this.rule = rule;
        this.response = response;
    }

    public FlowRuleset.Rule getRule() {
        return rule;
    }

    public String getResponse() {
        return response;
    }
}
