/*
 * Sends asynchronous HTTP requests through one shared OkHttp client and delivers each outcome on
 * the main thread. Callers get the single instance from getInstance, then use a GET, form POST or
 * JSON POST method. Each builds a Request, optionally adds URL-encoded headers, enqueues it, and
 * returns the Call so the caller can cancel it. A 2xx response body is read as a string and passed
 * to onReqSuccess; transport errors and non-2xx responses go to onReqFailed. Both paths are posted
 * to a Handler on the main looper, so callback code runs on the UI thread rather than on OkHttp's
 * worker threads.
 */
package com.vellalia.sdk.abroad.http;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import com.vellalia.sdk.abroad.utils.Logger;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;

public class NetManager {
    private Handler okHttpHandler;
    private static volatile NetManager mInstance;
    private OkHttpClient mOkHttpClient;

    private NetManager(Context context) {
        mOkHttpClient = new OkHttpClient();
        // The default client is rebuilt with 15-second connect, read and write timeouts, so a
        // request fails once any of those phases stalls for 15 seconds.
        mOkHttpClient = mOkHttpClient.newBuilder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(15, TimeUnit.SECONDS)
                .build();
        okHttpHandler = new Handler(context.getMainLooper());
    }

    /**
     * Double-checked lazy creation on the volatile field. The first caller's context creates the
     * instance, and only its application context is kept, so no Activity is held. Contexts passed
     * in later calls are ignored.
     */
    public static NetManager getInstance(Context context) {
        if (mInstance == null) {
            synchronized (NetManager.class) {
                if (mInstance == null) {
                    mInstance = new NetManager(context.getApplicationContext());
                }
            }
        }
        return mInstance;
    }

    public <T> Call doGet(String url, HashMap<String, String> params, final ReqCallBack<T> callBack) {
        if (params != null) {
            StringBuffer buffer = new StringBuffer(url);
            buffer.append('?');
            for (Map.Entry<String, String> map : params.entrySet()) {
                buffer.append(Uri.encode(map.getKey()));
                buffer.append('=');
                buffer.append(Uri.encode(map.getValue()));
                buffer.append('&');
            }
            buffer.deleteCharAt(buffer.length() - 1);
            url = buffer.toString();
        }
        Request request = new Request.Builder().url(url).build();
        Call call = mOkHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // IOException messages can be null, so onReqFailed may receive null here.
                failedCallBack(e.getMessage(), callBack);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // string() reads the whole body and closes the response, which is why only the
                // failure branch closes it explicitly. The body text is passed as T without any
                // parsing.
                if (response.isSuccessful()) {
                    String responseBody = response.body().string();
                    successCallBack((T) responseBody, callBack);
                } else {
                    // For a non-2xx status the error text is the response's string form, which
                    // carries the status code and URL but not the body.
                    failedCallBack(response.toString(), callBack);
                    response.close();
                }
            }
        });
        return call;
    }

    /**
     * Query building and callback handling match the other doGet. The only difference is that a
     * non-null headers map is encoded by addHeaders and set on the request.
     */
    public <T> Call doGet(String url, HashMap<String, String> params, HashMap<String, String> headers, final ReqCallBack<T> callBack) {
        if (params != null) {
            StringBuffer buffer = new StringBuffer(url);
            buffer.append('?');
            for (Map.Entry<String, String> map : params.entrySet()) {
                buffer.append(Uri.encode(map.getKey()));
                buffer.append('=');
                buffer.append(Uri.encode(map.getValue()));
                buffer.append('&');
            }
            buffer.deleteCharAt(buffer.length() - 1);
            url = buffer.toString();
        }
        Request.Builder builder = new Request.Builder();
        if (headers != null) {
            builder.headers(addHeaders(headers));
        }
        Request request = builder.url(url).build();
        Call call = mOkHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                failedCallBack(e.getMessage(), callBack);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    String responseBody = response.body().string();
                    successCallBack((T) responseBody, callBack);
                } else {
                    failedCallBack(response.toString(), callBack);
                    response.close();
                }
            }
        });
        return call;
    }

    /**
     * params must be non-null because its keys are iterated directly. Each pair becomes a field of
     * an application/x-www-form-urlencoded body. Headers and body are logged before the call is
     * enqueued.
     */
    public <T> Call doPostWithForm(String url, Map<String, String> params, HashMap<String, String> headers, final ReqCallBack<T> callback){
        FormBody.Builder builder = new FormBody.Builder();
        for (String key : params.keySet()) {
            builder.add(key, params.get(key));
        }
        Request.Builder requestBuilder = new Request.Builder();
        if (headers != null) {
            requestBuilder.headers(addHeaders(headers));
        }
        Request request = requestBuilder.url(url).post(builder.build()).build();
        printHeadsAndBody(url, request);
        Call call = mOkHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                failedCallBack(e.getMessage(), callback);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    String responseBody = response.body().string();
                    successCallBack((T) responseBody, callback);
                } else {
                    failedCallBack(response.toString(), callback);
                    response.close();
                }
            }
        });
        return call;
    }

    /**
     * The json string is sent unchanged as application/json; charset=utf-8 and is not validated
     * here.
     */
    public <T> Call doPostWithJson(String url, String json, HashMap<String, String> headers, final ReqCallBack<T> callback) {
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        Request.Builder builder = new Request.Builder();
        if (headers != null) {
            builder.headers(addHeaders(headers));
        }
        Request request = builder.url(url).post(body).build();
        printHeadsAndBody(url, request);
        Call call = mOkHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                failedCallBack(e.getMessage(), callback);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    String responseBody = response.body().string();
                    successCallBack((T) responseBody, callback);
                } else {
                    failedCallBack(response.toString(), callback);
                    response.close();
                }
            }
        });
        return call;
    }

    /**
     * Keys are used as given, while values are URL-encoded as UTF-8, so "a b" is sent as "a+b". A
     * null or empty value becomes an empty header value. If encoding throws, that header is
     * skipped and the remaining ones are still added.
     */
    private Headers addHeaders(HashMap<String, String> headers) {
        Headers.Builder builder = new Headers.Builder();
        for (String key : headers.keySet()) {
            try {
                String value = headers.get(key);
                String encode = "";
                if (!TextUtils.isEmpty(value)) {
                    encode = URLEncoder.encode(value, "utf-8");
                }
                builder.add(key, encode);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return builder.build();
    }

    private void printHeadsAndBody(String url, Request request) {
        Headers headers = request.headers();
        int headerSize = headers.size();
        StringBuilder headString = new StringBuilder();
        for (int i = 0; i < headerSize; i++) {
            headString.append("[").append(headers.name(i)).append(" , ").append(headers.value(i)).append("]\n");
        }
        Logger.debug(url.substring(url.lastIndexOf("/") + 1) + " request headers: \n" + headString.toString());
        try {
            Request copy = request.newBuilder().build();
            Buffer buffer = new Buffer();
            copy.body().writeTo(buffer);
            Logger.debug(url.substring(url.lastIndexOf("/") + 1) + " request body: \n" + buffer.readUtf8());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs onReqSuccess on the main thread; a null callback means the result is dropped.
     */
    private <T> void successCallBack(final T result, final ReqCallBack<T> callBack) {
        okHttpHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callBack != null) {
                    callBack.onReqSuccess(result);
                }
            }
        });
    }

    /**
     * Failures are posted to the main thread the same way, and a null callback is ignored.
     */
    private <T> void failedCallBack(final String errorMsg, final ReqCallBack<T> callBack) {
        okHttpHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callBack != null) {
                    callBack.onReqFailed(errorMsg);
                }
            }
        });
    }

    /**
     * Receives outcomes on the main thread: onReqSuccess gets the body of a 2xx response, and
     * onReqFailed gets an error text otherwise.
     */
    public interface ReqCallBack<T> {
        void onReqSuccess(T result);

        void onReqFailed(String errorMsg);
    }
}
