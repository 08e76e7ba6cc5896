/*
 * Base of the date checks: validate parses the response and passes it to compare, which subclasses
 * override. A ParseException from the response or from the test value yields false.
 */
package in.quabeno.flowrunner.validations;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import in.quabeno.flowrunner.models.FlowDefinition;
import in.quabeno.flowrunner.models.RulesetResponse;

/**
 * The response is a day as dd/MM/yyyy. The Date* validations that compare read the test's first
 * value the same way.
 */
public class DateValidation implements FlowRuleValidation {
    @Override
    public boolean validate(FlowDefinition flowDefinition, RulesetResponse rulesetResponse) {
        boolean isValid = false;
        try {
            Date userResponse = parse(rulesetResponse.getResponse());
            isValid = compare(userResponse, rulesetResponse);
        } catch (ParseException pe) {}
        return isValid;
    }

    protected boolean compare(Date userResponse, RulesetResponse rulesetResponse) throws ParseException {
        // Base rule: any response that parses as a date passes.
        return true;
    }

    protected Date getTestDate(RulesetResponse rulesetResponse) throws ParseException {
        // Takes the first value in the test map's iteration order, whatever its language key.
        return parse((String) rulesetResponse.getRule().getTest().getTest().values().iterator().next());
    }

    private static Date parse(String text) throws ParseException {
        // A null response becomes a ParseException, so validate returns false instead of failing.
        if (text == null) {
            throw new ParseException("no date", 0);
        }
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        // Non-lenient, so "31/02/2020" throws instead of rolling over into March.
        format.setLenient(false);
        return format.parse(text.trim());
    }
}
