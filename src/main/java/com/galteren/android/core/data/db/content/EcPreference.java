/*
 * Holds one EC_PREFERENCE row: a generated key, the owning account id and a text key/value pair,
 * all nullable. EcPreferenceDao reads and writes the four fields in this declaration order, and
 * the table's unique index on account and key keeps one row per pair when both are set.
 */
package com.galteren.android.core.data.db.content;

import com.galteren.android.core.util.EqualsBuilder;
import com.galteren.android.core.util.HashCodeBuilder;

import java.io.Serializable;

/**
 * A preference (key and value) of an account.
 * Entity mapped to table EC_PREFERENCE.
 */
public class EcPreference implements Serializable {

    private static final long serialVersionUID = 1269470511410574931L;

    /**
     * Null until the row is inserted; the DAO then sets it to the row id SQLite assigned.
     */
    private Long preferenceId;
    private Long accountId;
    private String key;
    private String value;

    public EcPreference() {
    }

    public EcPreference(Long preferenceId) {
        this.preferenceId = preferenceId;
    }

    /**
     * Argument order is the DAO's column order 0 to 3, which readEntity depends on when it builds
     * an instance from a cursor row.
     */
    public EcPreference(Long preferenceId, Long accountId, String key, String value) {
        this.preferenceId = preferenceId;
        this.accountId = accountId;
        this.key = key;
        this.value = value;
    }

    public Long getPreferenceId() {
        return preferenceId;
    }

    public void setPreferenceId(Long preferenceId) {
        this.preferenceId = preferenceId;
    }

    public Long getAccountId() {
        return accountId;
    }

    public void setAccountId(Long accountId) {
        this.accountId = accountId;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /**
     * The generated preferenceId takes part, so entities are compared by row identity as well as
     * content: two rows with the same account, key and value but different ids are unequal.
     */
    @Override
    public boolean equals(Object o) {
        boolean isEqual = false;
        if (o != null) {
            if (o == this) {
                isEqual = true;
            } else if (o instanceof EcPreference && o.getClass() == getClass()) {
                final EcPreference that = (EcPreference) o;
                // Compares every column including the key.
                isEqual = new EqualsBuilder()
                    .append(this.preferenceId, that.preferenceId)
                    .append(this.accountId, that.accountId)
                    .append(this.key, that.key)
                    .append(this.value, that.value)
                    .isEquals();
            }
        }
        return isEqual;
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, so equal objects hash alike.
        return new HashCodeBuilder()
            .append(this.preferenceId)
            .append(this.accountId)
            .append(this.key)
            .append(this.value)
            .toHashCode();
    }

}
