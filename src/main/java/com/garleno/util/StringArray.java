/*
 * Stores string pairs in two parallel lists that add keeps aligned by index, and getValue finds a
 * value by scanning the keys in order.
 */
package com.garleno.util;

import java.util.ArrayList;

public class StringArray {
	private ArrayList<String> keys = new ArrayList();
	private ArrayList<String> values = new ArrayList();

	public void add(String index, String value) {
		this.keys.add(index);
		this.values.add(value);
	}

	public String getValue(String index) {
		for (int i = 0; i < this.keys.size(); i++) {
			// Duplicate keys are kept, so the earliest added match wins; when nothing matches, the
			// method returns null.
			if (this.keys.get(i).equals(index)) {
				return this.values.get(i);
			}
		}
		return null;

	}

}
