package com.evnetro.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The "promocode" object of the call request's answers; the app reads none of its fields.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PromocodeResponse {
}
