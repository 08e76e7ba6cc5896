/*
 * Carries a flow definition between components as a Parcelable. The annotated part (base language,
 * entry node, action sets and rule sets) comes from JSON through Jackson, while the contact and
 * the run are set with setters and travel in the same parcel. The Parcel constructor must read
 * fields in exactly the order writeToParcel writes them, because parcel reads are positional.
 */
package in.quabeno.flowrunner.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * A RapidPro flow definition (flow_definition.json), plus the contact and the run it is played for.
 */
public class FlowDefinition implements Parcelable {

    /**
     * Fallback language for translations, and the language in which categories and text test
     * values are looked up.
     */
    @JsonProperty("base_language")
    private String baseLanguage;

    /**
     * Uuid of the first node; FlowRunnerManager counts a definition with a null entry as inactive.
     */
    @JsonProperty("entry")
    private String entry;

    @JsonProperty("action_sets")
    private ArrayList<FlowActionSet> actionSets = new ArrayList<>();

    @JsonProperty("rule_sets")
    private ArrayList<FlowRuleset> ruleSets = new ArrayList<>();

    /**
     * Supplied through setContact, apart from the annotated keys; used for placeholders and as the
     * step set's contact.
     */
    private Contact contact;

    private FlowRun flowRun;

    public FlowDefinition() {
    }

    /**
     * The lists, contact and run go through Java serialization, so every model class they hold
     * must stay Serializable.
     */
    protected FlowDefinition(Parcel in) {
        baseLanguage = in.readString();
        entry = in.readString();
        actionSets = (ArrayList<FlowActionSet>) in.readSerializable();
        ruleSets = (ArrayList<FlowRuleset>) in.readSerializable();
        contact = (Contact) in.readSerializable();
        flowRun = (FlowRun) in.readSerializable();
    }

    public static final Creator<FlowDefinition> CREATOR = new Creator<FlowDefinition>() {
        @Override
        public FlowDefinition createFromParcel(Parcel in) {
            return new FlowDefinition(in);
        }

        @Override
        public FlowDefinition[] newArray(int size) {
            return new FlowDefinition[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero: the parcel holds no special objects such as file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(baseLanguage);
        dest.writeString(entry);
        // Written as ArrayList so the constructor's cast back to ArrayList holds.
        dest.writeSerializable(actionSets);
        dest.writeSerializable(ruleSets);
        dest.writeSerializable(contact);
        dest.writeSerializable(flowRun);
    }

    public String getBaseLanguage() {
        return baseLanguage;
    }

    public String getEntry() {
        return entry;
    }

    /**
     * Lets the host start the run from a node other than the definition's entry.
     */
    public void setEntry(String entry) {
        this.entry = entry;
    }

    public List<FlowActionSet> getActionSets() {
        return actionSets;
    }

    public List<FlowRuleset> getRuleSets() {
        return ruleSets;
    }

    public Contact getContact() {
        return contact;
    }

    public void setContact(Contact contact) {
        this.contact = contact;
    }

    public FlowRun getFlowRun() {
        return flowRun;
    }

    public void setFlowRun(FlowRun flowRun) {
        this.flowRun = flowRun;
    }
}
