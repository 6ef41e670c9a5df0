/*
 * Callback pair: onSuccess receives the result, onFailure the error.
 */
package com.evtenix.core.rest;

public interface UICallback<T> {
    void onSuccess(T response);

    void onFailure(Throwable err);
}
