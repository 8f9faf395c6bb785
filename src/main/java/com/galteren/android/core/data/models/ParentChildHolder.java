package com.galteren.android.core.data.models;

/**
 * A parent/child pair collected while a quiz is parsed, so the links can be written in one
 * transaction after all rows are inserted.
 */
public class ParentChildHolder {

	/**
	 * Both references are set once at construction; the holder never copies or checks them.
	 */
	public final AbstractModel parent;
	public final AbstractModel child;

	public ParentChildHolder(AbstractModel parent, AbstractModel child) {
		this.parent = parent;
		this.child = child;
	}
}
