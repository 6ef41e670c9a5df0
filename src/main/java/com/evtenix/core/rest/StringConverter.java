package com.evtenix.core.rest;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Converter;

/**
 * Converter which gets the string from the response
 */
class StringConverter implements Converter<ResponseBody, String> {
    /**
     * Stateless, so one shared instance serves all conversions.
     */
    public static final StringConverter INSTANCE = new StringConverter();

    @Override
    public String convert(ResponseBody value) throws IOException {
        // Reads the whole body into memory and closes it.
        return value.string();
    }
}
