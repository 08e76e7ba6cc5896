/*
 * Kinds of input: choice, open field, date, number, phone, state and district.
 */
package in.quabeno.flowrunner.models;

public enum Type {
    Choice, OpenField, Date, Number, Phone, State, District;
}
