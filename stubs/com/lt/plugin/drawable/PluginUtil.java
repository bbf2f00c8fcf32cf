// Stand-in for the host's plug-in SDK (not served anywhere): only the members the plug-ins call.
package com.lt.plugin.drawable;

import android.content.Context;

import com.google.gson.Gson;
import com.lt.plugin.PluginUtils;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

public final class PluginUtil {
    private PluginUtil() {
    }

    public static <T> T fromJson(String json, Class<T> type) {
        return PluginUtils.fromJson(json, type);
    }

    public static MapBuilder mapBuilder(int size) {
        return new MapBuilder(size);
    }

    /** A file of that name in the app's files folder. */
    public static File getFile(Context context, String name) {
        return new File(context.getFilesDir(), name);
    }

    /** Builds a map; its toString is the map as JSON. */
    public static final class MapBuilder {
        private final Map<String, Object> map;

        MapBuilder(int size) {
            map = new LinkedHashMap<>(size);
        }

        public MapBuilder put(String key, Object value) {
            map.put(key, value);
            return this;
        }

        public Map<String, Object> build() {
            return map;
        }

        @Override
        public String toString() {
            return new Gson().toJson(map);
        }
    }
}
