/* Stand-in for the EasyHttp library (com.hjq.http), which no registry here serves; written from the app's calls, over OkHttp. */
package com.hjq.http.request;

import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import com.hjq.http.EasyConfig;
import com.hjq.http.EasyLog;
import com.hjq.http.annotation.HttpIgnore;
import com.hjq.http.config.IRequestApi;
import com.hjq.http.config.IRequestCache;
import com.hjq.http.config.IRequestClient;
import com.hjq.http.config.IRequestHandler;
import com.hjq.http.listener.OnHttpListener;
import com.hjq.http.model.CacheMode;
import com.hjq.http.model.HttpHeaders;
import com.hjq.http.model.HttpMethod;
import com.hjq.http.model.HttpParams;
import com.hjq.http.model.ResponseClass;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.lang.reflect.WildcardType;
import java.net.URLConnection;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * One request: the params are the global params, then the API object's fields, then what the
 * interceptor adds; the URL is the server host plus the API path; the response goes through the
 * configured handler. Callbacks run on the main thread while the lifecycle owner is not destroyed.
 */
public abstract class HttpRequest<T extends HttpRequest<?>> {

    /** Background threads of all requests; daemons, so they never keep the process alive. */
    static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "EasyHttp");
        thread.setDaemon(true);
        return thread;
    });

    private final LifecycleOwner mLifecycleOwner;
    private IRequestApi mRequestApi;

    HttpRequest(LifecycleOwner lifecycleOwner) {
        mLifecycleOwner = lifecycleOwner;
    }

    @SuppressWarnings("unchecked")
    public T api(IRequestApi api) {
        mRequestApi = api;
        return (T) this;
    }

    public IRequestApi getRequestApi() {
        return mRequestApi;
    }

    public abstract HttpMethod getRequestMethod();

    /** Sends the request in the background; the listener's type argument is the result type. */
    public void request(OnHttpListener<?> listener) {
        if (!isLifecycleActive()) return;
        @SuppressWarnings("unchecked")
        OnHttpListener<Object> callback = (OnHttpListener<Object>) listener;
        Type type = resolveType(listener, OnHttpListener.class);
        IRequestApi api = mRequestApi;
        runOnMain(() -> callback.onHttpStart(api));
        EXECUTOR.execute(() -> {
            CacheMode mode = getCacheMode();
            Object cached = mode == CacheMode.USE_CACHE_FIRST ? readCache(type) : null;
            if (cached != null) {
                runOnMain(() -> callback.onHttpSuccess(cached));
                runOnMain(() -> callback.onHttpEnd(api));
                refresh(type);
                return;
            }
            try {
                Object result = run(type);
                runOnMain(() -> callback.onHttpSuccess(result));
            } catch (Throwable e) {
                Object fallback = mode == CacheMode.USE_CACHE_AFTER_FAILURE ? readCache(type) : null;
                if (fallback != null) {
                    runOnMain(() -> callback.onHttpSuccess(fallback));
                } else {
                    Throwable failure = handler().requestFail(this, e);
                    runOnMain(() -> callback.onHttpFail(failure));
                }
            }
            runOnMain(() -> callback.onHttpEnd(api));
        });
    }

    /** Sends the request on the calling thread and returns the result the handler made of it. */
    @SuppressWarnings("unchecked")
    public <Bean> Bean execute(ResponseClass<Bean> responseClass) throws Throwable {
        Type type = resolveType(responseClass, ResponseClass.class);
        CacheMode mode = getCacheMode();
        Object cached = mode == CacheMode.USE_CACHE_FIRST ? readCache(type) : null;
        if (cached != null) {
            EXECUTOR.execute(() -> refresh(type));
            return (Bean) cached;
        }
        try {
            return (Bean) run(type);
        } catch (Throwable e) {
            Object fallback = mode == CacheMode.USE_CACHE_AFTER_FAILURE ? readCache(type) : null;
            if (fallback != null) return (Bean) fallback;
            throw handler().requestFail(this, e);
        }
    }

    private Object run(Type type) throws Throwable {
        Request request = buildRequest();
        EasyLog.printLog(this, request.method() + " " + request.url());
        Response response = send(getClient(), request);
        Object result;
        try {
            result = handler().requestSuccess(this, response, type);
        } catch (Throwable e) {
            response.close();
            throw e;
        }
        // A Response, ResponseBody or stream handed back stays open for the caller.
        if (!(result instanceof Closeable)) response.close();
        if (getCacheMode() != CacheMode.DEFAULT) handler().writeCache(this, response, result);
        return result;
    }

    /** Runs the request again only to refresh the cache. */
    private void refresh(Type type) {
        try {
            run(type);
        } catch (Throwable e) {
            EasyLog.printLog(this, "cache refresh failed: " + e);
        }
    }

    private Object readCache(Type type) {
        try {
            return handler().readCache(this, type, ((IRequestCache) mRequestApi).getCacheTime());
        } catch (Throwable e) {
            EasyLog.printLog(this, "cache read failed: " + e);
            return null;
        }
    }

    Request buildRequest() throws IllegalAccessException {
        EasyConfig config = EasyConfig.getInstance();
        HttpParams params = new HttpParams();
        HttpHeaders headers = new HttpHeaders();
        for (Map.Entry<String, Object> entry : config.getParams().entrySet()) {
            params.put(entry.getKey(), entry.getValue());
        }
        // Superclass fields first, so that a subclass field of the same name wins.
        Deque<Class<?>> classes = new ArrayDeque<>();
        for (Class<?> c = mRequestApi.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            classes.push(c);
        }
        for (Class<?> c : classes) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic()
                        || field.getName().contains("$") || field.isAnnotationPresent(HttpIgnore.class)) {
                    continue;
                }
                field.setAccessible(true);
                params.put(field.getName(), field.get(mRequestApi));
            }
        }
        if (config.getInterceptor() != null) config.getInterceptor().interceptArguments(this, params, headers);

        String api = mRequestApi.getApi();
        String url = api.startsWith("http://") || api.startsWith("https://") ? api : config.getServer().getHost() + api;
        Request.Builder builder = new Request.Builder();
        for (Map.Entry<String, String> header : headers.getHeaders().entrySet()) {
            builder.addHeader(header.getKey(), header.getValue());
        }
        if (getRequestMethod() == HttpMethod.GET) {
            HttpUrl.Builder query = HttpUrl.get(url).newBuilder();
            for (Map.Entry<String, Object> entry : params.getParams().entrySet()) {
                for (Object value : values(entry.getValue())) query.addQueryParameter(entry.getKey(), String.valueOf(value));
            }
            return builder.url(query.build()).get().build();
        }
        builder.url(url);
        if (!params.isMultipart()) {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, Object> entry : params.getParams().entrySet()) {
                for (Object value : values(entry.getValue())) form.add(entry.getKey(), String.valueOf(value));
            }
            return builder.post(form.build()).build();
        }
        MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, Object> entry : params.getParams().entrySet()) {
            for (Object value : values(entry.getValue())) {
                if (value instanceof File) {
                    File file = (File) value;
                    String contentType = URLConnection.guessContentTypeFromName(file.getName());
                    multipart.addFormDataPart(entry.getKey(), file.getName(), RequestBody.create(file,
                            MediaType.parse(contentType != null ? contentType : "application/octet-stream")));
                } else {
                    multipart.addFormDataPart(entry.getKey(), String.valueOf(value));
                }
            }
        }
        return builder.post(multipart.build()).build();
    }

    /** A collection's items, each sent under the key; any other value alone. */
    private static Collection<?> values(Object value) {
        return value instanceof Collection ? (Collection<?>) value : Collections.singletonList(value);
    }

    /** Executes the call, sending it again after the configured pause while it fails with an IOException. */
    static Response send(OkHttpClient client, Request request) throws IOException, InterruptedException {
        EasyConfig config = EasyConfig.getInstance();
        for (int attempt = 0; ; attempt++) {
            try {
                return client.newCall(request).execute();
            } catch (IOException e) {
                if (attempt >= config.getRetryCount()) throw e;
                Thread.sleep(config.getRetryTime());
            }
        }
    }

    OkHttpClient getClient() {
        return mRequestApi instanceof IRequestClient
                ? ((IRequestClient) mRequestApi).getOkHttpClient() : EasyConfig.getInstance().getClient();
    }

    private CacheMode getCacheMode() {
        return mRequestApi instanceof IRequestCache ? ((IRequestCache) mRequestApi).getCacheMode() : CacheMode.DEFAULT;
    }

    static IRequestHandler handler() {
        return EasyConfig.getInstance().getHandler();
    }

    /**
     * Destroying the owner only drops the callbacks in this stub, and the OkHttp call already
     * running keeps going to its end; in EasyHttp, a request bound to a lifecycle owner is
     * cancelled when that owner is destroyed.
     */
    boolean isLifecycleActive() {
        return mLifecycleOwner == null
                || mLifecycleOwner.getLifecycle().getCurrentState() != Lifecycle.State.DESTROYED;
    }

    /** Runs on the main thread (at once when already there), dropped once the owner is destroyed. */
    void runOnMain(Runnable runnable) {
        Runnable guarded = () -> {
            if (isLifecycleActive()) runnable.run();
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            guarded.run();
        } else {
            new Handler(Looper.getMainLooper()).post(guarded);
        }
    }

    /** The first type argument given to target (or a subtype) in the class hierarchy of object. */
    private static Type resolveType(Object object, Class<?> target) {
        for (Class<?> c = object.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            List<Type> supertypes = new ArrayList<>(Arrays.asList(c.getGenericInterfaces()));
            supertypes.add(0, c.getGenericSuperclass());
            for (Type supertype : supertypes) {
                if (!(supertype instanceof ParameterizedType)) continue;
                ParameterizedType parameterized = (ParameterizedType) supertype;
                if (!target.isAssignableFrom((Class<?>) parameterized.getRawType())) continue;
                Type argument = parameterized.getActualTypeArguments()[0];
                if (argument instanceof WildcardType) argument = ((WildcardType) argument).getUpperBounds()[0];
                if (!(argument instanceof TypeVariable)) return argument;
            }
        }
        return Object.class;
    }
}
