/*
 * Accepts any response Integer.valueOf can parse, such as "42" or "-7", but not "4.2" or numbers
 * beyond int range; a parse failure is the only way to get false.
 */
package in.quabeno.flowrunner.validations;

import in.quabeno.flowrunner.models.FlowDefinition;
import in.quabeno.flowrunner.models.RulesetResponse;

public class NumberValidation implements FlowRuleValidation {
    @Override
    public boolean validate(FlowDefinition flowDefinition, RulesetResponse rulesetResponse) {
        boolean isValid = false;
        try {
            Integer userResponse = Integer.valueOf(rulesetResponse.getResponse());
            isValid = userResponse != null;
        } catch (NumberFormatException nfe) {}
        return isValid;
    }
}
