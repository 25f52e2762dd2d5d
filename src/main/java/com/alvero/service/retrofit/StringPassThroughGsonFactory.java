/*
 * Retrofit converter factory that routes responses declared as String to
 * StringFallbackBodyConverter and all other response types to a standard Gson converter, while
 * request bodies are always serialized with Gson. Both paths share one Gson instance, so the date
 * format set in RetrofitClient applies to each.
 */
package com.alvero.service.retrofit;

import com.google.gson.Gson;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Hands String responses to a converter that falls back to the raw text,
 * and everything else to Gson.
 */
final class StringPassThroughGsonFactory extends Converter.Factory {
    private final Gson gson;
    private final GsonConverterFactory gsonFactory;

    private StringPassThroughGsonFactory(Gson gson) {
        // A null Gson fails here at construction rather than later, on the first conversion.
        if (gson == null) throw new NullPointerException("gson == null");
        this.gson = gson;
        this.gsonFactory = GsonConverterFactory.create(gson);
    }

    public static StringPassThroughGsonFactory create(Gson gson) {
        return new StringPassThroughGsonFactory(gson);
    }

    @Override public Converter<ResponseBody, ?> responseBodyConverter(Type type,
                                                                 Annotation[] annotations, Retrofit retrofit) {
        // Only the exact class String matches here, and other types, including parameterized ones
        // such as List<String>, go to Gson.
        if (type.equals(String.class)) {
            return new StringFallbackBodyConverter(gson, type);
        } else {
            return gsonFactory.responseBodyConverter(type, annotations, retrofit);
        }
    }

    @Override public Converter<?, RequestBody> requestBodyConverter(Type type,
                                                               Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
        return gsonFactory.requestBodyConverter(type, parameterAnnotations,
                methodAnnotations, retrofit);
    }
}
