package com.cyviro.xfk.util;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON 解析: fills the public fields of a class by their exact key names. A String field takes any
 * value as text (an object or array as its JSON text); int, double and boolean fields take
 * numbers or numeric text; a List field takes an array of its element type. A missing or null key
 * leaves the field's default. Malformed JSON throws IllegalArgumentException.
 */
public class JSONHelper {

    public static <T> T parseObject(String json, Class<T> clazz) {
        try {
            return parseObject(new JSONObject(json), clazz);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static <T> T parseObject(JSONObject json, Class<T> clazz) {
        try {
            T obj = clazz.newInstance();
            for (Field field : clazz.getFields()) {
                String name = field.getName();
                if (Modifier.isStatic(field.getModifiers()) || Modifier.isFinal(field.getModifiers()) || json.isNull(name)) {
                    continue;
                }
                Class<?> type = field.getType();
                if (type == String.class) {
                    field.set(obj, json.get(name).toString());
                } else if (type == int.class) {
                    field.setInt(obj, json.optInt(name, field.getInt(obj)));
                } else if (type == double.class) {
                    field.setDouble(obj, json.optDouble(name, field.getDouble(obj)));
                } else if (type == boolean.class) {
                    field.setBoolean(obj, json.optBoolean(name, field.getBoolean(obj)));
                } else if (List.class.isAssignableFrom(type)) {
                    Object value = json.get(name);
                    JSONArray array = value instanceof JSONArray ? (JSONArray) value : new JSONArray(value.toString());
                    Collection<Object> list = newCollection(type);
                    addAll(list, array, elementType(field));
                    field.set(obj, list);
                }
            }
            return obj;
        } catch (JSONException | ReflectiveOperationException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** Parses a JSON array of elementType into a new collection of collectionType (e.g. ArrayList.class). */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static <C extends Collection<T>, T> C parseCollection(String json, Class<? extends Collection> collectionType, Class<T> elementType) {
        try {
            Collection<Object> collection = newCollection(collectionType);
            addAll(collection, new JSONArray(json), elementType);
            return (C) collection;
        } catch (JSONException | ReflectiveOperationException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static void addAll(Collection<Object> collection, JSONArray array, Class<?> elementType) throws JSONException {
        for (int i = 0; i < array.length(); i++) {
            collection.add(elementType == String.class ? array.get(i).toString() : parseObject(array.getJSONObject(i), elementType));
        }
    }

    /** The collection type itself, or ArrayList where the field is declared as an interface. */
    @SuppressWarnings("unchecked")
    private static Collection<Object> newCollection(Class<?> type) throws ReflectiveOperationException {
        if (type.isInterface()) {
            return new ArrayList<Object>();
        }
        return (Collection<Object>) type.newInstance();
    }

    /** The element class of a field such as ArrayList<FollowEntity>; String when not given. */
    private static Class<?> elementType(Field field) {
        Type type = field.getGenericType();
        if (type instanceof ParameterizedType) {
            Type arg = ((ParameterizedType) type).getActualTypeArguments()[0];
            if (arg instanceof Class) {
                return (Class<?>) arg;
            }
        }
        return String.class;
    }
}
