/*
 * Holds one country's calling code, display name and two-letter region code. Equality over all
 * three fields is what CountryCodesLoader uses to drop duplicates.
 */
package com.evnetro.models;

public class CountryCode {

    private int calling;
    private String name;
    private String alpha2;

    /**
     * No argument is checked; nulls are stored as given.
     */
    public CountryCode(int calling, String name, String alpha2) {
        this.calling = calling;
        this.name = name;
        this.alpha2 = alpha2;
    }

    public int getCalling() {
        return calling;
    }

    public void setCalling(int calling) {
        this.calling = calling;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAlpha2() {
        return alpha2;
    }

    public void setAlpha2(String alpha2) {
        this.alpha2 = alpha2;
    }

    @Override
    public String toString() {
        // Only the name is printed, so codes that share a name print alike.
        return name;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        return equal((CountryCode) o);
    }

    private boolean equal(CountryCode other) {
        // Throws NullPointerException if this object's name or alpha2 is null.
        return name.equals(other.name) && calling == other.calling && alpha2.equals(other.alpha2);
    }
}
