/* Stand-in for Facebook Login's FacebookCallback (stubs/, not the real SDK). */
package com.facebook;

public interface FacebookCallback<T> {
    void onSuccess(T result);

    void onCancel();

    void onError(FacebookException error);
}
