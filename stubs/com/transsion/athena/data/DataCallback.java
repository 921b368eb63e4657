package com.transsion.athena.data;

/**
 * STAND-IN for the analytics SDK, which is not served anywhere here: the result of a store operation.
 */
public interface DataCallback<T> {
    void onSuccess(T data);
}
