/*
 * Fluent helper that configures one Retrofit RestAdapter.Builder and creates service proxies from
 * it. with(baseUrl) starts a builder with the endpoint and a Jackson converter. The other methods
 * change that same builder and return this. create builds an adapter from the builder's state at
 * that moment. The OkHttp option with a context restricts trust to a single certificate read from
 * a raw resource.
 */
package br.com.quabenix.support.network;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.squareup.okhttp.OkHttpClient;

import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.client.Client;
import retrofit.client.OkClient;
import retrofit.converter.Converter;
import retrofit.converter.JacksonConverter;

public class ServiceBuilder {

    private final RestAdapter.Builder builder;

    public static ServiceBuilder with(String baseUrl) {
        return new ServiceBuilder(baseUrl);
    }

    private ServiceBuilder(String baseUrl) {
        this.builder = new RestAdapter.Builder();
        this.builder.setEndpoint(baseUrl);
        // Jackson is the default converter; setConverter replaces it.
        this.builder.setConverter(new JacksonConverter());
    }

    public ServiceBuilder setConverter(Converter converter) {
        this.builder.setConverter(converter);
        return this;
    }

    public ServiceBuilder addBasicAuthentication(String user, String password) {
        if ((!TextUtils.isEmpty(user)) && (!TextUtils.isEmpty(password))) {
            // The builder holds one request interceptor, so this replaces any set before. When
            // user or password is null or empty, nothing changes.
            this.builder.setRequestInterceptor(new BasicAuthenticationRequestInterceptor(user, password));
        }
        return this;
    }

    public ServiceBuilder setClient(Client client) {
        this.builder.setClient(client);
        return this;
    }

    public ServiceBuilder withOkHttpClient() {
        return setClient(getOkClient(null, -1));
    }

    public ServiceBuilder withOkHttpClient(Context context, int rawCertificateRes) {
        return setClient(getOkClient(context, rawCertificateRes));
    }

    public <S> S create(Class<S> serviceClass) {
        // Each call builds a new RestAdapter, so changes made between calls apply only to services
        // created afterwards.
        return this.builder.build().create(serviceClass);
    }

    /**
     * Trusts only the certificate in the raw resource, read as X.509. If any step throws, the
     * exception is dropped and the client keeps its default SSL setup. The no-argument
     * withOkHttpClient passes no context, so it always ends up with that default setup.
     */
    private OkClient getOkClient(Context context, int rawCertificateRes) {
        OkHttpClient okHttpClient = new OkHttpClient();
        try {
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            InputStream cert = context.getResources().openRawResource(rawCertificateRes);
            Certificate ca = cf.generateCertificate(cert);
            cert.close();
            String keyStoreType = KeyStore.getDefaultType();
            KeyStore keyStore = KeyStore.getInstance(keyStoreType);
            // load(null, null) creates an empty key store, so the CA entry is the only one the
            // trust manager sees.
            keyStore.load(null, null);
            keyStore.setCertificateEntry("ca", ca);
            String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
            tmf.init(keyStore);
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, tmf.getTrustManagers(), null);
            okHttpClient.setSslSocketFactory(sslContext.getSocketFactory());
        } catch (Exception ignored) {
        }

        return new OkClient(okHttpClient);
    }

    private static class BasicAuthenticationRequestInterceptor implements RequestInterceptor {

        private final String credentials;

        public BasicAuthenticationRequestInterceptor(String user, String password) {
            this.credentials = user + ":" + password;
        }

        public void intercept(RequestInterceptor.RequestFacade request) {
            // Unlike the public class of the same name, this one encodes the header again on each
            // request.
            request.addHeader("Authorization", "Basic " + Base64.encodeToString(credentials.getBytes(), Base64.NO_WRAP));
            request.addHeader("Accept", "application/json");
        }
    }

}
