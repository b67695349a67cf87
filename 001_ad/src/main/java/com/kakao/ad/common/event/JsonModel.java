/*
 * Maps the public fields of its subclasses to and from org.json objects by reflection. The
 * constructor records a FieldMeta for each public field that passes isSerializable, and toJson and
 * fromJson walk the public fields against that map. Nested JsonModel values and lists of them
 * recurse through the same two methods. toJson writes every other value as its text, and fromJson
 * turns that text back into Double, Integer and Currency fields through parseScalar. Subclasses
 * need a public no-argument constructor so that nested values can be rebuilt.
 */
package com.kakao.ad.common.event;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class JsonModel {

    /**
     * Holds one entry per public field name that passes isSerializable, built per instance by the
     * constructor; toJson and fromJson skip any public field that has no entry.
     */
    protected HashMap<String, FieldMeta> fieldMap;

    /**
     * Runs before subclass constructors, but getClass() already returns the runtime subclass, so
     * the subclass's public fields are collected too.
     */
    JsonModel() {
        collectFields(this);
    }

    void collectFields(JsonModel instance) {
        try {
            fieldMap = new HashMap<>();
            Class<? extends JsonModel> clazz = instance.getClass();
            // getFields returns public fields only, inherited ones included, so the protected
            // fieldMap and the private EVENT_NAME constants are never mapped.
            Field[] fields = clazz.getFields();
            for (Field field : fields) {
                String jsonName = field.getName();
                if (jsonName != null) {
                    if (isSerializable(jsonName)) {
                        Class type = field.getType();
                        // An Iterable field records its first type argument as its element type:
                        // ArrayList<PurchasedItem> gives element PurchasedItem and collection
                        // ArrayList. On a raw Iterable the cast throws, and the catch leaves
                        // fieldMap with only the entries gathered before that field.
                        if (Iterable.class.isAssignableFrom(type)) {
                            ParameterizedType pt = (ParameterizedType) field
                                    .getGenericType();
                            Class<?> elementType = (Class<?>) pt
                                    .getActualTypeArguments()[0];
                            fieldMap.put(field.getName(), new FieldMeta(jsonName, elementType, type));
                        } else {
                            fieldMap.put(field.getName(), new FieldMeta(jsonName, type));
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Builds a JSONObject from the non-null mapped fields. Nested values and lists recurse, lists
     * of plain values are copied item by item, and any other value becomes its toString text, so a
     * Double 9.5 is written as "9.5" and a Currency as its code.
     */
    public JSONObject toJson() throws Exception {
        JSONObject model = new JSONObject();
        Class<? extends JsonModel> clazz = this.getClass();
        Field[] fields = clazz.getFields();
        for (Field field : fields) {
            String fieldName = field.getName();
            if (!fieldMap.containsKey(fieldName)) {
                continue;
            }
            if (!isSerializable(fieldName)) {
                continue;
            }
            field.setAccessible(true);
            FieldMeta meta = fieldMap.get(fieldName);
            Object value = field.get(this);
            // Null fields are left out rather than written as JSON null, so a later fromJson
            // leaves the target's field as it was.
            if (value == null) {
                continue;
            }
            if (meta.isCollection) {
                Iterable iter = (Iterable) value;
                JSONArray array = new JSONArray();
                if (meta.isNested) {
                    for (Object obj : iter) {
                        // In a nested list every element must be a JsonModel; any other type
                        // throws ClassCastException out of toJson.
                        JsonModel nested = (JsonModel) obj;
                        array.put(nested.toJson());
                    }
                } else {
                    for (Object item : iter) {
                        array.put(item);
                    }
                }
                model.put(meta.jsonName, array);
            } else {
                if (meta.isNested) {
                    JsonModel nested = (JsonModel) value;
                    model.put(meta.jsonName, nested.toJson());
                } else {
                    model.put(meta.jsonName, value.toString());
                }
            }
        }
        return model;
    }

    /**
     * Sets only the mapped fields whose key is present in model; absent keys keep the field's
     * current value. A nested key that does not hold a JSONObject makes getJSONObject throw, which
     * ends the call with only the earlier fields set.
     */
    public void fromJson(JSONObject model) throws Exception {
        Class<? extends JsonModel> clazz = this.getClass();
        Field[] fields = clazz.getFields();
        for (Field field : fields) {
            String fieldName = field.getName();
            if (!fieldMap.containsKey(fieldName)) {
                continue;
            }
            if (!isSerializable(fieldName)) {
                continue;
            }
            field.setAccessible(true);
            FieldMeta meta = fieldMap.get(fieldName);
            if (!model.has(meta.jsonName)) {
                continue;
            }
            if (meta.isCollection) {
                // A key that is present but does not hold an array is skipped, the same as a
                // missing key.
                JSONArray array = model.optJSONArray(meta.jsonName);
                if (array == null) {
                    continue;
                }
                // The collection type must be a concrete List with a no-argument constructor, as
                // ArrayList is for PurchaseEvent.items; the new list replaces the field's value
                // rather than being merged into it.
                List list = (List) instantiate(meta.collectionType);
                if (meta.isNested) {
                    for (int i = 0; i < array.length(); i++) {
                        Object obj = parseNested(array.getJSONObject(i), meta.elementType);
                        list.add(obj);
                    }
                } else {
                    for (int i = 0; i < array.length(); i++) {
                        // Plain elements are added as org.json returns them, without passing
                        // through parseScalar.
                        list.add(array.get(i));
                    }
                }
                field.set(this, list);
            } else {
                if (meta.isNested) {
                    field.set(this, parseNested(model.getJSONObject(meta.jsonName), meta.elementType));
                } else {
                    // toJson writes scalars as strings, so numbers and currencies are read back
                    // into the field's type.
                    field.set(this, parseScalar(model.get(meta.jsonName), meta.elementType));
                }
            }
        }
    }

    /**
     * Rejects names that begin with "_" and the exact names "fields", "$change" and
     * "serialVersionUID"; for example "_cache" is skipped and "price" is kept.
     */
    private boolean isSerializable(String name) {
        boolean ret = true;
        if (name.startsWith("_")) {
            ret = false;
        } else if ("fields".equals(name)) {
            ret = false;
        } else if ("$change".equals(name)) {
            ret = false;
        } else if ("serialVersionUID".equals(name)) {
            ret = false;
        }
        return ret;
    }

    /**
     * Returns null for a null object, and also when the target's simple name is Event, since that
     * abstract class cannot be built by newInstance. Any other target is created through its
     * no-argument constructor, which fills its fieldMap, and is then filled by a recursive
     * fromJson.
     */
    private <T extends JsonModel> T parseNested(JSONObject object, Class<T> clazz) throws Exception {
        if (object == null) {
            return null;
        }
        if(clazz.getSimpleName().equals("Event")){
            return null;
        }
        T value = clazz.newInstance();
        value.fromJson(object);
        return value;
    }

    /**
     * Converts by text for Double, Integer and Currency, so "3" becomes Integer 3 and "KRW"
     * becomes that Currency; every other type, String included, gets the JSON value unchanged.
     * Text that does not parse throws out of fromJson.
     */
    private Object parseScalar(Object value, Class type) {
        if (type == double.class || type == Double.class) {
            return Double.valueOf(value.toString());
        } else if (type == int.class || type == Integer.class) {
            return Integer.valueOf(value.toString());
        } else if (type == Currency.class) {
            return Currency.getInstance(value.toString());
        }
        return value;
    }

    private <T> T instantiate(Class<T> clazz) throws Exception {
        return clazz.newInstance();
    }

    /**
     * Mapping for one field: jsonName is the JSON key, elementType is the field's type or the
     * list's element type, and isNested marks JsonModel element types that need recursion.
     */
    static class FieldMeta {
        String jsonName;
        Class elementType;
        Class<?> collectionType;
        boolean isCollection = false;
        boolean isNested;

        FieldMeta(String jsonName, Class elementType) {
            this.jsonName = jsonName;
            this.elementType = elementType;
            // void.class marks a field that is not a collection; fromJson reads collectionType
            // only when isCollection is true.
            this.collectionType = void.class;
            isNested = JsonModel.class.isAssignableFrom(elementType);
        }

        FieldMeta(String jsonName, Class elementType, Class collectionType) {
            this.jsonName = jsonName;
            this.elementType = elementType;
            this.collectionType = collectionType;
            isCollection = true;
            isNested = JsonModel.class.isAssignableFrom(elementType);
        }
    }
}
