/*
 * Holds one EC_ROLE_TYPE row, which has no column besides its nullable Long key, so an instance is
 * identified by that value alone. equals and hashCode feed only roleTypeId to the utility
 * builders, keeping the two consistent for hash-based collections.
 */
package com.galteren.android.core.data.db.content;

import com.galteren.android.core.util.EqualsBuilder;
import com.galteren.android.core.util.HashCodeBuilder;

import java.io.Serializable;

/**
 * Entity mapped to table EC_ROLE_TYPE.
 */
public class EcRoleType implements Serializable {

    private static final long serialVersionUID = 3550352337432274275L;

    private Long roleTypeId;

    public EcRoleType() {
    }

    public EcRoleType(Long roleTypeId) {
        this.roleTypeId = roleTypeId;
    }

    public Long getRoleTypeId() {
        return roleTypeId;
    }

    public void setRoleTypeId(Long roleTypeId) {
        this.roleTypeId = roleTypeId;
    }

    /**
     * Returns true for the same object, or for an instance of exactly this class with an equal
     * roleTypeId; the getClass check turns away subclasses so the relation stays symmetric.
     */
    @Override
    public boolean equals(Object o) {
        boolean isEqual = false;
        if (o != null) {
            if (o == this) {
                isEqual = true;
            } else if (o instanceof EcRoleType && o.getClass() == getClass()) {
                final EcRoleType that = (EcRoleType) o;
                // Compares every column including the key.
                isEqual = new EqualsBuilder()
                    .append(this.roleTypeId, that.roleTypeId)
                    .isEquals();
            }
        }
        return isEqual;
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, so equal objects hash alike.
        return new HashCodeBuilder()
            .append(this.roleTypeId)
            .toHashCode();
    }

}
