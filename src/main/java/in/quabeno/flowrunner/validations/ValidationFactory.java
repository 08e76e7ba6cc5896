/*
 * Turns a TypeValidation value into the matching validator and hands back a new instance on each
 * call, with nothing cached. Number, date and open-field checks each get their own class. Every
 * value not named in the switch uses FieldExistsValidation.
 */
package in.quabeno.flowrunner.validations;

import android.support.annotation.NonNull;

import in.quabeno.flowrunner.models.TypeValidation;

public class ValidationFactory {
    @NonNull
    public static FlowRuleValidation getInstance(TypeValidation typeValidation) {
        FlowRuleValidation flowRuleValidation;
        // Switching on a null enum throws NullPointerException, so typeValidation must not be null
        // despite the NonNull return.
        switch (typeValidation) {
            case Number:
                flowRuleValidation = new NumberValidation();
                break;
            case NumberLessThan:
                flowRuleValidation = new NumberLessThanValidation();
                break;
            case NumberGreaterThan:
                flowRuleValidation = new NumberGreaterThanValidation();
                break;
            case NumberBetween:
                flowRuleValidation = new NumberBetweenValidation();
                break;
            case NumberEqual:
                flowRuleValidation = new NumberEqualValidation();
                break;
            case Date:
                flowRuleValidation = new DateValidation();
                break;
            case DateAfter:
                flowRuleValidation = new DateAfterValidation();
                break;
            case DateBefore:
                flowRuleValidation = new DateBeforeValidation();
                break;
            case DateEqual:
                flowRuleValidation = new DateEqualValidation();
                break;
            case OpenFieldStarts:
                flowRuleValidation = new FieldStartsValidation();
                break;
            case OpenFieldRegex:
                flowRuleValidation = new FieldRegexValidation();
                break;
            // Any value without its own case lands here, so this also covers enum constants not
            // listed above.
            default:
                flowRuleValidation = new FieldExistsValidation();
                break;
        }
        return flowRuleValidation;
    }
}
