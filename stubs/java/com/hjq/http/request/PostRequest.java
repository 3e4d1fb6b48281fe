/* Stand-in for the EasyHttp library (com.hjq.http), which no registry here serves; written from the app's calls, over OkHttp. */
package com.hjq.http.request;

import androidx.lifecycle.LifecycleOwner;

import com.hjq.http.model.HttpMethod;

/** A POST request: the params go in a form body, multipart when one is a file. */
public final class PostRequest extends HttpRequest<PostRequest> {

    public PostRequest(LifecycleOwner lifecycleOwner) {
        super(lifecycleOwner);
    }

    @Override
    public HttpMethod getRequestMethod() {
        return HttpMethod.POST;
    }
}
