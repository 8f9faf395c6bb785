/*
 * Collects label-to-key pairs and renders them as one "label = key | label = key" string.
 */
package com.galteren.android.core.ga.util;

import java.util.HashMap;
import java.util.Map;

public class EcGaEventsLabelKey {
	private Map<String, String> gaEventLabelKeyMap = new HashMap<String, String>();
	
	public void addLabelAndKey(String label, String key) {
		// A repeated label replaces its earlier key.
		gaEventLabelKeyMap.put(label, key);
	}
	
	@Override
	public String toString() {
		String gaLabelKeyString = "";
		int index = 0;
		// Follows HashMap order, not insertion order; the separator is skipped after the last
		// entry, and an empty map gives "".
		for (Map.Entry<String, String> entry : gaEventLabelKeyMap.entrySet()) {
			gaLabelKeyString += entry.getKey() + " = " + entry.getValue();
			if (index != gaEventLabelKeyMap.size()-1) {
				gaLabelKeyString += " | ";
			}
			index++;
		}
		return gaLabelKeyString;
	}
}
