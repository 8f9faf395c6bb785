/*
 * Holds one EC_PARTNER row, whose only column is a nullable Long key, so the key value is the
 * whole identity of an instance. equals and hashCode both run that single field through the
 * utility builders, so two instances read for the same row compare equal and count as one entry in
 * hash-based collections.
 */
package com.galteren.android.core.data.db.content;

import com.galteren.android.core.util.EqualsBuilder;
import com.galteren.android.core.util.HashCodeBuilder;

import java.io.Serializable;

/**
 * Entity mapped to table EC_PARTNER.
 */
public class EcPartner implements Serializable {

    private static final long serialVersionUID = 3543618423938304554L;

    private Long partnerId;

    public EcPartner() {
    }

    /**
     * A null id marks an entity not yet inserted; EcPartnerDao writes the assigned row id back
     * after insert.
     */
    public EcPartner(Long partnerId) {
        this.partnerId = partnerId;
    }

    public Long getPartnerId() {
        return partnerId;
    }

    public void setPartnerId(Long partnerId) {
        this.partnerId = partnerId;
    }

    @Override
    public boolean equals(Object o) {
        boolean isEqual = false;
        if (o != null) {
            if (o == this) {
                isEqual = true;
            } else if (o instanceof EcPartner && o.getClass() == getClass()) {
                final EcPartner that = (EcPartner) o;
                // Compares every column including the key.
                isEqual = new EqualsBuilder()
                    .append(this.partnerId, that.partnerId)
                    .isEquals();
            }
        }
        return isEqual;
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, so equal objects hash alike.
        return new HashCodeBuilder()
            .append(this.partnerId)
            .toHashCode();
    }

}
