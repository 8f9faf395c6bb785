package com.galteren.android.core.constants;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Facebook sign-in settings shared by the login fragments and the share helpers.
 */
public final class FBConstants {

	/**
	 * Not instantiable. The pending publish flag is a mutable static shared by the whole process.
	 */
	private FBConstants() {
	}

	/** Read permissions asked for at login. */
	public static final List<String> FB_PERMISSIONS = Collections.unmodifiableList(Arrays.asList("public_profile", "email"));

	/** True while a request for publish permission is waiting for its result. */
	public static boolean pendingPublishReauthorization = false;
}
