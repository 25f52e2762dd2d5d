/*
 * Signs each request with an OAuth 1.0a Authorization header built from the session's token and
 * the app's TwitterAuthConfig. First it rebuilds the URL, passing every query name and value
 * through PercentEncoder.encode. The URL that gets signed is therefore the same one that is sent.
 * Then OAuth1aHeaders receives the method, that URL and any POST form fields, and builds the
 * header from them.
 */
package com.twitter.sdk.android.core.internal.auth;

import com.twitter.sdk.android.core.Session;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.internal.oauth.OAuth1aHeaders;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public final class OAuthSigningInterceptor implements Interceptor {
    final Session<? extends TwitterAuthToken> authToken;
    final TwitterAuthConfig authConfig;

    public OAuthSigningInterceptor(Session<? extends TwitterAuthToken> session, TwitterAuthConfig twitterAuthConfig) {
        authToken = session;
        authConfig = twitterAuthConfig;
    }

    @Override
    public final Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        Request.Builder builder = request.newBuilder();
        HttpUrl url = request.url();
        HttpUrl.Builder urlBuilder = url.newBuilder();
        // Clears the query so that the re-encoded parameters below replace the originals instead
        // of being added to them.
        urlBuilder.query(null);
        int size = url.querySize();
        for (int i = 0; i < size; i++) {
            // Names and values are read back decoded and re-added already encoded, in their
            // original order.
            urlBuilder.addEncodedQueryParameter(PercentEncoder.encode(url.queryParameterName(i)), PercentEncoder.encode(url.queryParameterValue(i)));
        }
        Request signedRequest = builder.url(urlBuilder.build()).build();
        Request.Builder signedBuilder = signedRequest.newBuilder();
        OAuth1aHeaders oAuthHeaders = new OAuth1aHeaders();
        // The header is computed from signedRequest, whose URL already carries the re-encoded
        // query.
        signedBuilder.header("Authorization", oAuthHeaders.getAuthorizationHeader(authConfig, authToken.getAuthToken(), null, signedRequest.method(), signedRequest.url().toString(), extractFormParams(signedRequest)));
        return chain.proceed(signedBuilder.build());
    }

    private static Map<String, String> extractFormParams(Request request) throws IOException {
        Map<String, String> params = new HashMap<>();

        // Only POST requests with a FormBody contribute fields; every other request is signed with
        // an empty map.
        if ("POST".equals(request.method().toUpperCase(Locale.US)) && (request.body() instanceof FormBody)) {
            FormBody formBody = (FormBody) request.body();
            for (int i = 0; i < formBody.size(); i++) {
                // Names stay encoded while values are decoded, and a repeated name keeps only its
                // last value.
                params.put(formBody.encodedName(i), formBody.value(i));
            }
        }

        return params;
    }
}
