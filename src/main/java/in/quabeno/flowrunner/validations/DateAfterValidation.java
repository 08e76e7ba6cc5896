/*
 * Accepts a response day strictly after the test's day: "02/03/2020" passes against "01/03/2020",
 * and the same day fails.
 */
package in.quabeno.flowrunner.validations;

import java.text.ParseException;
import java.util.Date;

import in.quabeno.flowrunner.models.RulesetResponse;

public class DateAfterValidation extends DateValidation {
    @Override
    protected boolean compare(Date userResponse, RulesetResponse rulesetResponse) throws ParseException {
        return userResponse.after(getTestDate(rulesetResponse));
    }
}
