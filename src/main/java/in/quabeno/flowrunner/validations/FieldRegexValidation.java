package in.quabeno.flowrunner.validations;

import java.util.regex.Pattern;

import in.quabeno.flowrunner.models.FlowDefinition;
import in.quabeno.flowrunner.models.RulesetResponse;

/**
 * The test's expression in the flow's base language is found in the response, ignoring case.
 */
public class FieldRegexValidation implements FlowRuleValidation {
    @Override
    public boolean validate(FlowDefinition flowDefinition, RulesetResponse rulesetResponse) {
        String regex = (String) rulesetResponse.getRule().getTest().getTest().get(flowDefinition.getBaseLanguage());
        String userResponse = rulesetResponse.getResponse();
        return regex != null
                && Pattern.compile(regex, Pattern.CASE_INSENSITIVE).matcher(userResponse).find();
    }
}
