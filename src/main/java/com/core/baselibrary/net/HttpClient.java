/*
 * Wraps one shared OkHttp client for asynchronous GET, form POST and JSON POST requests, plus a
 * synchronous execute. A caller fills a RequestBuilder, builds an HttpClient around it, then calls
 * get, post or request. request checks connectivity and the method string, then hands the builder
 * to one of three create methods; each builds an OkHttp Request and passes it to enqueue. enqueue
 * starts the call only when a callback is given, and it posts every outcome to the main thread. A
 * Call made with a null callback is returned unstarted, ready for executeSync.
 */
package com.core.baselibrary.net;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.calsavik.batterydoctor.R;
import com.core.baselibrary.BaseConfig2;
import com.core.baselibrary.util.AppState;
import com.core.baselibrary.util.Logger;
import com.core.baselibrary.util.NetworkUtils;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 网络请求封装
 */

public class HttpClient {

    public static final String TAG = HttpClient.class.getSimpleName();

    /**
     * request's switch matches these lower-case strings exactly, so setMethod("GET") matches
     * neither and request returns null.
     */
    private static final String GET_METHOD = "get"; // GET方式
    private static final String POST_METHOD = "post"; // POST方式

    /**
     * Built once in the static block and shared by every instance, so its timeouts, retry setting
     * and interceptor apply to all requests.
     */
    private static OkHttpClient client;
    public static com.google.gson.Gson gson = new com.google.gson.Gson();
    /**
     * The builder this instance reads; get and post overwrite its method, and the debug logs read
     * its fields.
     */
    private RequestBuilder request;
    /**
     * Bound to the main looper when the class loads; every callback is posted through it, so
     * ResponseCallback methods run on the main thread.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * onError may receive a null string, because Throwable.getMessage() can be null.
     */
    public interface ResponseCallback {
        void onSuccess(String content);

        void onError(String error);
    }

    public HttpClient(RequestBuilder request) {
        this.request = request;
    }

    static {
        new Proxy(Proxy.Type.HTTP, new InetSocketAddress("192.168.1.1", 6990));

        // OkHttp requires HTTP_1_1 in this list; with it as the only entry, HTTP/2 is never
        // negotiated.
        List<Protocol> protocols = new ArrayList();
        protocols.add(Protocol.HTTP_1_1);
        // Connecting gives up after 10 seconds, while reads and writes may each take up to 120
        // seconds; OkHttp retries on connection failure, and ServerOverride runs on every request.
        client = new OkHttpClient.Builder()
                .protocols(protocols)
                .connectTimeout(10L, TimeUnit.SECONDS)
                .readTimeout(120L, TimeUnit.SECONDS)
                .writeTimeout(120L, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true)
                .addInterceptor(new ServerOverride())
                .build();
    }

    /**
     * 返回get请求的call
     */
    private Call createGetCall(RequestBuilder requestBuilder, final ResponseCallback callback) {
        // GET uses only the url and headers; body, formParams and tag are ignored. Entries with a
        // null key are skipped, and the LinkedHashMap sends the rest in insertion order.
        Map<String, String> headers = requestBuilder.headers;
        Request.Builder builder = new Request.Builder();
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            if (entry.getKey() != null) {
                builder.addHeader(entry.getKey(), entry.getValue());
            }
        }

        Request req = builder.url(requestBuilder.url).get().build();
        return enqueue(req, callback);
    }

    /**
     * 返回post json的call
     */
    private Call createPostJsonCall(RequestBuilder requestBuilder, final ResponseCallback callback) {
        RequestBody jsonBody = RequestBody.create(MediaType.parse("application/json"), requestBuilder.body);
        Request.Builder builder = new Request.Builder();
        //添加公共头部
        Map<String, String> headers = requestBuilder.headers;
        // These two headers go in first. addHeader appends rather than replaces, so a caller
        // header with the same name is sent as a second value.
        builder.addHeader("content-type", "application/json");
        builder.addHeader("cache_control", "no-cache");
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            if (entry.getKey() != null) {
                builder.addHeader(entry.getKey(), entry.getValue());
            }
        }

        // Of the three paths, only JSON attaches the builder's tag to the Request.
        Request request = builder.url(requestBuilder.url).post(jsonBody).tag(requestBuilder.tag).build();
        return enqueue(request, callback);
    }

    /**
     * 返回post表单的 call
     */
    private Call createPostFormCall(RequestBuilder requestBuilder, final ResponseCallback callback) {
        // Form fields come only from formParams, so with none added an empty form is posted.
        FormBody.Builder requestBody = new FormBody.Builder();
        Map<String, String> headers = requestBuilder.headers;
        for (Map.Entry<String, String> entry : requestBuilder.formParams.entrySet()) {
            if (entry.getKey() != null) {
                requestBody.add(entry.getKey(), entry.getValue());
            }
        }

        Request.Builder builder = new Request.Builder();
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            if (entry.getKey() != null) {
                builder.addHeader(entry.getKey(), entry.getValue());
            }
        }
        Request request = builder.url(requestBuilder.url).post(requestBody.build()).build();
        return enqueue(request, callback);
    }

    private Call enqueue(final Request request, final ResponseCallback callback) {
        // With a null callback the Call is returned without being started, and the caller must
        // execute it. With a callback it is enqueued at once.
        final Call call = client.newCall(request);
        // This log reads this.request rather than the request argument; the two describe the same
        // request when called through request().
        if (BaseConfig2.Companion.isDebug()) {
            Logger.Companion.logDebug(TAG, "requestContent: url:" + this.request.url + "\n" +
                    "header" + this.request.headers + "\n" +
                    "==method:" + this.request.method + "\n" +
                    "==body:" + this.request.body + "\n" +
                    "==formParams:" + this.request.formParams.toString());
        }
        if (callback != null) {
            // An exception thrown synchronously by enqueue is caught below and reported through
            // onError rather than thrown to the caller.
            try {
                call.enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, final IOException e) {
                        //请求失败
                        if (BaseConfig2.Companion.isDebug()) {
                            Logger.Companion.logDebug(TAG, "responseContent: url:" + HttpClient.this.request.url + "==method:" + HttpClient.this.request.method + "==Message:" + e.getMessage());
                        }
                        // onFailure runs on an OkHttp background thread, so the callback is handed
                        // to the main thread.
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.onError(e.getMessage());
                                }
                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // isSuccessful is true only for codes 200 to 299; a 404, for example,
                        // takes the else branch and onError gets its status message.
                        if (response.isSuccessful()) {
                            // string() reads the whole body and closes it, on this background
                            // thread, before the result is posted.
                            final String body = response.body().string();
                            if (BaseConfig2.Companion.isDebug()) {
                                Logger.Companion.logDebug(TAG, "responseContent: url:" + HttpClient.this.request.url + "==method:" + HttpClient.this.request.method + "==content:" + body);
                            }
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (callback != null) {
                                        callback.onSuccess(body);
                                    }
                                }
                            });
                        } else {
                            // When isSuccessful() is false the body is not read but closed, and the
                            // text from message() goes to onError.
                            final String message = response.message();
                            response.close();
                            if (BaseConfig2.Companion.isDebug()) {
                                Logger.Companion.logDebug(TAG, "responseContent: url:" + HttpClient.this.request.url + "==method:" + HttpClient.this.request.method + "==Message:" + message);
                            }
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (callback != null) {
                                        callback.onError(message);
                                    }
                                }
                            });
                        }
                    }
                });
            } catch (final Exception exception) {
                if (BaseConfig2.Companion.isDebug()) {
                    Logger.Companion.logDebug(TAG, "responseContent: url:" + this.request.url + "==method:" + this.request.method + "==Message:" + exception.getMessage());
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onError(exception.getMessage());
                        }
                    }
                });
            }
        }
        // The Call is returned in every case, even after a synchronous enqueue failure.
        return call;
    }

    /**
     * build() wraps this same instance rather than a copy, so later changes to the builder affect
     * that HttpClient.
     */
    public static final class RequestBuilder {
        private String method;

        private String url;

        private String body;

        public String tag;

        /**
         * put on an existing key replaces its value, so each header name set here carries exactly
         * one value.
         */
        private Map<String, String> headers = new LinkedHashMap<>();

        /**
         * Read only for a form POST, that is, when method is post and body is empty.
         */
        private Map<String, String> formParams = new LinkedHashMap<>();

        private Map<String, String> extraParams = new LinkedHashMap<>();

        public RequestBuilder setUrl(String url) {// 设置请求URL
            this.url = url;
            return this;
        }

        public RequestBuilder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        /**
         * A non-empty body switches post from the form path to the JSON path, and formParams are
         * then ignored.
         */
        public RequestBuilder setBody(String body) {// 设置请求的body内容(POST json)
            this.body = body;
            return this;
        }

        public RequestBuilder addFormParam(String key, String value) { // POST表单请求
            formParams.put(key, value);
            return this;
        }

        public RequestBuilder addHeader(String key, String value) {
            headers.put(key, value);
            return this;
        }

        public RequestBuilder addExtraParam(String key, String value) {
            extraParams.put(key, value);
            return this;
        }

        public RequestBuilder setMethod(String method) {// 设置GET POST表单 POST JSON方式
            this.method = method;
            return this;
        }

        public HttpClient build() {
            return new HttpClient(this);
        }
    }

    public Call get(ResponseCallback callback) {
        // The method is written onto the shared builder, so it stays get for any later request()
        // on the same builder.
        request.setMethod(GET_METHOD);
        return request(callback);
    }

    public Call post(ResponseCallback callback) {
        request.setMethod(POST_METHOD);
        return request(callback);
    }

    public Call request(final ResponseCallback callback) {
        // Connectivity is checked first. Only this failure reaches the callback, with the
        // network_error_hint string from resources; the later null returns are silent.
        if (!NetworkUtils.isNetworkAvailable()) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onError(AppState.Companion.requireContext().getResources().getString(R.string.network_error_hint));
                    }
                }
            });
            return null;
        }
        // This check also protects the switch below, since switching on a null String throws
        // NullPointerException.
        if (TextUtils.isEmpty(request.method)) {
            Logger.Companion.log("please set request method!!!");
            return null;
        }

        String body = request.body;
        switch (request.method) {
            case GET_METHOD://get方式
                return createGetCall(request, callback);
            case POST_METHOD://post方式
                // Example: a null or empty body with two form params sends a form POST, while a
                // body of {} sends JSON and drops the params.
                if (TextUtils.isEmpty(body)) {//post方式提交表单
                    return createPostFormCall(request, callback);
                } else {//post方式提交json数据
                    return createPostJsonCall(request, callback);
                }
            // Any other value, such as upper-case GET, ends in a null return without calling the
            // callback.
            default:
                break;
        }
        return null;
    }

    /*
    *同步请求
     */
    public String executeSync(Call call) {
        // Returns "" for a null call. Otherwise it returns the body when isSuccessful() is true, the
        // text of code() when it is false, and the exception message on failure.
        String result = "";
        // This blocks the calling thread, and Android forbids network I/O on the main thread. Pass
        // a Call made with a null callback, because OkHttp refuses to run an already enqueued Call
        // again; that exception's message would be returned.
        try {
            if (call != null) {
                Response response = call.execute();
                if (response.isSuccessful()) {
                    result = response.body().string();
                    if (BaseConfig2.Companion.isDebug()) {
                        Logger.Companion.logDebug(TAG, "responseContent: url:" + request.url + "==method:" + request.method + "==content:" + result + "message:");
                    }
                } else {
                    // Example: a 500 response makes the result the string 500, which cannot be
                    // told apart from a body reading 500. The error body is read only for the
                    // debug log.
                    result = String.valueOf(response.code());
                    if (BaseConfig2.Companion.isDebug()) {
                        Logger.Companion.logDebug(TAG, "responseContent: url:" + request.url + "==method:" + request.method + "==content:" + result + "message:" + response.body().string());
                    }
                    response.close();
                }
            }
        } catch (final Exception e) {
            if (BaseConfig2.Companion.isDebug()) {
                Logger.Companion.logDebug(TAG, "responseContent: url:" + request.url + "==method:" + request.method + "==Message:" + e.getMessage());
            }
            // An error message and a response body have the same type, so callers can only tell
            // them apart by content.
            result = e.getMessage();
        }
        return result;
    }
}
