package in.quabeno.flowrunner.validations;

import java.util.Locale;

import in.quabeno.flowrunner.models.FlowDefinition;
import in.quabeno.flowrunner.models.RulesetResponse;

/**
 * The response starts with the test's text in the flow's base language, ignoring case.
 */
public class FieldStartsValidation implements FlowRuleValidation {
    @Override
    public boolean validate(FlowDefinition flowDefinition, RulesetResponse rulesetResponse) {
        String start = (String) rulesetResponse.getRule().getTest().getTest().get(flowDefinition.getBaseLanguage());
        String userResponse = rulesetResponse.getResponse();
        return start != null
                && userResponse.trim().toLowerCase(Locale.US).startsWith(start.toLowerCase(Locale.US));
    }
}
