/*
 * Sends API requests with OkHttp and reports each outcome to an APIResponse on the main thread.
 * Each request gets a unique key, recorded in pending together with its context. A result is
 * delivered only while its key is still pending, so cancelRequest and cancelAllRequestsFromContext
 * also silence answers already in flight. GET parameters go in the query and POST parameters in a
 * form body, and a status object in the JSON can override the HTTP code.
 */
package prilatia.net.optixapp.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import prilatia.net.optixapp.injector.NetworkModule;

/**
 * Sends the JSON requests of the API services and hands each answer to its delegate on the main
 * thread, always after requestJson has returned, so callers can register their CallerItem under the
 * returned key first.
 */
public class APIService {
    public enum HttpMethod { GET, POST }

    public static final Map<String, CallerItem> requestCallers = new ConcurrentHashMap<>();

    private static APIService instance;
    private static final AtomicLong counter = new AtomicLong();

    private final Context appContext;
    private final OkHttpClient client = new OkHttpClient();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    // Requests not yet answered or cancelled, with the context that made each
    private final Map<String, Context> pending = new ConcurrentHashMap<>();
    private final Map<String, Call> calls = new ConcurrentHashMap<>();

    private APIService(Context context) {
        // Keeping the application context means the singleton does not hold an activity alive.
        appContext = context.getApplicationContext();
    }

    public static synchronized APIService getInstance(Context context) {
        if (instance == null) {
            instance = new APIService(context);
        }
        return instance;
    }

    public String requestJson(HttpMethod method, String path, Map<String, Object> params, final APIResponse delegate, Context context) {
        final String key = newKey(context);
        // Throws IllegalArgumentException when the base path plus path is not a valid http or
        // https URL.
        HttpUrl url = HttpUrl.get(NetworkModule.apiPath() + path);
        Request.Builder request = new Request.Builder().header("access_token", APIAuthService.getAccessToken(context));
        if (method == HttpMethod.GET) {
            HttpUrl.Builder query = url.newBuilder();
            if (params != null) {
                for (Map.Entry<String, Object> param : params.entrySet()) {
                    // An Object[] value repeats its key with a [] suffix, so ids mapped to {3, 5}
                    // sends ids[]=3 and ids[]=5. Any other value, null included, is sent as its
                    // String.valueOf text.
                    if (param.getValue() instanceof Object[]) {
                        for (Object item : (Object[]) param.getValue()) {
                            query.addQueryParameter(param.getKey() + "[]", String.valueOf(item));
                        }
                    } else {
                        query.addQueryParameter(param.getKey(), String.valueOf(param.getValue()));
                    }
                }
            }
            request.url(query.build()).get();
        } else {
            FormBody.Builder form = new FormBody.Builder();
            if (params != null) {
                for (Map.Entry<String, Object> param : params.entrySet()) {
                    if (param.getValue() instanceof Object[]) {
                        for (Object item : (Object[]) param.getValue()) {
                            form.add(param.getKey() + "[]", String.valueOf(item));
                        }
                    } else {
                        form.add(param.getKey(), String.valueOf(param.getValue()));
                    }
                }
            }
            request.url(url).post(form.build());
        }

        Call call = client.newCall(request.build());
        // Stored before enqueue so that a cancel made right after requestJson returns can reach
        // the call.
        calls.put(key, call);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure passes code 0 and a null body, which deliver reports as
                // "Network Error".
                deliver(key, 0, null, String.valueOf(e.getMessage()), delegate);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    deliver(key, response.code(), response.body().string(), response.message(), delegate);
                } finally {
                    response.close();
                }
            }
        });
        return key;
    }

    /** Delivers a JSON answer obtained elsewhere (the SSO page) as if the server had sent it. */
    public String handleJsonResult(String json, APIResponse delegate) {
        // The key is tied to the application context, so cancelling by an activity context never
        // drops this delivery.
        String key = newKey(appContext);
        deliver(key, 200, json, "", delegate);
        return key;
    }

    public void cancelRequest(String requestKey) {
        // Removing the key from pending is what stops delivery; cancelling the call only stops the
        // network work. Unknown keys are ignored.
        pending.remove(requestKey);
        requestCallers.remove(requestKey);
        Call call = calls.remove(requestKey);
        if (call != null) {
            call.cancel();
        }
    }

    public void cancelAllRequestsFromContext(Context context) {
        // Contexts match by identity. ConcurrentHashMap lets cancelRequest remove entries while
        // this loop iterates.
        for (Map.Entry<String, Context> entry : pending.entrySet()) {
            if (entry.getValue() == context) {
                cancelRequest(entry.getKey());
            }
        }
    }

    private String newKey(Context context) {
        String key = System.currentTimeMillis() + "-" + counter.incrementAndGet();
        pending.put(key, context);
        return key;
    }

    private void deliver(final String key, final int httpCode, final String body, final String httpMessage, final APIResponse delegate) {
        // Parsing and delegate calls run on the main thread, so delegates can update views.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                calls.remove(key);
                // Removing the key claims it, so each key is delivered at most once. A cancelled
                // key finds nothing here and is dropped silently.
                if (pending.remove(key) == null) {
                    return;
                }
                if (body == null) {
                    delegate.apiError(httpCode, "Network Error", httpMessage, key);
                    return;
                }
                JSONObject json;
                try {
                    json = new JSONObject(body);
                } catch (JSONException e) {
                    // Unparseable text with a 2xx code becomes error -10. Otherwise the raw body
                    // is passed as the detail; for example, an HTML page with HTTP 502 gives code
                    // 502, the status line message and the page.
                    if (httpCode >= 200 && httpCode < 300) {
                        delegate.apiError(-10, "Parse Result Error", String.valueOf(e.getMessage()), key);
                    } else {
                        delegate.apiError(httpCode, httpMessage, body, key);
                    }
                    return;
                }
                JSONObject status = json.optJSONObject("status");
                // A code in the JSON status object wins. Without the object or its code, the HTTP
                // code is used.
                int code = status != null ? status.optInt("code", httpCode) : httpCode;
                if (httpCode < 200 || httpCode >= 300) {
                    // A failing HTTP code is never masked by a 2xx code in the body: HTTP 500 with
                    // status code 200 stays 500, while HTTP 500 with status code 403 reports 403.
                    code = code < 200 || code >= 300 ? code : httpCode;
                }
                if (code < 200 || code >= 300) {
                    // For HTTP 200 with status {code: 401, message: "Expired"}, the delegate gets
                    // apiError(401, "Expired", "", key).
                    String message = status != null ? status.optString("message", httpMessage) : httpMessage;
                    String detail = status != null ? status.optString("detail", "") : "";
                    delegate.apiError(code, message, detail, key);
                } else {
                    delegate.apiResponse(json, key);
                }
            }
        });
    }
}
