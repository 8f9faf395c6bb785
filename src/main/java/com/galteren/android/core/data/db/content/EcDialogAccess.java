/*
 * Plain holder for one row of the EC_DIALOG_ACCESS table, linking an account id to a dialog id
 * with two flags and two timestamps. EcDialogAccessDao fills it from cursors and reads it back
 * through the getters when binding inserts and updates. Every field is a boxed type, so each may
 * be null, and a null field is written to the database as SQL NULL.
 */
package com.galteren.android.core.data.db.content;

import java.io.Serializable;

/**
 * Entity mapped to table ec_dialog_access.
 */
public class EcDialogAccess implements Serializable {

    /**
     * Primary key; it stays null before the first insert, after which the DAO copies the generated
     * row id into it.
     */
    private Long dialogAccessId;
    private Long accountId;
    private Long dialogId;
    /**
     * Stored as 1 or 0 and read back as true for any nonzero value.
     */
    private Boolean hasAccess;
    private Boolean subjectToPaywall;
    /**
     * Both dates are stored as milliseconds since the epoch via Date.getTime().
     */
    private java.util.Date dateCreated;
    private java.util.Date dateExpires;

    public EcDialogAccess() {
    }

    public EcDialogAccess(Long dialogAccessId) {
        this.dialogAccessId = dialogAccessId;
    }

    public EcDialogAccess(Long dialogAccessId, Long accountId, Long dialogId, Boolean hasAccess, Boolean subjectToPaywall, java.util.Date dateCreated, java.util.Date dateExpires) {
        this.dialogAccessId = dialogAccessId;
        this.accountId = accountId;
        this.dialogId = dialogId;
        this.hasAccess = hasAccess;
        this.subjectToPaywall = subjectToPaywall;
        this.dateCreated = dateCreated;
        this.dateExpires = dateExpires;
    }

    public Long getDialogAccessId() {
        return dialogAccessId;
    }

    public void setDialogAccessId(Long dialogAccessId) {
        this.dialogAccessId = dialogAccessId;
    }

    public Long getAccountId() {
        return accountId;
    }

    public void setAccountId(Long accountId) {
        this.accountId = accountId;
    }

    public Long getDialogId() {
        return dialogId;
    }

    public void setDialogId(Long dialogId) {
        this.dialogId = dialogId;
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

    public java.util.Date getDateCreated() {
        return dateCreated;
    }

    public void setDateCreated(java.util.Date dateCreated) {
        this.dateCreated = dateCreated;
    }

    public java.util.Date getDateExpires() {
        return dateExpires;
    }

    public void setDateExpires(java.util.Date dateExpires) {
        this.dateExpires = dateExpires;
    }

}
