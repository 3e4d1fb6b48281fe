/* Stand-in for the EasyHttp library (com.hjq.http), which no registry here serves; written from the app's calls, over OkHttp. */
package com.hjq.http.model;

/** Subclassed with a type argument, it names the type a blocking request is parsed into. */
public abstract class ResponseClass<T> {
}
