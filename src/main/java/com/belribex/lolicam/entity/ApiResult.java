/*
 * Generic Gson wrapper; the type argument decides how data is parsed.
 */
package com.belribex.lolicam.entity;

/** Answer whose payload sits in data. */
public class ApiResult<T> {
    private T data;

    public T getData() {
        return data;
    }
}
