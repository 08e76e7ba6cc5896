/*
 * Fills contact field placeholders into flow text and returns the text unchanged when the text,
 * the contact or its field map is null.
 */
package in.quabeno.flowrunner.managers;

import java.util.Map;

import in.quabeno.flowrunner.models.Contact;

public class TranslateManager {

    private TranslateManager() {
    }

    /**
     * Replaces each @contact.&lt;field&gt; in the text by the contact's value of that field.
     */
    public static String translateContactFields(Contact contact, String text) {
        if (text == null || contact == null || contact.getFields() == null) {
            return text;
        }
        for (Map.Entry<String, Object> field : contact.getFields().entrySet()) {
            Object value = field.getValue();
            // One replace per field, in map order; a null value becomes empty. For example, fields
            // {age=30} turn "You are @contact.age" into "You are 30".
            text = text.replace("@contact." + field.getKey(), value == null ? "" : String.valueOf(value));
        }
        return text;
    }
}
