/*
 * Passes any response holding a non-whitespace character; null, "" and "   " all fail.
 */
package in.quabeno.flowrunner.validations;

import in.quabeno.flowrunner.models.FlowDefinition;
import in.quabeno.flowrunner.models.RulesetResponse;

/**
 * Any response that is not blank.
 */
public class FieldExistsValidation implements FlowRuleValidation {
    @Override
    public boolean validate(FlowDefinition flowDefinition, RulesetResponse rulesetResponse) {
        String userResponse = rulesetResponse.getResponse();
        return userResponse != null && userResponse.trim().length() > 0;
    }
}
