/*
 * Lazily created singleton wrapping one OkHttpClient. Each public method resolves its url in
 * parseUrl, builds a request and passes it to enqueue with a BodyReader that turns the body into
 * the result string. enqueue runs the call on OkHttp's threads and reports to the callback twice:
 * the async method on that thread, then the UI method posted to the main looper. Every failure (a
 * bad url, a network error, a non-2xx status or a read error) goes through onFailure in the same
 * two steps.
 */
package net.garrimex.core.net.http;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;

import net.garrimex.common.API;
import net.garrimex.core.net.http.callback.ReqCallback;
import net.garrimex.core.net.http.callback.UploadCallback;
import net.garrimex.data.localize.LocalizeHelper;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.BufferedSink;
import okio.Okio;

import org.json.JSONObject;

/**
 * HTTP requests of the customer-service module, all asynchronous. A url starting with "/" is a
 * path on the service host (API.REQUEST_SCHEME + API.HOST_URL); any other url is used as it is.
 * The result handed to the callback is the response body as text (for a download: the path of
 * the written file). A missing callback is allowed.
 */
public class GarriMexRequest {

    private static final MediaType JSON_TYPE = MediaType.get("application/json; charset=utf-8");
    private static final MediaType FILE_TYPE = MediaType.get("application/octet-stream");

    /**
     * volatile, so the double-checked lock in getInstance never hands out a half-built instance.
     */
    private static volatile GarriMexRequest sInstance;

    /**
     * One client serves all requests and shares its connections and thread pool.
     */
    private final OkHttpClient mClient = new OkHttpClient();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private GarriMexRequest() {
    }

    public static GarriMexRequest getInstance() {
        if (sInstance == null) {
            synchronized (GarriMexRequest.class) {
                if (sInstance == null) {
                    sInstance = new GarriMexRequest();
                }
            }
        }
        return sInstance;
    }

    public void requestPostByJson(String url, JSONObject body, ReqCallback<String> callback) {
        HttpUrl httpUrl = parseUrl(url, callback);
        if (httpUrl == null) {
            return;
        }
        Request request = new Request.Builder().url(httpUrl)
                .post(RequestBody.create(JSON_TYPE, body.toString())).build();
        // Reads the whole body as one string.
        enqueue(request, callback, ResponseBody::string);
    }

    /**
     * GET with the params, if any, as query parameters.
     */
    public void requestGetByAsync(String url, JSONObject params, ReqCallback<String> callback) {
        HttpUrl httpUrl = parseUrl(url, callback);
        if (httpUrl == null) {
            return;
        }
        HttpUrl.Builder urlBuilder = httpUrl.newBuilder();
        if (params != null) {
            Iterator<String> keys = params.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // Each value is sent as its string form, so a nested object goes as its JSON text.
                urlBuilder.addQueryParameter(key, params.optString(key));
            }
        }
        enqueue(new Request.Builder().url(urlBuilder.build()).get().build(), callback, ResponseBody::string);
    }

    /**
     * Downloads the localized file of the mode (LocalizeHelper.FLAG_*) from its url to its place on
     * disk.
     */
    public void requestDownloadFile(int localizeMode, ReqCallback<String> callback) {
        requestDownloadFile(LocalizeHelper.getUrl(localizeMode), LocalizeHelper.getFileLocation(localizeMode), callback);
    }

    /**
     * Writes the body to targetPath (parent folders are created); the result is targetPath. A
     * partly written file is deleted.
     */
    public void requestDownloadFile(String url, final String targetPath, ReqCallback<String> callback) {
        HttpUrl httpUrl = parseUrl(url, callback);
        if (httpUrl == null) {
            return;
        }
        enqueue(new Request.Builder().url(httpUrl).get().build(), callback, body -> {
            File file = new File(targetPath);
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                // If the folders cannot be made, opening the file throws and the failure is
                // reported.
                parent.mkdirs();
            }
            // The sink is closed on every path, before the file is kept or deleted.
            try (BufferedSink sink = Okio.buffer(Okio.sink(file))) {
                sink.writeAll(body.source());
            } catch (IOException e) {
                file.delete();
                // Rethrown so enqueue reports the failure with the response's status code.
                throw e;
            }
            return targetPath;
        });
    }

    /**
     * Multipart POST with the file in the form part "file".
     */
    public void requestUpLoadFile(String url, File file, UploadCallback<String> callback) {
        HttpUrl httpUrl = parseUrl(url, callback);
        if (httpUrl == null) {
            return;
        }
        // The file is read while the request is written, so a read error reaches the network
        // failure path with code -1.
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file", file.getName(), RequestBody.create(FILE_TYPE, file))
                .build();
        enqueue(new Request.Builder().url(httpUrl).post(body).build(), callback, ResponseBody::string);
    }

    /**
     * Returns null, after reporting the failure (on the calling thread), when the url cannot be
     * used (e.g. still "").
     */
    private HttpUrl parseUrl(String url, ReqCallback<String> callback) {
        // A url like "/path" is prefixed with API.REQUEST_SCHEME + API.HOST_URL; a null url stays
        // null.
        String fullUrl = url != null && url.startsWith("/") ? API.REQUEST_SCHEME + API.HOST_URL + url : url;
        // HttpUrl.parse returns null for malformed text or for a scheme other than http or https.
        HttpUrl httpUrl = fullUrl == null ? null : HttpUrl.parse(fullUrl);
        if (httpUrl == null) {
            onFailure(callback, fullUrl, -1, "invalid url: " + fullUrl);
        }
        return httpUrl;
    }

    private void enqueue(final Request request, final ReqCallback<String> callback, final BodyReader reader) {
        // The final url text, including any query parameters, is what the callbacks receive as the
        // source.
        final String url = request.url().toString();
        mClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // No response arrived, hence -1; a null message becomes "null".
                GarriMexRequest.this.onFailure(callback, url, -1, String.valueOf(e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) {
                // Closes the body on every path, including after the download reader has streamed
                // it.
                try (ResponseBody body = response.body()) {
                    // A non-2xx status is reported with its code and message, and the body is not
                    // read.
                    if (!response.isSuccessful()) {
                        GarriMexRequest.this.onFailure(callback, url, response.code(), response.message());
                        return;
                    }
                    // Runs on OkHttp's thread; for a download the whole file is written here.
                    String result = reader.read(body);
                    if (callback != null) {
                        callback.onAsyncReqSuccess(result);
                        // The result reaches the UI-thread method only after the worker-thread
                        // method has returned.
                        mMainHandler.post(() -> callback.onReqSuccess(result));
                    }
                } catch (IOException e) {
                    // The status was successful but reading or writing failed, so the code is the
                    // response's own, e.g. 200.
                    GarriMexRequest.this.onFailure(callback, url, response.code(), String.valueOf(e.getMessage()));
                }
            }
        });
    }

    private void onFailure(final ReqCallback<String> callback, final String url, final int code, final String message) {
        if (callback == null) {
            return;
        }
        callback.onAsyncFailure(url, code, message);
        // Same order as on success: the worker thread first, then the main thread.
        mMainHandler.post(() -> callback.onFailure(message, code, url));
    }

    private interface BodyReader {
        /**
         * Lets each request choose its result (body text or file path) while sharing one error
         * handling.
         */
        String read(ResponseBody body) throws IOException;
    }
}
