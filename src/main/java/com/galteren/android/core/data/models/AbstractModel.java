/*
 * Base class for database-backed models that carry an int id. Equality and hashing use only the id
 * and the exact runtime class. Each instance can hold a lazily filled list of child models, read
 * from ReflectionDB by following this model's links and loading each linked id as the class stored
 * in childClass. updateChild writes one child to the database first, then either patches the
 * cached list or drops it so the next read reloads it. The grade methods return zero unless a
 * subclass overrides them.
 */
package com.galteren.android.core.data.models;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.galteren.android.core.data.db.ReflectionDB;

import java.util.LinkedList;
import java.util.List;

public abstract class AbstractModel {

	private int id;
	/**
	 * Class handed to retrieveById for every linked id. Subclasses set it in their constructors,
	 * and it stays null until they do.
	 */
	private Class<?> childClass = null;
	/**
	 * Child cache: null means not loaded yet. getChildren fills it; invalidateChildren and
	 * setChildren(null) reset it.
	 */
	protected List<AbstractModel> children = null;

	void setChildClass(Class<?> cls) {
		childClass = cls;
	}

	public Class<?> getChildClass() {
		return childClass;
	}

	/**
	 * Only the first call hits the database. Later calls return the same list, even if the links
	 * change, until the cache is reset.
	 */
	protected List<AbstractModel> getChildren(Context context) {
		if (children == null) {
			children = getChildren(context, new LinkedList<AbstractModel>(),
					getChildClass());
		}
		return children;
	}

	protected List<AbstractModel> getChildren(Context context,
			List<AbstractModel> container, Class<?> clazz) {
		ReflectionDB db = ReflectionDB.getInstance(context);
		// Makes one retrieveById call per linked id, keeping the order getLinks returns.
		List<String> childIds = db.getLinks(this, getId());
		for (String id : childIds) {
			container.add(db.retrieveById(clazz, id));

		}
		return container;

	}

	protected void setChildren(List<AbstractModel> children) {
		this.children = children;
	}

	public void invalidateChildren() {
		this.children = null;
	}

	void updateChild(AbstractModel child, ReflectionDB db) {
		// first update it in the db!
		try {
			// A failed write is only printed, and the cache step below still runs afterwards.
			db.updateById(child);
		} catch (Exception e) {
			e.printStackTrace();

		}
		// then update the state in our child cache
		if (children != null) {
			// Matching uses equals, so a child matches when its class and id are the same.
			// Replacing it at index i keeps the list order. With no match, the whole cache is
			// dropped.
			for (int i = 0; i < children.size(); i++) {
				AbstractModel curr = children.get(i);
				if (curr.equals(child)) {
					children.remove(i);
					children.add(i, child);
					// found, so we are done!
					return;
				}
			}
			// not found, so invalidate, next retrieval will do it from DB.
			setChildren(null);
			return;
		}
	}

	public int getId() {
		return id;
	}

	protected void setId(int id) {
		this.id = id;
	}

	double getNumericGrade(Context ctx) {
		return 0.0;// default to zero for objects that aren't leaves
	}

	double getNumericGrade(Context ctx, SQLiteDatabase db,
			ReflectionDB reflectionDB) {
		return 0.0;// default to zero for objects that aren't leaves
	}

	@Override
	public int hashCode() {
		// Yields 31 + id, so id 5 hashes to 36.
		final int prime = 31;
		int result = 1;
		result = prime * result + id;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Exact class check: a Line and a QuizExample with the same id are not equal.
		if (getClass() != obj.getClass())
			return false;
		AbstractModel other = (AbstractModel) obj;
		if (id != other.id)
			return false;
		return true;
	}

	@Override
	public String toString() {
		return new StringBuilder(getClass().getSimpleName()).append(" (")
				.append(getId()).append(")").toString();
	}

}
