/*
 * Serializes the public fields of Node subclasses into org.json objects by reflection.
 * Construction builds a map that records, for each public field name, whether the field is
 * iterable and whether it (or its element type) is a Node. toJson then walks the public fields
 * again and uses that map to decide how each value is written, recursing into nested Nodes. Names
 * starting with an underscore and a few reserved names are excluded.
 */
package com.kakao.ad.common.json;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class Node {
	protected HashMap<String, FieldInfo> fields;

	Node() {
		collectFields(this);
	}

	/**
	 * Both collection and output use this check, so a name rejected here never reaches the JSON.
	 */
	private boolean isSerializableField(String name) {
		return !name.startsWith("_")
				&& !"fields".equals(name)
				&& !"$change".equals(name)
				&& !"serialVersionUID".equals(name);
	}

	void collectFields(Node node) {
		try {
			fields = new HashMap<>();
			for (Field field : node.getClass().getFields()) {
				String key = field.getName();
				if (key != null && isSerializableField(key)) {
					Class type = field.getType();
					if (Iterable.class.isAssignableFrom(type)) {
						// The first type argument becomes the element type, so a List<Foo> field
						// records Foo; a raw or wildcard collection makes this cast throw, which
						// stops collection for any later fields.
						Class genericType = (Class) ((ParameterizedType) field
								.getGenericType()).getActualTypeArguments()[0];
						fields.put(
								field.getName(),
								new FieldInfo(key, genericType, type));
					} else {
						fields.put(field.getName(), new FieldInfo(key, type));
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public JSONObject toJson() {
		try {
			JSONObject json = new JSONObject();
			Class<? extends Node> clazz = this.getClass();
			for (Field field : clazz.getFields()) {
				String key = field.getName();
				if (!fields.containsKey(key) || !isSerializableField(key))
					continue;
				field.setAccessible(true);
				FieldInfo info = fields.get(key);

				Object value = field.get(this);

				// Null fields are left out entirely rather than written as JSON null.
				if (value == null) continue;

				if (info.isIterable) {
					Iterable<?> list = (Iterable<?>) value;
					JSONArray arr = new JSONArray();
					if (info.isNode) {
						for (Node sub : (Iterable<Node>) list) {
							arr.put(sub.toJson());
						}
					} else { // non-Node elements are put as they are
						for(Object item : list) {
							arr.put(item);
						}
					}
					json.put(info.key, arr);
				} else {
					// Scalars are stored as strings, so an int field holding 5 is written as "5".
					if (info.isNode)
						json.put(info.key, ((Node) value).toJson());
					else
						json.put(info.key, value.toString());
				}
			}
			return json;
		} catch (Throwable t) {
			// Any reflection or JSON failure propagates unchecked, whereas collectFields only
			// prints its exceptions.
			throw sneakyThrow(t);
		}
	}

	// Rethrows any throwable, checked or not, without declaring it
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

	static class FieldInfo {
		String key;
		boolean isIterable = false;
		boolean isNode;

		FieldInfo(String key, Class type) {
			this.key = key;
			isNode = Node.class.isAssignableFrom(type);
		}

		FieldInfo(String key, Class genericType, Class type) {
			this.key = key;
			isIterable = true;
			isNode = Node.class.isAssignableFrom(genericType);
		}
	}
}
