/* Stand-in for the GsonFactory library (com.hjq.gson.factory), which no registry here serves; written from the app's calls, over Gson. */
package com.hjq.gson.factory;

import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonToken;

/** Told of a JSON value whose type did not fit and was skipped; typeToken is the containing type. */
public interface ParseExceptionCallback {

    void onParseObjectException(TypeToken<?> typeToken, String fieldName, JsonToken jsonToken);

    void onParseListItemException(TypeToken<?> typeToken, String fieldName, JsonToken listItemJsonToken);

    void onParseMapItemException(TypeToken<?> typeToken, String fieldName, String mapItemKey, JsonToken mapItemJsonToken);
}
