package com.core.baselibrary.net;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The one place that reads the setting {@code app.server} (a JVM system property, unset on a device).
 * When set, e.g. to http://127.0.0.1:8080, every request of the app's HTTP clients goes to that server
 * with its path and query kept; the host the code named travels in the header X-Original-Host.
 */
public final class ServerOverride implements Interceptor {
    public static final String SETTING = "app.server";

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        String server = System.getProperty(SETTING);
        HttpUrl target = server == null ? null : HttpUrl.parse(server);
        if (target == null) {
            return chain.proceed(request);
        }
        HttpUrl url = request.url().newBuilder()
                .scheme(target.scheme()).host(target.host()).port(target.port()).build();
        return chain.proceed(request.newBuilder().url(url)
                .header("X-Original-Host", request.url().host()).build());
    }
}
