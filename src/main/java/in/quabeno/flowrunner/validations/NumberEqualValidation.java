/*
 * Accepts a response whose integer equals the integer parsed from the rule test map's first value.
 * Unparsable text on either side gives false.
 */
package in.quabeno.flowrunner.validations;

import in.quabeno.flowrunner.models.FlowDefinition;
import in.quabeno.flowrunner.models.RulesetResponse;

public class NumberEqualValidation implements FlowRuleValidation {
    @Override
    public boolean validate(FlowDefinition flowDefinition, RulesetResponse rulesetResponse) {
        boolean isValid = false;
        try {
            Integer userResponse = Integer.valueOf(rulesetResponse.getResponse());
            // "First" follows the map's iterator order; with several entries, which value is
            // compared depends on the map type.
            Integer enteredResponse = Integer.valueOf((String) rulesetResponse.getRule().getTest().getTest().values().iterator().next());
            isValid = userResponse.equals(enteredResponse);
        } catch (NumberFormatException nfe) {}
        return isValid;
    }
}
