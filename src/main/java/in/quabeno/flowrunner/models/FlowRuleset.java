package in.quabeno.flowrunner.models;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A node that waits for the contact's answer; response_type "C" offers its rules as choices.
 */
public class FlowRuleset implements Serializable {

    public static final String RESPONSE_CHOICE = "C";

    @JsonProperty("uuid")
    private String uuid;

    @JsonProperty("response_type")
    private String responseType;

    @JsonProperty("rules")
    private ArrayList<Rule> rules = new ArrayList<>();

    public String getUuid() {
        return uuid;
    }

    public String getResponseType() {
        return responseType;
    }

    public List<Rule> getRules() {
        return rules;
    }

    /**
     * Where an answer that passes the test leads, under which category (by iso3 language).
     */
    public static class Rule implements Serializable {

        @JsonProperty("uuid")
        private String uuid;

        @JsonProperty("test")
        private Test test;

        @JsonProperty("category")
        private Map<String, String> category;

        @JsonProperty("destination")
        private String destination;

        public String getUuid() {
            return uuid;
        }

        public Test getTest() {
            return test;
        }

        public Map<String, String> getCategory() {
            return category;
        }

        public String getDestination() {
            return destination;
        }
    }

    /**
     * The rule's test: its type, the compared value(s) by language in test, or min and max.
     */
    public static class Test implements Serializable {

        @JsonProperty("type")
        private TypeValidation type;

        @JsonProperty("test")
        private Map<String, Object> test;

        @JsonProperty("min")
        private String min;

        @JsonProperty("max")
        private String max;

        public TypeValidation getType() {
            return type;
        }

        public Map<String, Object> getTest() {
            return test;
        }

        public String getMin() {
            return min;
        }

        public String getMax() {
            return max;
        }
    }
}
