package com.galteren.android.core.data.db.content;

import com.galteren.android.core.util.EcConstants.ContactType;
import com.galteren.android.core.util.EqualsBuilder;
import com.galteren.android.core.util.HashCodeBuilder;

import de.greenrobot.dao.DaoException;
import de.greenrobot.dao.query.QueryBuilder;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * The account of a login, with its role types, partners, classes and courses.
 * Entity mapped to table EC_ACCOUNT.
 */
public class EcAccount implements Serializable {

    /**
     * daoSession and myDao are transient, so a deserialized copy comes back detached. The relation
     * getters, delete, update and refresh then throw until a session is set again. The cached
     * login and match lists are not transient and are part of the serialized state.
     */
    private static final long serialVersionUID = 158526110205319288L;

    private Long accountId;
    private Long loginId;
    private String name;
    private String transliteratedName;
    private String email;
    private String passwordHash;
    private String siteLanguage;
    private String nativeLanguage;
    private String phone;
    private String skypeId;
    private Date datePremiumStart;
    private Date datePremiumEnd;
    private Date dateLastAcceptTermsOfUse;
    private String geolocatorCountry;
    private Long facebookId;
    private String timezone;
    /**
     * These are wrapper types and may be null for a row without a value. Unboxing a null into a
     * boolean throws a NullPointerException.
     */
    private Boolean isTeacher;
    private Boolean isStudent;
    private String avatarUrl;
    private String country;
    private Date dateAdded;
    private Date dateDeactivated;
    private Date dateSubscriptionExpiration;
    private Integer signupChannelId;
    private Integer accountRegistrationTagId;
    private String registerOrigin;
    private Boolean hasStudents;
    private Date lastVisitDate;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient EcAccountDao myDao;

    private EcLogin ecLogin;
    /** The loginId the cached ecLogin was loaded for; null means nothing is resolved yet. */
    private Long ecLogin__resolvedKey;

    private List<EcAccountRoleTypeMatch> accountRoleTypeMatches;
    private List<EcAccountPartnerMatch> accountPartnerMatches;
    private List<EcAccountClassMatch> accountClassMatches;
    private List<EcAccountCourseMatch> accountCourseMatches;

    public EcAccount() {
    }

    /**
     * Only the key is set and every other column is null. No relation can be resolved until a
     * session is set.
     */
    public EcAccount(Long accountId) {
        this.accountId = accountId;
    }

    /**
     * Arguments follow the order of the fields above. Neighbours of the same type, such as
     * datePremiumStart and datePremiumEnd or the two Integer ids, can be swapped without a compile
     * error, so keep call sites in this order.
     */
    public EcAccount(Long accountId, Long loginId, String name, String transliteratedName, String email, String passwordHash, String siteLanguage, String nativeLanguage, String phone, String skypeId, Date datePremiumStart, Date datePremiumEnd, Date dateLastAcceptTermsOfUse, String geolocatorCountry, Long facebookId, String timezone, Boolean isTeacher, Boolean isStudent, String avatarUrl, String country, Date dateAdded, Date dateDeactivated, Date dateSubscriptionExpiration, Integer signupChannelId, Integer accountRegistrationTagId, String registerOrigin, Boolean hasStudents, Date lastVisitDate) {
        this.accountId = accountId;
        this.loginId = loginId;
        this.name = name;
        this.transliteratedName = transliteratedName;
        this.email = email;
        this.passwordHash = passwordHash;
        this.siteLanguage = siteLanguage;
        this.nativeLanguage = nativeLanguage;
        this.phone = phone;
        this.skypeId = skypeId;
        this.datePremiumStart = datePremiumStart;
        this.datePremiumEnd = datePremiumEnd;
        this.dateLastAcceptTermsOfUse = dateLastAcceptTermsOfUse;
        this.geolocatorCountry = geolocatorCountry;
        this.facebookId = facebookId;
        this.timezone = timezone;
        this.isTeacher = isTeacher;
        this.isStudent = isStudent;
        this.avatarUrl = avatarUrl;
        this.country = country;
        this.dateAdded = dateAdded;
        this.dateDeactivated = dateDeactivated;
        this.dateSubscriptionExpiration = dateSubscriptionExpiration;
        this.signupChannelId = signupChannelId;
        this.accountRegistrationTagId = accountRegistrationTagId;
        this.registerOrigin = registerOrigin;
        this.hasStudents = hasStudents;
        this.lastVisitDate = lastVisitDate;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session detaches the entity; relation getters, delete, update and refresh then throw.
        myDao = daoSession != null ? daoSession.getEcAccountDao() : null;
    }

    public Long getAccountId() {
        return accountId;
    }

    public void setAccountId(Long accountId) {
        this.accountId = accountId;
    }

    public Long getLoginId() {
        return loginId;
    }

    public void setLoginId(Long loginId) {
        this.loginId = loginId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTransliteratedName() {
        return transliteratedName;
    }

    public void setTransliteratedName(String transliteratedName) {
        this.transliteratedName = transliteratedName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPasswordHash() {
        return passwordHash;
    }

    public void setPasswordHash(String passwordHash) {
        this.passwordHash = passwordHash;
    }

    public String getSiteLanguage() {
        return siteLanguage;
    }

    public void setSiteLanguage(String siteLanguage) {
        this.siteLanguage = siteLanguage;
    }

    public String getNativeLanguage() {
        return nativeLanguage;
    }

    public void setNativeLanguage(String nativeLanguage) {
        this.nativeLanguage = nativeLanguage;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getSkypeId() {
        return skypeId;
    }

    public void setSkypeId(String skypeId) {
        this.skypeId = skypeId;
    }

    public Date getDatePremiumStart() {
        return datePremiumStart;
    }

    public void setDatePremiumStart(Date datePremiumStart) {
        this.datePremiumStart = datePremiumStart;
    }

    public Date getDatePremiumEnd() {
        return datePremiumEnd;
    }

    public void setDatePremiumEnd(Date datePremiumEnd) {
        this.datePremiumEnd = datePremiumEnd;
    }

    public Date getDateLastAcceptTermsOfUse() {
        return dateLastAcceptTermsOfUse;
    }

    public void setDateLastAcceptTermsOfUse(Date dateLastAcceptTermsOfUse) {
        this.dateLastAcceptTermsOfUse = dateLastAcceptTermsOfUse;
    }

    public String getGeolocatorCountry() {
        return geolocatorCountry;
    }

    public void setGeolocatorCountry(String geolocatorCountry) {
        this.geolocatorCountry = geolocatorCountry;
    }

    public Long getFacebookId() {
        return facebookId;
    }

    public void setFacebookId(Long facebookId) {
        this.facebookId = facebookId;
    }

    public String getTimezone() {
        return timezone;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    public Boolean getIsTeacher() {
        return isTeacher;
    }

    public void setIsTeacher(Boolean isTeacher) {
        this.isTeacher = isTeacher;
    }

    public Boolean getIsStudent() {
        return isStudent;
    }

    public void setIsStudent(Boolean isStudent) {
        this.isStudent = isStudent;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public Date getDateAdded() {
        return dateAdded;
    }

    public void setDateAdded(Date dateAdded) {
        this.dateAdded = dateAdded;
    }

    public Date getDateDeactivated() {
        return dateDeactivated;
    }

    public void setDateDeactivated(Date dateDeactivated) {
        this.dateDeactivated = dateDeactivated;
    }

    public Date getDateSubscriptionExpiration() {
        return dateSubscriptionExpiration;
    }

    public void setDateSubscriptionExpiration(Date dateSubscriptionExpiration) {
        this.dateSubscriptionExpiration = dateSubscriptionExpiration;
    }

    public Integer getSignupChannelId() {
        return signupChannelId;
    }

    public void setSignupChannelId(Integer signupChannelId) {
        this.signupChannelId = signupChannelId;
    }

    public Integer getAccountRegistrationTagId() {
        return accountRegistrationTagId;
    }

    public void setAccountRegistrationTagId(Integer accountRegistrationTagId) {
        this.accountRegistrationTagId = accountRegistrationTagId;
    }

    public String getRegisterOrigin() {
        return registerOrigin;
    }

    public void setRegisterOrigin(String registerOrigin) {
        this.registerOrigin = registerOrigin;
    }

    public Boolean getHasStudents() {
        return hasStudents;
    }

    public void setHasStudents(Boolean hasStudents) {
        this.hasStudents = hasStudents;
    }

    public Date getLastVisitDate() {
        return lastVisitDate;
    }

    public void setLastVisitDate(Date lastVisitDate) {
        this.lastVisitDate = lastVisitDate;
    }

    /** To-one relationship, resolved on first access. */
    public EcLogin getEcLogin() {
        Long __key = this.loginId;
        // Reloads when loginId differs from the key last resolved, so changing loginId invalidates the cache.
        if (ecLogin__resolvedKey == null || !ecLogin__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            EcLoginDao targetDao = daoSession.getEcLoginDao();
            EcLogin ecLoginNew = targetDao.load(__key);
            synchronized (this) {
                ecLogin = ecLoginNew;
                // When loginId is null the resolved key is stored as null, which still counts as
                // unresolved. Each later call then goes back to the session, and throws again if
                // the entity is detached.
                ecLogin__resolvedKey = __key;
            }
        }
        return ecLogin;
    }

    /**
     * Needs no session, so a detached account can be given its login. getEcLogin then returns this
     * value without a load, because the resolved key already matches loginId.
     */
    public void setEcLogin(EcLogin ecLogin) {
        synchronized (this) {
            this.ecLogin = ecLogin;
            // Keeps loginId in step with the related entity; passing null clears both.
            loginId = ecLogin == null ? null : ecLogin.getLoginId();
            ecLogin__resolvedKey = loginId;
        }
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<EcAccountRoleTypeMatch> getAccountRoleTypeMatches() {
        // The cached list stays tied to the accountId it was queried with. Setting a new accountId
        // does not clear it, so call the reset method first. Until then every call returns that
        // same list instance, and whatever a caller adds or removes shows up in later calls.
        if (accountRoleTypeMatches == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            EcAccountRoleTypeMatchDao targetDao = daoSession.getEcAccountRoleTypeMatchDao();
            // The query runs outside the lock, so two threads may both query; only the first result is kept.
            List<EcAccountRoleTypeMatch> accountRoleTypeMatchesNew = targetDao._queryEcAccount_AccountRoleTypeMatches(accountId);
            synchronized (this) {
                if(accountRoleTypeMatches == null) {
                    accountRoleTypeMatches = accountRoleTypeMatchesNew;
                }
            }
        }
        return accountRoleTypeMatches;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetAccountRoleTypeMatches() {
        // Only drops the cached list; the next get call queries again with the current accountId.
        accountRoleTypeMatches = null;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<EcAccountPartnerMatch> getAccountPartnerMatches() {
        if (accountPartnerMatches == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            EcAccountPartnerMatchDao targetDao = daoSession.getEcAccountPartnerMatchDao();
            // The query runs outside the lock, so two threads may both query; only the first result is kept.
            List<EcAccountPartnerMatch> accountPartnerMatchesNew = targetDao._queryEcAccount_AccountPartnerMatches(accountId);
            synchronized (this) {
                if(accountPartnerMatches == null) {
                    accountPartnerMatches = accountPartnerMatchesNew;
                }
            }
        }
        return accountPartnerMatches;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetAccountPartnerMatches() {
        accountPartnerMatches = null;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<EcAccountClassMatch> getAccountClassMatches() {
        if (accountClassMatches == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            EcAccountClassMatchDao targetDao = daoSession.getEcAccountClassMatchDao();
            // The query runs outside the lock, so two threads may both query; only the first result is kept.
            List<EcAccountClassMatch> accountClassMatchesNew = targetDao._queryEcAccount_AccountClassMatches(accountId);
            synchronized (this) {
                if(accountClassMatches == null) {
                    accountClassMatches = accountClassMatchesNew;
                }
            }
        }
        return accountClassMatches;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetAccountClassMatches() {
        accountClassMatches = null;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<EcAccountCourseMatch> getAccountCourseMatches() {
        if (accountCourseMatches == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            EcAccountCourseMatchDao targetDao = daoSession.getEcAccountCourseMatchDao();
            // The query runs outside the lock, so two threads may both query; only the first result is kept.
            List<EcAccountCourseMatch> accountCourseMatchesNew = targetDao._queryEcAccount_AccountCourseMatches(accountId);
            synchronized (this) {
                if(accountCourseMatches == null) {
                    accountCourseMatches = accountCourseMatchesNew;
                }
            }
        }
        return accountCourseMatches;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetAccountCourseMatches() {
        accountCourseMatches = null;
    }

    /** Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        // Requires __setDaoSession to have been called with a non-null session; the constructors
        // alone never set myDao.
        myDao.delete(this);
    }

    /** Convenient call for {@link AbstractDao#update(Object)}. Entity must attached to an entity context. */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

    /** Convenient call for {@link AbstractDao#refresh(Object)}. Entity must attached to an entity context. */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }

    // KEEP METHODS - put your custom methods here

    /**
     * Returns the ids of the account's role types as a comma separated list, in the order of the
     * role type matches. An account without role types gives an empty string.
     */
    public String getRoleTypeIdsCsv() {
        StringBuilder csv = new StringBuilder();
        // Goes through the cached role type matches, so the result reflects the list as of the
        // first access or last reset. It throws if detached with nothing cached yet. With matches
        // for role type ids 3 and 7 the result is "3,7".
        for (EcAccountRoleTypeMatch match : getAccountRoleTypeMatches()) {
            if (csv.length() > 0) {
                csv.append(',');
            }
            csv.append(match.getRoleTypeId());
        }
        return csv.toString();
    }

    /**
     * Returns the account's contact information of the given type, the one stored first when
     * there are several, or null when the account has none of that type.
     */
    public EcAccountContactInformation getContactInformation(ContactType contactType) {
        // Unlike the relation getters, nothing is cached here, so every call runs a query.
        if (daoSession == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        QueryBuilder<EcAccountContactInformation> qb = daoSession.getEcAccountContactInformationDao().queryBuilder();
        // A null contactType throws a NullPointerException here, before any query runs.
        qb.where(EcAccountContactInformationDao.Properties.AccountId.eq(accountId),
                EcAccountContactInformationDao.Properties.ContactType.eq(contactType.getValue()));
        // Sorting by id makes "first" mean the lowest AccountContactInformationId. Without it,
        // limit(1) would keep whichever row the database returned first.
        qb.orderAsc(EcAccountContactInformationDao.Properties.AccountContactInformationId);
        qb.limit(1);
        List<EcAccountContactInformation> contactInformations = qb.list();
        return contactInformations.isEmpty() ? null : contactInformations.get(0);
    }
    // KEEP METHODS END

    @Override
    public boolean equals(Object o) {
        // Relations, caches and the session are left out, so two accounts with the same columns
        // are equal even when one is attached and the other is detached or holds different cached
        // matches.
        boolean isEqual = false;
        if (o != null) {
            if (o == this) {
                isEqual = true;
            } else if (o instanceof EcAccount && o.getClass() == getClass()) {
                final EcAccount that = (EcAccount) o;
                // Compares every column including the key.
                isEqual = new EqualsBuilder()
                    .append(this.accountId, that.accountId)
                    .append(this.loginId, that.loginId)
                    .append(this.name, that.name)
                    .append(this.transliteratedName, that.transliteratedName)
                    .append(this.email, that.email)
                    .append(this.passwordHash, that.passwordHash)
                    .append(this.siteLanguage, that.siteLanguage)
                    .append(this.nativeLanguage, that.nativeLanguage)
                    .append(this.phone, that.phone)
                    .append(this.skypeId, that.skypeId)
                    .append(this.datePremiumStart, that.datePremiumStart)
                    .append(this.datePremiumEnd, that.datePremiumEnd)
                    .append(this.dateLastAcceptTermsOfUse, that.dateLastAcceptTermsOfUse)
                    .append(this.geolocatorCountry, that.geolocatorCountry)
                    .append(this.facebookId, that.facebookId)
                    .append(this.timezone, that.timezone)
                    .append(this.isTeacher, that.isTeacher)
                    .append(this.isStudent, that.isStudent)
                    .append(this.avatarUrl, that.avatarUrl)
                    .append(this.country, that.country)
                    .append(this.dateAdded, that.dateAdded)
                    .append(this.dateDeactivated, that.dateDeactivated)
                    .append(this.dateSubscriptionExpiration, that.dateSubscriptionExpiration)
                    .append(this.signupChannelId, that.signupChannelId)
                    .append(this.accountRegistrationTagId, that.accountRegistrationTagId)
                    .append(this.registerOrigin, that.registerOrigin)
                    .append(this.hasStudents, that.hasStudents)
                    .append(this.lastVisitDate, that.lastVisitDate)
                    .isEquals();
            }
        }
        return isEqual;
    }

    /**
     * Every column goes into the hash, so calling any setter on an account held in a HashSet or
     * used as a HashMap key changes its hash, and the collection will no longer find it.
     */
    @Override
    public int hashCode() {
        // Uses the same fields as equals, so equal objects hash alike.
        return new HashCodeBuilder()
            .append(this.accountId)
            .append(this.loginId)
            .append(this.name)
            .append(this.transliteratedName)
            .append(this.email)
            .append(this.passwordHash)
            .append(this.siteLanguage)
            .append(this.nativeLanguage)
            .append(this.phone)
            .append(this.skypeId)
            .append(this.datePremiumStart)
            .append(this.datePremiumEnd)
            .append(this.dateLastAcceptTermsOfUse)
            .append(this.geolocatorCountry)
            .append(this.facebookId)
            .append(this.timezone)
            .append(this.isTeacher)
            .append(this.isStudent)
            .append(this.avatarUrl)
            .append(this.country)
            .append(this.dateAdded)
            .append(this.dateDeactivated)
            .append(this.dateSubscriptionExpiration)
            .append(this.signupChannelId)
            .append(this.accountRegistrationTagId)
            .append(this.registerOrigin)
            .append(this.hasStudents)
            .append(this.lastVisitDate)
            .toHashCode();
    }

}
