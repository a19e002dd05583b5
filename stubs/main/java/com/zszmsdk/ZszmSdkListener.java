/*
 * Stand-in for the maker's service SDK (com.zszmsdk; no registry serves it): the answer of an SDK
 * call, delivered on the main thread.
 */
package com.zszmsdk;

public interface ZszmSdkListener<T> {
    void onSuccess(T result);

    void onFail(String code, String msg);
}
