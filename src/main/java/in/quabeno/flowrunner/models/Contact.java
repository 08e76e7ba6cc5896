/*
 * Contact data read from JSON through Jackson annotations; it is Serializable because
 * FlowDefinition writes it into its Parcel with writeSerializable.
 */
package in.quabeno.flowrunner.models;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * A RapidPro contact (contacts.json): its URNs ("ext:+5511..."), field values and group names.
 */
public class Contact implements Serializable {

    @JsonProperty("uuid")
    private String uuid;

    @JsonProperty("name")
    private String name;

    @JsonProperty("urns")
    private List<String> urns;

    /**
     * Values may be any JSON type; TranslateManager turns each into text with String.valueOf, and
     * null into an empty string.
     */
    @JsonProperty("fields")
    private Map<String, Object> fields;

    @JsonProperty("groups")
    private List<String> groups;

    /**
     * There is no setter, so the uuid is set only through the annotated field; FlowFragment uses
     * it as the step set's contact.
     */
    public String getUuid() {
        return uuid;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUrns(List<String> urns) {
        this.urns = urns;
    }

    public Map<String, Object> getFields() {
        return fields;
    }

    public void setFields(Map<String, Object> fields) {
        this.fields = fields;
    }

    public List<String> getGroups() {
        return groups;
    }

    public void setGroups(List<String> groups) {
        this.groups = groups;
    }
}
