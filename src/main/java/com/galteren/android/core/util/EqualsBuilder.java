package com.galteren.android.core.util;

import java.util.Arrays;

/**
 * Builds equals() from field pairs, in the commons-lang style the entities use:
 * {@code new EqualsBuilder().append(a, b).append(c, d).isEquals()}. Once a pair differs the
 * remaining pairs are not compared. Arrays are compared element by element.
 */
public class EqualsBuilder {

	private boolean isEquals = true;

	public EqualsBuilder append(Object lhs, Object rhs) {
		// The same reference, including both null, leaves the result unchanged.
		if (!isEquals || lhs == rhs) {
			return this;
		}
		if (lhs == null || rhs == null) {
			isEquals = false;
		} else if (lhs.getClass().isArray() && rhs.getClass().isArray()) {
			// Wrapping lets deepEquals compare primitive and nested arrays; e.g. int[]{1,2}
			// against int[]{1,2} is true.
			isEquals = Arrays.deepEquals(new Object[] { lhs }, new Object[] { rhs });
		} else {
			isEquals = lhs.equals(rhs);
		}
		return this;
	}

	public boolean isEquals() {
		return isEquals;
	}
}
