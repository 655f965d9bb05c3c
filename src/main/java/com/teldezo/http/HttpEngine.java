package com.teldezo.http;

import android.os.Bundle;

import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Sends one blocking request over OkHttp and gives back the body, or null when the answer is not
 * a success. GET puts the params in the query, POST sends them as a form.
 */
public class HttpEngine {
    private static HttpEngine instance = null;

    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(5, TimeUnit.SECONDS)
            .writeTimeout(5, TimeUnit.SECONDS)
            .readTimeout(5, TimeUnit.SECONDS)
            .build();

    public static synchronized HttpEngine getInstance() {
        if (instance == null) {
            instance = new HttpEngine();
        }
        return instance;
    }

    /**
     * The setting `quiz.server` (a system property such as http://127.0.0.1:43210) replaces the
     * scheme and host of the given URL; unset, the URL stays as written.
     */
    public static String serverUrl(String url) {
        String server = System.getProperty("quiz.server");
        if (server == null || server.length() == 0 || url == null) {
            return url;
        }
        return url.replaceFirst("^[A-Za-z]+://[^/]+", server);
    }

    public String request(String url, Bundle params, HttpMethod method) throws Exception {
        Request.Builder builder = new Request.Builder();
        if (method == HttpMethod.POST) {
            FormBody.Builder form = new FormBody.Builder();
            if (params != null) {
                for (String key : params.keySet()) {
                    form.add(key, String.valueOf(params.get(key)));
                }
            }
            builder.url(serverUrl(url)).post(form.build());
        } else {
            HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl(url)).newBuilder();
            if (params != null) {
                for (String key : params.keySet()) {
                    urlBuilder.addQueryParameter(key, String.valueOf(params.get(key)));
                }
            }
            builder.url(urlBuilder.build());
        }

        Response response = client.newCall(builder.build()).execute();
        try {
            return response.isSuccessful() ? response.body().string() : null;
        } finally {
            response.close();
        }
    }
}
