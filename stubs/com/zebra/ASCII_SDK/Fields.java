// Part of the Zebra ASCII SDK stand-in (no SDK class): the ".key value" pairs that a command or a
// parameter block carries on its ASCII line.
package com.zebra.ASCII_SDK;

import java.util.LinkedHashMap;
import java.util.Map;

abstract class Fields {
    final Map<String, String> params = new LinkedHashMap<>();

    void put(String key, Object value) {
        params.put(key, value instanceof byte[] ? ASCIIUtil.toHex((byte[]) value) : String.valueOf(value));
    }

    /** Copies the fields of a parameter block under the given key prefix */
    void put(String prefix, Fields block) {
        if (block != null) {
            for (Map.Entry<String, String> entry : block.params.entrySet()) {
                params.put(prefix + entry.getKey(), entry.getValue());
            }
        }
    }

    int getInt(String key) {
        String value = params.get(key);
        return value == null ? 0 : Integer.parseInt(value);
    }

    boolean getBoolean(String key) {
        return Boolean.parseBoolean(params.get(key));
    }
}
