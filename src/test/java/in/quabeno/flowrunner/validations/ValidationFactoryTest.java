/*
 * Checks the validators from ValidationFactory. Each rule test is read from compact JSON, each
 * answer is wrapped in a RulesetResponse, and validate runs against a definition whose base
 * language is "por". check runs one rule over several answers and compares each result with the
 * matching expected flag, so the count of answers and of flags must agree.
 */
package in.quabeno.flowrunner.validations;

import static org.junit.Assert.assertEquals;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import in.quabeno.flowrunner.models.FlowDefinition;
import in.quabeno.flowrunner.models.FlowRuleset;
import in.quabeno.flowrunner.models.RulesetResponse;

import org.junit.Test;

public class ValidationFactoryTest {

    /**
     * Single quotes keep the inline JSON short; an unknown test type, such as has_email, reads as
     * the enum's default value instead of failing.
     */
    private static final ObjectMapper JSON = new ObjectMapper()
            .enable(JsonParser.Feature.ALLOW_SINGLE_QUOTES)
            .enable(DeserializationFeature.READ_UNKNOWN_ENUM_VALUES_USING_DEFAULT_VALUE);

    /** Each answer against the rule test (RapidPro JSON): true where it passes. */
    private static void check(String test, String answers, boolean... expected) throws Exception {
        FlowDefinition definition = JSON.readValue("{'base_language':'por'}", FlowDefinition.class);
        FlowRuleset.Rule rule = JSON.readValue("{'test':" + test + "}", FlowRuleset.Rule.class);
        // The -1 limit keeps empty answers, including a trailing one: "42|-3|3.0||abc" gives five
        // answers, one of them empty.
        String[] responses = answers.split("\\|", -1);
        for (int i = 0; i < responses.length; i++) {
            RulesetResponse response = new RulesetResponse(rule, responses[i]);
            assertEquals(test + " <- '" + responses[i] + "'", expected[i],
                    ValidationFactory.getInstance(rule.getTest().getType()).validate(definition, response));
        }
    }

    @Test
    public void numbersAreWholeAndComparedWithTheTest() throws Exception {
        // Only whole numbers pass, negatives included; "3.0" and the empty answer fail.
        check("{'type':'number'}", "42|-3|3.0||abc", true, true, false, false, false);
        // Both bounds of between count as inside, so 1 and 10 pass while 0 and 11 fail.
        check("{'type':'between','min':'1','max':'10'}", "1|10|0|11|x", true, true, false, false, false);
        check("{'type':'lt','test':{'por':'5'}}", "4|5|six", true, false, false);
        check("{'type':'gt','test':{'por':'5'}}", "6|5", true, false);
        // eq compares numeric values, so "05" equals 5.
        check("{'type':'eq','test':{'por':'5'}}", "5|05|6", true, true, false);
    }

    @Test
    public void datesAreRealDaysAsDayMonthYear() throws Exception {
        // Dates are day/month/year and must exist: 29/02 passes in 2024 and fails in 2023, and ISO
        // order is rejected.
        check("{'type':'date'}", "29/02/2024|29/02/2023|2024-02-01|", true, false, false, false);
        // Both date_after and date_before are strict, so the test date itself fails.
        check("{'type':'date_after','test':{'por':'10/05/2020'}}", "11/05/2020|10/05/2020", true, false);
        check("{'type':'date_before','test':{'por':'10/05/2020'}}", "09/05/2020|10/05/2020|xx", true, false, false);
        check("{'type':'date_equal','test':{'por':'10/05/2020'}}", "10/05/2020|11/05/2020", true, false);
    }

    @Test
    public void textRulesReadTheBaseLanguageAndOthersNeedAnyAnswer() throws Exception {
        // starts uses only the base-language text "sim" and ignores case and leading spaces; the
        // eng text "yes" never applies.
        check("{'type':'starts','test':{'por':'sim','eng':'yes'}}", " Sim, claro|yes|nao", true, false, false);
        check("{'type':'regex','test':{'por':'^[a-z]+@[a-z.]+$'}}", "ana@mail.com|ana at mail", true, false);
        // "true" (the Other rule), contains_any and types this runner does not know
        check("{'type':'true'}", "anything| ", true, false);
        check("{'type':'contains_any','test':{'por':'a b'}}", "z|", true, false);
        check("{'type':'has_email'}", "x|", true, false);
    }
}
