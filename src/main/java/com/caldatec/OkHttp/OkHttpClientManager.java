package com.caldatec.OkHttp;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.Map;

/**
 * The app's HTTP helper: one OkHttp client whose cookie jar keeps the login's session for every
 * later call. Replies are parsed by Gson into the callback's type argument (String gives the body)
 * and handed to the callback on the main thread.
 */
public class OkHttpClientManager {

    private static final OkHttpClient client = new OkHttpClient();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static final Gson gson = new Gson();

    static {
        client.setCookieHandler(new CookieManager(null, CookiePolicy.ACCEPT_ALL));
    }

    public static abstract class ResultCallback<T> {
        final Type type;

        public ResultCallback() {
            Type superclass = getClass().getGenericSuperclass();
            type = superclass instanceof ParameterizedType
                    ? ((ParameterizedType) superclass).getActualTypeArguments()[0] : String.class;
        }

        public abstract void onError(Request request, Exception e);

        public abstract void onResponse(T response);
    }

    public static void getAsyn(String url, ResultCallback callback) {
        deliver(new Request.Builder().url(url).build(), callback);
    }

    public static void postAsyn(String url, ResultCallback callback, Map<String, String> params) {
        FormEncodingBuilder form = new FormEncodingBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            form.add(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
        }
        deliver(new Request.Builder().url(url).post(form.build()).build(), callback);
    }

    /** The login's last step: a form POST on the same client, so the session cookie it gets is kept. */
    public static void postAsynLogin(String url, ResultCallback callback, Map<String, String> params) {
        postAsyn(url, callback, params);
    }

    /** Saves the reply under destDir, named by the URL's last path part, and hands on the file's path. */
    public static void downloadAsyn(final String url, final String destDir, final ResultCallback<String> callback) {
        final Request request = new Request.Builder().url(url).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request req, IOException e) {
                failed(callback, req, e);
            }

            @Override
            public void onResponse(Response response) {
                try {
                    String name = url.substring(url.lastIndexOf('/') + 1).replaceAll("[?&=]", "_");
                    File file = new File(destDir, name);
                    FileOutputStream out = new FileOutputStream(file);
                    out.write(response.body().bytes());
                    out.close();
                    succeeded(callback, file.getAbsolutePath());
                } catch (IOException e) {
                    failed(callback, request, e);
                }
            }
        });
    }

    public static void displayImage(final ImageView view, String url) {
        client.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
            }

            @Override
            public void onResponse(Response response) throws IOException {
                final Bitmap bitmap = BitmapFactory.decodeStream(response.body().byteStream());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        view.setImageBitmap(bitmap);
                    }
                });
            }
        });
    }

    private static void deliver(final Request request, final ResultCallback callback) {
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request req, IOException e) {
                failed(callback, req, e);
            }

            @Override
            public void onResponse(Response response) {
                try {
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    String body = response.body().string();
                    succeeded(callback, callback.type == String.class ? body : gson.fromJson(body, callback.type));
                } catch (Exception e) {
                    failed(callback, request, e);
                }
            }
        });
    }

    private static void succeeded(final ResultCallback callback, final Object result) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onResponse(result);
            }
        });
    }

    private static void failed(final ResultCallback callback, final Request request, final Exception e) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onError(request, e);
            }
        });
    }
}
