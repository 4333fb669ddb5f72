/*
 * Sends form-encoded POST requests through one shared OkHttpClient and hands every outcome back on
 * the main thread. post() turns the map into a form body, builds the request and enqueues it, and
 * okhttp runs the call on its own threads. Each result is posted through a main-looper Handler to
 * exactly one of the two Callback methods: an unusable url, a transport failure, a body read error
 * or a readable body. HTTP status codes are only logged, so a 404 or 500 that carries a body still
 * arrives through onResponse.
 */
package com.dalverex.Jp.net.request;

import android.os.Handler;
import android.os.Looper;

import com.dalverex.Jp.utils.Logger;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * okhttp form POST. Both callbacks are delivered on the main thread, so callers may touch views
 * and dialogs straight from them.
 */
public class BaseRequest {

    /**
     * Receives the outcome of one post(); the call is null when the request could not even be
     * built.
     */
    public interface Callback {
        void onError(Call call, Exception e);

        void onResponse(String response);
    }

    /**
     * One client for the whole process, so all requests share its connection pool and dispatcher.
     */
    private static final OkHttpClient client = new OkHttpClient();

    public static void post(String url, Map<String, String> params, final Callback callback) {
        FormBody.Builder builder = new FormBody.Builder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            builder.add(entry.getKey(), entry.getValue());
        }
        // Created on the calling thread but bound to the main looper, so delivery lands on the UI
        // thread whether post() is called from the UI or from a worker thread.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        final Request request;
        try {
            // Request.Builder.url throws IllegalArgumentException for a null or unparsable url;
            // that case is reported through onError with a null Call instead of being thrown at
            // the caller.
            request = new Request.Builder().url(url).post(builder.build()).build();
        } catch (final IllegalArgumentException e) {
            // e.g. the server address is missing from the manifest
            Logger.e("BaseRequest", "bad url: " + url);
            mainHandler.post(() -> callback.onError(null, e));
            return;
        }
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(final Call call, final IOException e) {
                Logger.e("BaseRequest", "request failed: " + url + " " + e.getMessage());
                mainHandler.post(() -> callback.onError(call, e));
            }

            @Override
            public void onResponse(final Call call, Response response) {
                try {
                    ResponseBody body = response.body();
                    // The body is read to a string here, on the okhttp thread, because it can't be
                    // read once the response is closed below; a missing body becomes an empty
                    // string.
                    final String text = body == null ? "" : body.string();
                    Logger.d("BaseRequest", url + " >>> http " + response.code());
                    mainHandler.post(() -> callback.onResponse(text));
                } catch (final IOException e) {
                    mainHandler.post(() -> callback.onError(call, e));
                } finally {
                    // Closing in finally releases the response whether reading succeeded or threw.
                    response.close();
                }
            }
        });
    }
}
