/*
 * OkHttp interceptor that turns each 403 response into a 401 and passes every other response
 * through unchanged. OkHttp hands 401 responses, not 403, to its Authenticator, which is why the
 * code is rewritten. The body and headers are kept.
 */
package com.twitter.sdk.android.core.internal.auth;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public final class ForbiddenToUnauthorizedInterceptor implements Interceptor {
    @Override
    public final Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        Response proceed = chain.proceed(request);
        if (proceed.code() == 403) {
            Response.Builder builder = proceed.newBuilder();
            builder.code(401);
            return builder.build();
        }
        return proceed;
    }
}
