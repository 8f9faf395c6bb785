/*
 * Holds one course-access row for an account and a course as plain nullable fields, with no DAO
 * session and no lazily resolved relations. Equality and hash code cover every field, key
 * included, so two instances match only when all columns agree.
 */
package com.galteren.android.core.data.db.content;

import com.galteren.android.core.util.EqualsBuilder;
import com.galteren.android.core.util.HashCodeBuilder;

import java.io.Serializable;
import java.util.Date;

/**
 * Whether an account has access to a course, and whether the paywall applies to it.
 * Entity mapped to table EC_COURSE_ACCESS.
 */
public class EcCourseAccess implements Serializable {

    /**
     * Fixed so serialized instances stay readable across builds as long as the field layout stays
     * compatible.
     */
    private static final long serialVersionUID = 2788368030324972330L;

    /**
     * Null until the row is inserted or read; because equals and hashCode include it, an entity's
     * hash changes once the key is assigned.
     */
    private Long courseAccessId;
    private Long accountId;
    private Long courseId;
    /**
     * Wrapper types let each flag hold null as a third state apart from true and false.
     */
    private Boolean hasAccess;
    private Boolean subjectToPaywall;
    /**
     * The getters hand out these Date objects themselves, so changing one in place changes the
     * entity and can change its hash code.
     */
    private Date dateCreated;
    private Date dateExpires;

    /**
     * Leaves every field null, including the key.
     */
    public EcCourseAccess() {
    }

    public EcCourseAccess(Long courseAccessId) {
        this.courseAccessId = courseAccessId;
    }

    /**
     * Takes the columns in table order, key first; any argument may be null.
     */
    public EcCourseAccess(Long courseAccessId, Long accountId, Long courseId, Boolean hasAccess, Boolean subjectToPaywall, Date dateCreated, Date dateExpires) {
        this.courseAccessId = courseAccessId;
        this.accountId = accountId;
        this.courseId = courseId;
        this.hasAccess = hasAccess;
        this.subjectToPaywall = subjectToPaywall;
        this.dateCreated = dateCreated;
        this.dateExpires = dateExpires;
    }

    public Long getCourseAccessId() {
        return courseAccessId;
    }

    public void setCourseAccessId(Long courseAccessId) {
        this.courseAccessId = courseAccessId;
    }

    public Long getAccountId() {
        return accountId;
    }

    public void setAccountId(Long accountId) {
        this.accountId = accountId;
    }

    public Long getCourseId() {
        return courseId;
    }

    public void setCourseId(Long courseId) {
        this.courseId = courseId;
    }

    public Boolean getHasAccess() {
        return hasAccess;
    }

    public void setHasAccess(Boolean hasAccess) {
        this.hasAccess = hasAccess;
    }

    public Boolean getSubjectToPaywall() {
        return subjectToPaywall;
    }

    public void setSubjectToPaywall(Boolean subjectToPaywall) {
        this.subjectToPaywall = subjectToPaywall;
    }

    public Date getDateCreated() {
        return dateCreated;
    }

    public void setDateCreated(Date dateCreated) {
        this.dateCreated = dateCreated;
    }

    public Date getDateExpires() {
        return dateExpires;
    }

    public void setDateExpires(Date dateExpires) {
        this.dateExpires = dateExpires;
    }

    @Override
    public boolean equals(Object o) {
        // Starts false, so null and objects of any other class, subclasses included, compare
        // unequal.
        boolean isEqual = false;
        if (o != null) {
            if (o == this) {
                isEqual = true;
            } else if (o instanceof EcCourseAccess && o.getClass() == getClass()) {
                final EcCourseAccess that = (EcCourseAccess) o;
                // Compares every column including the key.
                isEqual = new EqualsBuilder()
                    .append(this.courseAccessId, that.courseAccessId)
                    .append(this.accountId, that.accountId)
                    .append(this.courseId, that.courseId)
                    .append(this.hasAccess, that.hasAccess)
                    .append(this.subjectToPaywall, that.subjectToPaywall)
                    .append(this.dateCreated, that.dateCreated)
                    .append(this.dateExpires, that.dateExpires)
                    .isEquals();
            }
        }
        return isEqual;
    }

    /**
     * A changed field can give a different hash, so an instance should not be modified while it
     * sits in a hash set or serves as a map key.
     */
    @Override
    public int hashCode() {
        // Uses the same fields as equals, so equal objects hash alike.
        return new HashCodeBuilder()
            .append(this.courseAccessId)
            .append(this.accountId)
            .append(this.courseId)
            .append(this.hasAccess)
            .append(this.subjectToPaywall)
            .append(this.dateCreated)
            .append(this.dateExpires)
            .toHashCode();
    }

}
