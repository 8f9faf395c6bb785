/*
 * Holds one row of the in-app purchase table as plain fields: the purchase key, account and
 * product ids, invoice number, payment method, type, validation status, version name, receipt text
 * and two dates. Unlike the dialog-match and line entities, it keeps no DAO session, so it has no
 * relation getters and no delete, update or refresh methods. EcInAppPurchaseDao reads and writes
 * it through the getters and setters. Equality and hashing compare all eleven fields by value.
 */
package com.galteren.android.core.data.db.content;

import com.galteren.android.core.util.EqualsBuilder;
import com.galteren.android.core.util.HashCodeBuilder;

import java.io.Serializable;
import java.util.Date;

/**
 * A purchase made in the app store, with the result of its validation by the server
 * (EcConstants.ValidationStatus). paymentMethod is stored upper case.
 * Entity mapped to table EC_IN_APP_PURCHASE.
 */
public class EcInAppPurchase implements Serializable {

    /**
     * Kept fixed so that instances serialized by one build can be read by another while the field
     * layout stays compatible; change it when the fields change incompatibly.
     */
    private static final long serialVersionUID = 4340986171445167056L;

    /**
     * The primary key; it is null until the row is inserted, when
     * EcInAppPurchaseDao.updateKeyAfterInsert stores the row id that SQLite assigned.
     */
    private Long inAppPurchaseId;
    private Long accountId;
    private Long productId;
    private String invoiceNumber;
    private String paymentMethod;
    /**
     * Every column uses a boxed type so that a SQL NULL maps to null; the DAO binds nothing for a
     * null field, which leaves that column NULL.
     */
    private Integer type;
    private Integer validationStatus;
    private String versionName;
    private String originalReceipt;
    /**
     * Dates are kept and returned as the same objects, not copies, so changing a Date obtained
     * from a getter changes this entity.
     */
    private Date purchaseDate;
    private Date expirationDate;

    /**
     * Leaves every field null, including the key, so inserting this entity lets SQLite choose the
     * key.
     */
    public EcInAppPurchase() {
    }

    public EcInAppPurchase(Long inAppPurchaseId) {
        this.inAppPurchaseId = inAppPurchaseId;
    }

    /**
     * The arguments follow column order 0 to 10, which is the order EcInAppPurchaseDao.readEntity
     * passes them in.
     */
    public EcInAppPurchase(Long inAppPurchaseId, Long accountId, Long productId, String invoiceNumber, String paymentMethod, Integer type, Integer validationStatus, String versionName, String originalReceipt, Date purchaseDate, Date expirationDate) {
        this.inAppPurchaseId = inAppPurchaseId;
        this.accountId = accountId;
        this.productId = productId;
        this.invoiceNumber = invoiceNumber;
        this.paymentMethod = paymentMethod;
        this.type = type;
        this.validationStatus = validationStatus;
        this.versionName = versionName;
        this.originalReceipt = originalReceipt;
        this.purchaseDate = purchaseDate;
        this.expirationDate = expirationDate;
    }

    public Long getInAppPurchaseId() {
        return inAppPurchaseId;
    }

    public void setInAppPurchaseId(Long inAppPurchaseId) {
        this.inAppPurchaseId = inAppPurchaseId;
    }

    public Long getAccountId() {
        return accountId;
    }

    public void setAccountId(Long accountId) {
        this.accountId = accountId;
    }

    public Long getProductId() {
        return productId;
    }

    public void setProductId(Long productId) {
        this.productId = productId;
    }

    public String getInvoiceNumber() {
        return invoiceNumber;
    }

    public void setInvoiceNumber(String invoiceNumber) {
        this.invoiceNumber = invoiceNumber;
    }

    public String getPaymentMethod() {
        return paymentMethod;
    }

    public void setPaymentMethod(String paymentMethod) {
        this.paymentMethod = paymentMethod;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public Integer getValidationStatus() {
        return validationStatus;
    }

    public void setValidationStatus(Integer validationStatus) {
        this.validationStatus = validationStatus;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getOriginalReceipt() {
        return originalReceipt;
    }

    public void setOriginalReceipt(String originalReceipt) {
        this.originalReceipt = originalReceipt;
    }

    public Date getPurchaseDate() {
        return purchaseDate;
    }

    public void setPurchaseDate(Date purchaseDate) {
        this.purchaseDate = purchaseDate;
    }

    public Date getExpirationDate() {
        return expirationDate;
    }

    public void setExpirationDate(Date expirationDate) {
        this.expirationDate = expirationDate;
    }

    /**
     * The getClass test keeps equality symmetric, because an instance of a subclass never equals a
     * plain EcInAppPurchase. Two unsaved entities with null keys and matching columns compare
     * equal.
     */
    @Override
    public boolean equals(Object o) {
        boolean isEqual = false;
        if (o != null) {
            if (o == this) {
                isEqual = true;
            } else if (o instanceof EcInAppPurchase && o.getClass() == getClass()) {
                final EcInAppPurchase that = (EcInAppPurchase) o;
                // Compares every column including the key.
                isEqual = new EqualsBuilder()
                    .append(this.inAppPurchaseId, that.inAppPurchaseId)
                    .append(this.accountId, that.accountId)
                    .append(this.productId, that.productId)
                    .append(this.invoiceNumber, that.invoiceNumber)
                    .append(this.paymentMethod, that.paymentMethod)
                    .append(this.type, that.type)
                    .append(this.validationStatus, that.validationStatus)
                    .append(this.versionName, that.versionName)
                    .append(this.originalReceipt, that.originalReceipt)
                    .append(this.purchaseDate, that.purchaseDate)
                    .append(this.expirationDate, that.expirationDate)
                    .isEquals();
            }
        }
        return isEqual;
    }

    /**
     * Every setter changes the result, so an entity changed while held in a HashSet, or used as a
     * HashMap key, can no longer be found there.
     */
    @Override
    public int hashCode() {
        // Uses the same fields as equals, so equal objects hash alike.
        return new HashCodeBuilder()
            .append(this.inAppPurchaseId)
            .append(this.accountId)
            .append(this.productId)
            .append(this.invoiceNumber)
            .append(this.paymentMethod)
            .append(this.type)
            .append(this.validationStatus)
            .append(this.versionName)
            .append(this.originalReceipt)
            .append(this.purchaseDate)
            .append(this.expirationDate)
            .toHashCode();
    }

}
