/*
 * Checks a ruleset response against its rule and returns true when it passes; the flow definition
 * is also passed in.
 */
package in.quabeno.flowrunner.validations;

import in.quabeno.flowrunner.models.FlowDefinition;
import in.quabeno.flowrunner.models.RulesetResponse;

public interface FlowRuleValidation {
    boolean validate(FlowDefinition flowDefinition, RulesetResponse rulesetResponse);
}
