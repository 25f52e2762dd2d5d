/*
 * Response-body converter that reads the whole body as text and parses it with Gson into the
 * requested type, returning the raw text instead when Gson rejects it.
 */
package com.alvero.service.retrofit;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import retrofit2.Converter;

/**
 * It will fallback to Strings when Gson fails.
 */
final class StringFallbackBodyConverter<T> implements Converter<ResponseBody, T> {
    private final Gson gson;
    private final Type type;

    StringFallbackBodyConverter(Gson gson, Type type) {
        this.gson = gson;
        this.type = type;
    }

    @Override
    public T convert(ResponseBody responseBody) throws IOException {
        String json = responseBody.string();
        try {
            return (T) gson.fromJson(json, type);
        } catch (JsonParseException unused) {
            // Returning the text as T only holds when T is String, which
            // StringPassThroughGsonFactory ensures.
            return (T) json;
        }
    }
}
