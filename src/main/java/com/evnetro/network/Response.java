package com.evnetro.network;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * One page of a RapidPro list: the total count and this page's results.
 */
public class Response<T> {

    @JsonProperty("count")
    private int count;

    @JsonProperty("results")
    private List<T> results;

    public int getCount() {
        return count;
    }

    public List<T> getResults() {
        return results;
    }
}
