/*
 * Builds one OkHttp client and a Retrofit instance bound to the given base URL, which callers use
 * to generate API interfaces with createService. Every request passes through an interceptor that
 * sets the User-Agent header, and the client ends up with 30 second connect, read and write
 * timeouts. Responses are wrapped for RxJava 1, and bodies go first through the scalars converter
 * and then through the Gson-based StringPassThroughGsonFactory.
 */
package com.alvero.service.retrofit;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * Builds the OkHttp client and the Retrofit instance used by the API clients.
 * The Retrofit instance is exposed so callers can reach its converters.
 */

public final class RetrofitClient {
    private OkHttpClient httpClient;
    private Retrofit.Builder retrofitBuilder;
    /**
     * Public so API clients can ask it for body converters, as DeliveriesApiClient does when it
     * parses error bodies.
     */
    public Retrofit retrofit;
    private Map<String, Interceptor> clientInterceptors = new LinkedHashMap<>();

    public RetrofitClient(String baseURL) {
        // The Gson used for JSON bodies reads and writes dates with milliseconds and a zone
        // offset.
        Gson gson = new GsonBuilder()
                .setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ")
                .create();

        OkHttpClient.Builder httpClientBuilder = new OkHttpClient.Builder()
                .readTimeout(60L, TimeUnit.SECONDS)
                .connectTimeout(60L, TimeUnit.SECONDS);

        // Adds the User-Agent header to every request
        httpClientBuilder.addInterceptor(new Interceptor() {
            @Override public Response intercept(Interceptor.Chain chain) throws IOException {
                Request request = chain.request();
                // The header value comes from the http.agent system property, and the method and
                // body are carried over unchanged.
                Request r2 = request.newBuilder().header("User-Agent", System.getProperty("http.agent"))
                        .method(request.method(), request.body()).build();
                return chain.proceed(r2);
            }
        });

        // These 30 second timeouts replace the 60 second ones set above
        httpClientBuilder = httpClientBuilder
                .connectTimeout(30L, TimeUnit.SECONDS)
                .readTimeout(30L, TimeUnit.SECONDS);
        httpClientBuilder.writeTimeout(30L, TimeUnit.SECONDS);

        httpClient = httpClientBuilder.build();

        // Retrofit asks converter factories in the order they were added and uses the first one
        // that returns a converter, so scalars are tried before the Gson factory.
        retrofitBuilder = new Retrofit.Builder()
                .baseUrl(baseURL)
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(StringPassThroughGsonFactory.create(gson))
                .client(httpClient);
        retrofit = retrofitBuilder.build();
    }

    public final <S> S createService(Class<S> serviceClass) {
        return retrofit.create(serviceClass);
    }
}
