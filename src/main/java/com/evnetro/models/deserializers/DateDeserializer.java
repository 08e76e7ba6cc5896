/*
 * Turns a JSON date-time string of the form year-month-day hour:minute:second into epoch
 * milliseconds for Jackson. It parses with one static formatter under a lock and rewraps any parse
 * failure as a Jackson processing error.
 */
package com.evnetro.models.deserializers;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;

import java.io.IOException;
import java.text.SimpleDateFormat;

/**
 * Only used for getting timestamp from date
 */
public class DateDeserializer extends JsonDeserializer<Long> {

    /**
     * SimpleDateFormat keeps mutable parse state, so this single instance is only used inside the
     * synchronized block; it parses in the device's default time zone.
     */
    private final static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    @Override
    public Long deserialize(JsonParser jsonParser, DeserializationContext ctxt) throws IOException {
        String date = jsonParser.getText();
        try {
            // One formatter is shared by every thread that parses a response.
            synchronized (dateFormat) {
                return dateFormat.parse(date).getTime();
            }
        } catch (Exception e) {
            throw new DateJsonProcessingException(e);
        }
    }

    private static class DateJsonProcessingException extends JsonProcessingException {
        public DateJsonProcessingException(Throwable rootCause) {
            super(rootCause);
        }
    }
}
