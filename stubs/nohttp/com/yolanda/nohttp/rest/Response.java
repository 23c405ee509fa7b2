/*
 * Stand-in for the NoHttp library (com.yolanda.nohttp), which no registry here serves: only the
 * members the app calls. The answer of one request.
 */
package com.yolanda.nohttp.rest;

public interface Response<T> {
    /** The answer's body, or null when the request failed before one came. */
    T get();
}
