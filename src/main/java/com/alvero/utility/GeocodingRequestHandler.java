package com.alvero.utility;

import com.google.maps.OkHttpRequestHandler;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Request handler for GeoApiContext that sends the Maps web service requests (geocoding) to the
 * base URL in the setting alvero.geocoding.url, a server on this machine, keeping their path and
 * query.
 */
public class GeocodingRequestHandler extends OkHttpRequestHandler.Builder {

    public GeocodingRequestHandler() {
        okHttpClientBuilder().addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                HttpUrl url = chain.request().url();
                HttpUrl local = HttpUrl.parse(System.getProperty("alvero.geocoding.url", "http://127.0.0.1:8089/")).newBuilder()
                        .addEncodedPathSegments(url.encodedPath().substring(1)).encodedQuery(url.encodedQuery()).build();
                return chain.proceed(chain.request().newBuilder().url(local).build());
            }
        });
    }
}
