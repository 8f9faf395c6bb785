package com.galteren.android.core.constants;

/**
 * Constants of the old account layer (AccountAccess, Preferences).
 */
public final class Constants {

	private Constants() {
	}

	/**
	 * How the stored account signed in; stored in the preferences by its name.
	 */
	public enum LoginType {
		/**
		 * Values are stored by name, so renaming a constant makes values already stored read back
		 * as null.
		 */
		GALTEREN, FACEBOOK, ANONYMOUS;

		/**
		 * The type with the given stored name (case ignored), or null when none was stored or the
		 * name is unknown.
		 */
		public static LoginType toLoginType(String name) {
			if (name != null) {
				for (LoginType type : values()) {
					// The stored name is trimmed and compared ignoring case, so " facebook " gives
					// FACEBOOK.
					if (type.name().equalsIgnoreCase(name.trim())) {
						return type;
					}
				}
			}
			return null;
		}
	}
}
