package com.galteren.android.core.util;

import java.util.Arrays;

/**
 * Builds hashCode() from fields, in the commons-lang style the entities use:
 * {@code new HashCodeBuilder().append(a).append(b).toHashCode()}. Starts at 17 and multiplies by 37
 * per field; a null field adds 0. Objects equal under {@link EqualsBuilder} get equal codes.
 */
public class HashCodeBuilder {

	private static final int MULTIPLIER = 37;

	private int total = 17;

	public HashCodeBuilder append(Object value) {
		int code;
		if (value == null) {
			code = 0;
		} else if (value.getClass().isArray()) {
			// Wrapping the array lets deepHashCode hash its contents, including primitive and
			// nested arrays, rather than its identity.
			code = Arrays.deepHashCode(new Object[] { value });
		} else {
			code = value.hashCode();
		}
		// Overflow wraps silently, which is fine for a hash. For example, append(null) alone gives
		// 17 * 37 + 0 = 629.
		total = total * MULTIPLIER + code;
		return this;
	}

	public int toHashCode() {
		return total;
	}

	@Override
	public int hashCode() {
		return toHashCode();
	}
}
