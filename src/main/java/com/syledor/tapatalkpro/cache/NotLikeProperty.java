/*
 * Adds a negated LIKE condition to greenDAO column properties for query builders.
 */
package com.syledor.tapatalkpro.cache;

import de.greenrobot.dao.Property;
import de.greenrobot.dao.query.WhereCondition;

public final class NotLikeProperty extends Property {

	public NotLikeProperty(int columnIndex, Class<?> type, String name, boolean unique, String columnName) {
		super(columnIndex, type, name, unique, columnName);
	}

	/** Builds a "not LIKE" condition for this property. */
	public WhereCondition notLike(String value) {
		// The value is bound as the only parameter, so callers supply their own % or _ wildcards.
		return new WhereCondition.PropertyCondition(this, " not LIKE ?", value);
	}

}
