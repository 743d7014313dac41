/*
 * Fills a new instance of a class from a JSON object by matching each declared field name to a
 * key.
 */
package com.obnetra.open.sdk.util;

import java.lang.reflect.Field;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonBeanParser {


    /**
     * Only fields declared by clazz itself are seen, and the class needs an accessible no-argument
     * constructor. Values are read as strings and then parsed, so 5 and "5" both fill an int,
     * while a non-numeric value throws NumberFormatException out of this method. Fields of other
     * types keep their defaults.
     */
    public static Object parse(JSONObject json, Class clazz) throws IllegalAccessException, InstantiationException, JSONException {
        Field[] fs = clazz.getDeclaredFields();
        Object obj = clazz.newInstance();
        for (Field f : fs) {
            f.setAccessible(true);
            Object val;
            String key = f.getName();
            // Missing keys (get throws), JSON nulls and empty strings all leave the field at its
            // default.
            try {
                json.get(key);
            } catch (Exception e) {
                continue;
            }
            if (json.isNull(key) || "".equals(json.getString(key)))
                continue;
            if (f.getType().equals(Long.class) || f.getType().equals(long.class)) {
                val = Long.parseLong(json.getString(key));
                f.set(obj, val);
            } else if (f.getType().equals(String.class)) {
                val = json.getString(key);
                f.set(obj, val);
            } else if (f.getType().equals(Double.class) || f.getType().equals(double.class)) {
                val = Double.parseDouble(json.getString(key));
                f.set(obj, val);
            } else if (f.getType().equals(Integer.class) || f.getType().equals(int.class)) {
                val = Integer.parseInt(json.getString(key));
                f.set(obj, val);
            }
        }
        return obj;
    }
}
