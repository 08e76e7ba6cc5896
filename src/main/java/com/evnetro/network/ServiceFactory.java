package com.evnetro.network;

import android.content.Context;

import com.evnetro.R;
import com.evnetro.helpers.UserManager;
import com.evnetro.preferences.Preferences;
import com.squareup.okhttp.Cache;
import com.squareup.okhttp.OkHttpClient;

import java.io.File;

import br.com.quabenix.support.network.BasicAuthenticationRequestInterceptor;
import br.com.quabenix.support.network.CacheRequestInterceptor;
import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.client.OkClient;
import retrofit.converter.JacksonConverter;

/**
 * Base of every *Service: builds the retrofit adapters of the app's API (api_url), with the
 * Jackson converter, an OkHttp client whose response cache answers the only-if-cached requests,
 * and HTTP Basic auth as the signed-in user (E.164 number, auth key).
 */
public class ServiceFactory {

    private static final long CACHE_SIZE = 10 * 1024 * 1024;

    private static Cache cache;

    private final Context context;

    public ServiceFactory(Context context) {
        this.context = context;
    }

    protected RestAdapter.Builder makeAuthenticateBuilder() {
        OkHttpClient okHttpClient = new OkHttpClient();
        okHttpClient.setCache(getCache(context));

        return new RestAdapter.Builder()
                .setEndpoint(context.getString(R.string.api_url))
                .setConverter(new JacksonConverter())
                .setClient(new OkClient(okHttpClient))
                .setRequestInterceptor(new BasicAuthenticationRequestInterceptor(getAuthUser(), getAuthPass()));
    }

    public String getAuthUser() {
        return UserManager.getE164Number();
    }

    public String getAuthPass() {
        return Preferences.getString(Preferences.Key.AUTH_KEY);
    }

    /**
     * The Cache-Control value that asks for a cached answer up to maxStale seconds past expiry,
     * as CacheRequestInterceptor adds it.
     */
    public static String getCacheControlUseCache(int maxStale) {
        final String[] cacheControl = new String[1];
        new CacheRequestInterceptor(maxStale).intercept(new RequestInterceptor.RequestFacade() {
            @Override
            public void addHeader(String name, String value) {
                cacheControl[0] = value;
            }

            @Override
            public void addPathParam(String name, String value) {
            }

            @Override
            public void addEncodedPathParam(String name, String value) {
            }

            @Override
            public void addQueryParam(String name, String value) {
            }

            @Override
            public void addEncodedQueryParam(String name, String value) {
            }
        });
        return cacheControl[0];
    }

    private static synchronized Cache getCache(Context context) {
        // One cache per directory: OkHttp's disk cache must not be opened twice at once.
        File directory = new File(context.getCacheDir(), "http");
        if (cache == null || !cache.getDirectory().equals(directory)) {
            cache = new Cache(directory, CACHE_SIZE);
        }
        return cache;
    }
}
