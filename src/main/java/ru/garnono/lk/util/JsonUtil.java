/*
 * Serializes any object to a JSON string with a default Gson that is rebuilt on every call.
 */
package ru.garnono.lk.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class JsonUtil {
    private static Gson gson;

    public static String toJson(Object obj){
        gson = new GsonBuilder().create();
        return gson.toJson(obj);
    }
}
