/*
 * Accepts a whole-number response strictly below the test value: "8" passes against "10", and "10"
 * fails. Non-integers, spaces around the number, null, or a non-numeric test value give false.
 */
package in.quabeno.flowrunner.validations;

import in.quabeno.flowrunner.models.FlowDefinition;
import in.quabeno.flowrunner.models.RulesetResponse;

public class NumberLessThanValidation implements FlowRuleValidation {
    @Override
    public boolean validate(FlowDefinition flowDefinition, RulesetResponse rulesetResponse) {
        boolean isValid = false;
        try {
            Integer userResponse = Integer.valueOf(rulesetResponse.getResponse());
            // The first test value in map iteration order, whatever its language key.
            Integer enteredResponse = Integer.valueOf((String) rulesetResponse.getRule().getTest().getTest().values().iterator().next());
            isValid = userResponse < enteredResponse;
        } catch (NumberFormatException nfe) {}
        return isValid;
    }
}
