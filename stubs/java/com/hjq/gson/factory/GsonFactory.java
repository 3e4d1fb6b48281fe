/* Stand-in for the GsonFactory library (com.hjq.gson.factory), which no registry here serves; written from the app's calls, over Gson. */
package com.hjq.gson.factory;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.Collection;
import java.util.Deque;
import java.util.Map;

/**
 * Gson instances that tolerate type mismatches: a field, list item or map value whose JSON type
 * does not fit its Java type is skipped (left null or at its default) and reported to the
 * {@link ParseExceptionCallback}, instead of failing the whole parse. A mismatch of the top-level
 * value still throws.
 */
public final class GsonFactory {

    private static volatile Gson sGson;
    private static volatile ParseExceptionCallback sCallback;

    private GsonFactory() {
    }

    public static Gson getSingletonGson() {
        if (sGson == null) {
            synchronized (GsonFactory.class) {
                if (sGson == null) sGson = newGsonBuilder().create();
            }
        }
        return sGson;
    }

    public static void setParseExceptionCallback(ParseExceptionCallback callback) {
        sCallback = callback;
    }

    public static GsonBuilder newGsonBuilder() {
        return new GsonBuilder().registerTypeAdapterFactory(new TolerantFactory());
    }

    /** Wraps every adapter; the stack of values being read tells a failing value what contains it. */
    private static final class TolerantFactory implements TypeAdapterFactory {

        private static final ThreadLocal<Deque<Frame>> READING = ThreadLocal.withInitial(ArrayDeque::new);

        /** A value being read: its type, its name in its container, and the last map key read inside it. */
        private static final class Frame {
            final TypeToken<?> type;
            final String name;
            String lastKey;

            Frame(TypeToken<?> type, String name) {
                this.type = type;
                this.name = name;
            }
        }

        @Override
        public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
            TypeAdapter<T> delegate = gson.getDelegateAdapter(this, type);
            return new TypeAdapter<T>() {
                @Override
                public void write(JsonWriter out, T value) throws IOException {
                    delegate.write(out, value);
                }

                @Override
                public T read(JsonReader in) throws IOException {
                    // Each container reads its children from a reader rooted at itself: $.field or $[index].
                    String path = in.getPath();
                    JsonElement tree = JsonParser.parseReader(in);
                    Deque<Frame> reading = READING.get();
                    Frame parent = reading.peek();
                    Frame frame = new Frame(type, path.substring(path.lastIndexOf('.') + 1));
                    reading.push(frame);
                    try {
                        T value = delegate.fromJsonTree(tree);
                        // A map reads key, value, key, value: a key is kept for a value that fails.
                        if (parent != null && Map.class.isAssignableFrom(parent.type.getRawType()) && tree.isJsonPrimitive()) {
                            parent.lastKey = tree.getAsString();
                        }
                        return value;
                    } catch (JsonParseException | IllegalStateException | NumberFormatException | UnsupportedOperationException e) {
                        if (parent == null) throw e;
                        report(parent, frame, tokenOf(tree));
                        return null;
                    } finally {
                        reading.pop();
                    }
                }
            };
        }

        private static void report(Frame parent, Frame failed, JsonToken token) {
            ParseExceptionCallback callback = sCallback;
            if (callback == null) return;
            Class<?> container = parent.type.getRawType();
            if (Collection.class.isAssignableFrom(container) || container.isArray()) {
                callback.onParseListItemException(parent.type, parent.name, token);
            } else if (Map.class.isAssignableFrom(container)) {
                callback.onParseMapItemException(parent.type, parent.name, parent.lastKey, token);
            } else {
                callback.onParseObjectException(parent.type, failed.name, token);
            }
        }

        private static JsonToken tokenOf(JsonElement element) {
            if (element.isJsonObject()) return JsonToken.BEGIN_OBJECT;
            if (element.isJsonArray()) return JsonToken.BEGIN_ARRAY;
            if (element.isJsonNull()) return JsonToken.NULL;
            JsonPrimitive primitive = element.getAsJsonPrimitive();
            return primitive.isBoolean() ? JsonToken.BOOLEAN : primitive.isNumber() ? JsonToken.NUMBER : JsonToken.STRING;
        }
    }
}
