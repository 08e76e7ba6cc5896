package in.quabeno.flowrunner.models;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.Map;

/**
 * One action: "reply" sends msg (text by iso3 language), "lang" sets the contact's language.
 */
public class FlowAction implements Serializable {

    @JsonProperty("type")
    private String type;

    @JsonProperty("msg")
    private Map<String, String> message;

    @JsonProperty("lang")
    private String lang;

    public String getType() {
        return type;
    }

    public Map<String, String> getMessage() {
        return message;
    }

    public String getLang() {
        return lang;
    }
}
