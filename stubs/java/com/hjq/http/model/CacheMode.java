/* Stand-in for the EasyHttp library (com.hjq.http), which no registry here serves; written from the app's calls, over OkHttp. */
package com.hjq.http.model;

/** How a request uses the cache kept by the request handler. */
public enum CacheMode {
    /** No cache. */
    DEFAULT,
    /** Answer from the cache when it holds the result, then refresh it from the network. */
    USE_CACHE_FIRST,
    /** Answer from the cache only when the request fails. */
    USE_CACHE_AFTER_FAILURE
}
