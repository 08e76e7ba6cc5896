/*
 * Maps a rule test's JSON type name to a constant; FlowFragment passes the constant to
 * ValidationFactory and keeps OpenField rules off choice buttons.
 */
package in.quabeno.flowrunner.models;

import com.fasterxml.jackson.annotation.JsonEnumDefaultValue;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A rule's test type, by its RapidPro name. Types this runner does not know read as OpenField.
 */
public enum TypeValidation {
    @JsonProperty("number") Number,
    @JsonProperty("lt") NumberLessThan,
    @JsonProperty("gt") NumberGreaterThan,
    @JsonProperty("between") NumberBetween,
    @JsonProperty("eq") NumberEqual,
    @JsonProperty("date") Date,
    @JsonProperty("date_after") DateAfter,
    @JsonProperty("date_before") DateBefore,
    @JsonProperty("date_equal") DateEqual,
    @JsonProperty("starts") OpenFieldStarts,
    @JsonProperty("regex") OpenFieldRegex,
    @JsonProperty("contains") OpenFieldContains,
    @JsonProperty("contains_any") OpenFieldContainsAny,
    @JsonProperty("not_empty") OpenFieldNotEmpty,
    @JsonProperty("phone") Phone,
    @JsonProperty("state") State,
    @JsonProperty("district") District,
    @JsonProperty("true") @JsonEnumDefaultValue OpenField;
}
