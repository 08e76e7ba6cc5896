/*
 * Accepts a response whose integer lies between the rule test's min and max, both ends included.
 * Any text that fails to parse gives false. Example: min 1 and max 10 accept 10 but reject 11 and
 * "abc".
 */
package in.quabeno.flowrunner.validations;

import in.quabeno.flowrunner.models.FlowDefinition;
import in.quabeno.flowrunner.models.RulesetResponse;

public class NumberBetweenValidation implements FlowRuleValidation {
    @Override
    public boolean validate(FlowDefinition flowDefinition, RulesetResponse rulesetResponse) {
        boolean isValid = false;
        try {
            Integer userResponse = Integer.valueOf(rulesetResponse.getResponse());
            Integer min = Integer.valueOf(rulesetResponse.getRule().getTest().getMin());
            Integer max = Integer.valueOf(rulesetResponse.getRule().getTest().getMax());
            isValid = userResponse >= min && userResponse <= max;
        } catch (NumberFormatException nfe) {}
        return isValid;
    }
}
