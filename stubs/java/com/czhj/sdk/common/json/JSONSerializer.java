// Stand-in for the Sigmob common library (com.czhj.sdk): turns maps, lists, strings and numbers into JSON text.
package com.czhj.sdk.common.json;

import org.json.JSONObject;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

public class JSONSerializer {

    public static String Serialize(Object value) {
        StringBuilder builder = new StringBuilder();
        write(builder, value);
        return builder.toString();
    }

    private static void write(StringBuilder builder, Object value) {
        if (value == null) {
            builder.append("null");
        } else if (value instanceof Number || value instanceof Boolean) {
            builder.append(value);
        } else if (value instanceof Map) {
            builder.append('{');
            Iterator<? extends Map.Entry<?, ?>> iterator = ((Map<?, ?>) value).entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<?, ?> entry = iterator.next();
                builder.append(JSONObject.quote(String.valueOf(entry.getKey()))).append(':');
                write(builder, entry.getValue());
                builder.append(iterator.hasNext() ? "," : "");
            }
            builder.append('}');
        } else if (value instanceof Collection) {
            builder.append('[');
            Iterator<?> iterator = ((Collection<?>) value).iterator();
            while (iterator.hasNext()) {
                write(builder, iterator.next());
                builder.append(iterator.hasNext() ? "," : "");
            }
            builder.append(']');
        } else {
            builder.append(JSONObject.quote(value.toString()));
        }
    }
}
