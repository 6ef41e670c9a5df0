/*
 * Immutable holder for three values, stored as an android.util.Pair whose second element is
 * another Pair holding the second and third values.
 */
package com.evtenix.core.util;

import android.util.Pair;

public class Triple<F, S, T> {

    private final Pair<F, Pair<S, T>> triple;

    public Triple(F f, S s, T t) {
        triple = new Pair<F, Pair<S, T>>(f, new Pair<S, T>(s, t));
    }

    public F first() {
        return triple.first;
    }

    public S second() {
        return triple.second.first;
    }

    public T third() {
        return triple.second.second;
    }

}
