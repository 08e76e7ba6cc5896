/*
 * Builds a Retrofit client for RapidPro once per instance and exposes contact, run,
 * flow-definition and step calls through the inner RapidProApi. Methods that take a Callback run
 * asynchronously. The others make the HTTP request on the calling thread and throw RetrofitError
 * on failure. Every request gets the Authorization token header from the interceptor, and bodies
 * go through the Jackson mapper set up in the constructor.
 */
package com.evnetro.network;

import android.content.Context;

import com.evnetro.EvnetroApplication;
import com.evnetro.R;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import in.quabeno.flowrunner.models.Contact;
import in.quabeno.flowrunner.models.FlowDefinition;
import in.quabeno.flowrunner.models.FlowRun;
import in.quabeno.flowrunner.models.FlowStepSet;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import retrofit.Callback;
import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.converter.JacksonConverter;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Query;

/**
 * RapidPro's API (contacts, runs, flow definitions, steps) at R.string.rapidpro_url, with the
 * token of R.string.rapidpro_token. The methods without a callback block: call them off the main
 * thread.
 */
public class RapidProService {

    private final RapidProApi rapidProApi;

    public RapidProService() {
        Context context = EvnetroApplication.getContext();
        final String token = context.getString(R.string.rapidpro_token);
        // Dates are written as text, not timestamps. Unknown JSON fields and unknown enum values
        // do not fail parsing. Null fields are left out of request bodies, so a partly filled
        // Contact sends only what is set.
        ObjectMapper objectMapper = new ObjectMapper()
                .disable(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS)
                .disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES)
                .enable(DeserializationFeature.READ_UNKNOWN_ENUM_VALUES_USING_DEFAULT_VALUE)
                .setSerializationInclusion(JsonInclude.Include.NON_NULL);
        this.rapidProApi = new RestAdapter.Builder()
                .setEndpoint(context.getString(R.string.rapidpro_url))
                .setConverter(new JacksonConverter(objectMapper))
                .setRequestInterceptor(new RequestInterceptor() {
                    @Override
                    public void intercept(RequestFacade request) {
                        request.addHeader("Authorization", "Token " + token);
                    }
                })
                .build()
                .create(RapidProApi.class);
    }

    public void loadContactWithCallback(String urn, Callback<Response<Contact>> callback) {
        rapidProApi.listContacts(urn, callback);
    }

    /**
     * The contact with the URN, or null when there is none.
     */
    public Contact loadContact(String urn) {
        Response<Contact> response = rapidProApi.listContacts(urn);
        // The first result is taken when count is above zero. A count of 0, as for a URN with no
        // contact, gives null.
        return response.getCount() > 0 ? response.getResults().get(0) : null;
    }

    /**
     * Creates the contact, or updates the one with the same URN.
     */
    public void saveContact(Contact contact, Callback<Contact> callback) {
        rapidProApi.saveContact(contact, callback);
    }

    /**
     * The contact's runs changed after the date, newest first.
     */
    public List<FlowRun> listRuns(String contactUuid, Date after) {
        // The after filter is sent in UTC with milliseconds; for example, 14:05:09.250 UTC ends in
        // "T14:05:09.250Z". A new formatter per call keeps concurrent calls from sharing one
        // SimpleDateFormat.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return rapidProApi.listRuns(contactUuid, format.format(after)).getResults();
    }

    public FlowDefinition loadFlowDefinition(String flowUuid) {
        return rapidProApi.loadFlowDefinition(flowUuid);
    }

    public void saveFlowSteps(FlowStepSet flowStepSet) {
        // The response is discarded. A failed post throws RetrofitError to the caller, which
        // SendFlowReponsesTask catches.
        rapidProApi.saveFlowSteps(flowStepSet);
    }

    /**
     * listContacts is declared twice. With a Callback parameter Retrofit runs it asynchronously
     * and returns void; with a return type it blocks.
     */
    interface RapidProApi {

        @GET("/contacts.json")
        void listContacts(@Query("urns") String urn, Callback<Response<Contact>> callback);

        @GET("/contacts.json")
        Response<Contact> listContacts(@Query("urns") String urn);

        @POST("/contacts.json")
        void saveContact(@Body Contact contact, Callback<Contact> callback);

        @GET("/runs.json")
        Response<FlowRun> listRuns(@Query("contact") String contactUuid, @Query("after") String after);

        @GET("/flow_definition.json")
        FlowDefinition loadFlowDefinition(@Query("uuid") String flowUuid);

        @POST("/steps.json")
        retrofit.client.Response saveFlowSteps(@Body FlowStepSet flowStepSet);
    }
}
