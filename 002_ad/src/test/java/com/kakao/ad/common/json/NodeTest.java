/*
 * Checks that Node.toJson turns a subclass's public fields into a JSONObject: nested Node fields
 * become objects, and lists of Nodes become arrays in list order.
 */
package com.kakao.ad.common.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

public class NodeTest {

	public static class Item extends Node {
		public String name;
	}

	public static class Order extends Node {
		public String id;
		public int count;
		public String note;
		public Item main;
		public List<Item> items;
	}

	private static Item item(String name) {
		Item item = new Item();
		item.name = name;
		return item;
	}

	@Test
	public void toJsonWritesPublicFieldsNestedNodesAndLists() throws Exception {
		Order order = new Order();
		order.id = "o-1";
		order.count = 3;
		order.main = item("a");
		order.items = new ArrayList<>(Arrays.asList(item("b"), item("c")));

		JSONObject json = order.toJson();

		assertEquals("o-1", json.get("id"));
		// The int field count is written as the string "3", not as a number.
		assertEquals("3", json.get("count"));
		// note was never set, so its null value produces no key at all.
		assertFalse(json.has("note"));
		assertEquals("a", json.getJSONObject("main").get("name"));
		assertEquals(2, json.getJSONArray("items").length());
		assertEquals("c", json.getJSONArray("items").getJSONObject(1).get("name"));
	}
}
