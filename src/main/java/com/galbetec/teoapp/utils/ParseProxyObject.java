/*
 * Copies a Parse object's fields into a HashMap so the data can be serialized. Byte arrays,
 * strings, Integers and Booleans are kept as they are, a ParseUser value is copied recursively
 * into a nested proxy, and values of any other type are left out. The getters return a default
 * when a key is missing.
 */
package com.galbetec.teoapp.utils;

import com.parse.ParseObject;
import com.parse.ParseUser;

import java.io.Serializable;
import java.util.HashMap;

public class ParseProxyObject implements Serializable {
    private static final long serialVersionUID = 1;
    private HashMap<String, Object> values = new HashMap<>();

    public ParseProxyObject(ParseObject parseObject) {
        for (String key : parseObject.keySet()) {
            // Classes are compared exactly, so a Long, a Double or a ParseUser subclass does not
            // match and is dropped.
            Class<?> cls = parseObject.get(key).getClass();
            if (cls == byte[].class || cls == String.class || cls == Integer.class || cls == Boolean.class) {
                this.values.put(key, parseObject.get(key));
            } else if (cls == ParseUser.class) {
                this.values.put(key, new ParseProxyObject((ParseObject) parseObject.get(key)));
            }
        }
    }

    public Boolean getBoolean(String key) {
        // Missing keys give false here, an empty array, 0, null or "" in the other getters; a key
        // holding another type throws ClassCastException on the cast.
        return has(key) ? (Boolean) this.values.get(key) : false;
    }

    public byte[] getBytes(String key) {
        return has(key) ? (byte[]) this.values.get(key) : new byte[0];
    }

    public int getInt(String key) {
        if (has(key)) {
            return (Integer) this.values.get(key);
        }
        return 0;
    }

    public ParseProxyObject getParseUser(String key) {
        if (has(key)) {
            return (ParseProxyObject) this.values.get(key);
        }
        return null;
    }

    public String getString(String key) {
        return has(key) ? (String) this.values.get(key) : "";
    }

    /**
     * Returns the live map, so changes made through it change this object.
     */
    public HashMap<String, Object> getValues() {
        return this.values;
    }

    public Boolean has(String key) {
        return this.values.containsKey(key);
    }

    public void setValues(HashMap<String, Object> values) {
        this.values = values;
    }
}
