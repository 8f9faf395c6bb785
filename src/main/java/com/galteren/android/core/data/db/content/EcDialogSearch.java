/*
 * Records one cached dialog search: a text key built from query parameters, the time the result
 * was fetched and how long it stays valid, with its matches as a lazily loaded to-many relation.
 * Once EcDialogSearchDao attaches the entity through __setDaoSession, getDialogSearchDialogMatches
 * loads the matches from the session, and delete, update and refresh forward to the DAO. Before
 * that, or after Java deserialization drops the transient session fields, each of these throws
 * DaoException. createDialogSearchKey builds the key under which a search is stored, and isStale
 * compares the stored timestamps with the clock.
 */
package com.galteren.android.core.data.db.content;

import com.galteren.android.core.util.EcConstants.QueryParamKey;
import com.galteren.android.core.util.EqualsBuilder;
import com.galteren.android.core.util.HashCodeBuilder;

import de.greenrobot.dao.DaoException;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * Entity mapped to table ec_dialog_search.
 */
public class EcDialogSearch implements Serializable {

	private static final long serialVersionUID = -4337463657341614960L;
	private Long dialogSearchId;
    private String key;
    private Long timeToLiveTimestamp;
    private Long timeFetchTimestamp;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient EcDialogSearchDao myDao;

    /**
     * Null means not yet loaded; the first getter call fills it and resetDialogSearchDialogMatches
     * clears it again.
     */
    private List<EcDialogSearchDialogMatch> dialogSearchDialogMatches;

    public EcDialogSearch() {
    }

    public EcDialogSearch(Long dialogSearchId) {
        this.dialogSearchId = dialogSearchId;
    }

    public EcDialogSearch(Long dialogSearchId, String key, Long timeToLiveTimestamp, Long timeFetchTimestamp) {
        this.dialogSearchId = dialogSearchId;
        this.key = key;
        this.timeToLiveTimestamp = timeToLiveTimestamp;
        this.timeFetchTimestamp = timeFetchTimestamp;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session also clears myDao, so the active methods below then throw DaoException.
        myDao = daoSession != null ? daoSession.getEcDialogSearchDao() : null;
    }

    public Long getDialogSearchId() {
        return dialogSearchId;
    }

    public void setDialogSearchId(Long dialogSearchId) {
        this.dialogSearchId = dialogSearchId;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public Long getTimeToLiveTimestamp() {
        return timeToLiveTimestamp;
    }

    public void setTimeToLiveTimestamp(Long timeToLiveTimestamp) {
        this.timeToLiveTimestamp = timeToLiveTimestamp;
    }

    public Long getTimeFetchTimestamp() {
        return timeFetchTimestamp;
    }

    public void setTimeFetchTimestamp(Long timeFetchTimestamp) {
        this.timeFetchTimestamp = timeFetchTimestamp;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<EcDialogSearchDialogMatch> getDialogSearchDialogMatches() {
        if (dialogSearchDialogMatches == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            EcDialogSearchDialogMatchDao targetDao = daoSession.getEcDialogSearchDialogMatchDao();
            // The query runs outside the lock, so two threads may both query. The synchronized
            // check keeps only the first list assigned, and every caller then returns that one.
            List<EcDialogSearchDialogMatch> dialogSearchDialogMatchesNew = targetDao._queryEcDialogSearch_DialogSearchDialogMatches(dialogSearchId);
            synchronized (this) {
                if(dialogSearchDialogMatches == null) {
                    dialogSearchDialogMatches = dialogSearchDialogMatchesNew;
                }
            }
        }
        return dialogSearchDialogMatches;
    }    

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetDialogSearchDialogMatches() {
        dialogSearchDialogMatches = null;
    }

    /** Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }    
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

    /**
     * Sets the key and both timestamps on the given instance, or on a new one when null. The id
     * and any loaded matches are left as they were.
     */
    public static EcDialogSearch create(EcDialogSearch ecDialogSearch, String key,
            Long timeToLiveTimestamp, Long timeFetchTimestamp) {
        if(ecDialogSearch == null) {
            ecDialogSearch = new EcDialogSearch();
        }
        ecDialogSearch.setKey(key);
        ecDialogSearch.setTimeToLiveTimestamp(timeToLiveTimestamp);
        ecDialogSearch.setTimeFetchTimestamp(timeFetchTimestamp);
        
        return ecDialogSearch;
    }  
    
    public static String createDialogSearchKey(
            Map<QueryParamKey, String> parameters) {
        // Builds the key in a fixed order rather than map iteration order, so equal parameter sets
        // always give the same key. Map keys not tested here are ignored.
        final StringBuffer dialogSearchKey = new StringBuffer();

        // The service value, if present, comes first followed by '?'. Each later parameter appends
        // name=value followed by '&'.
        if (parameters.containsKey(QueryParamKey.SERVICE_API)) {
            dialogSearchKey.append(parameters.get(QueryParamKey.SERVICE_API)
                    + "?");
        }
        if (parameters.containsKey(QueryParamKey.TOPIC_ID)) {
            dialogSearchKey.append(QueryParamKey.TOPIC_ID.getValue() + "="
                    + parameters.get(QueryParamKey.TOPIC_ID) + "&");
        }
        if (parameters.containsKey(QueryParamKey.SORT_BY)) {
            dialogSearchKey.append(QueryParamKey.SORT_BY.getValue() + "="
                    + parameters.get(QueryParamKey.SORT_BY) + "&");
        }
        if (parameters.containsKey(QueryParamKey.DIFFICULTY)) {
            dialogSearchKey.append(QueryParamKey.DIFFICULTY.getValue() + "="
                    + parameters.get(QueryParamKey.DIFFICULTY) + "&");
        }
        if (parameters.containsKey(QueryParamKey.SITE_LANGUAGE)) {
            dialogSearchKey.append(QueryParamKey.SITE_LANGUAGE.getValue()
                    + "=" + parameters.get(QueryParamKey.SITE_LANGUAGE) + "&");
        }
        if (parameters.containsKey(QueryParamKey.PAGE)) {
            dialogSearchKey.append(QueryParamKey.PAGE.getValue() + "="
                    + parameters.get(QueryParamKey.PAGE) + "&");
        }
        if (parameters.containsKey(QueryParamKey.PAGE_SIZE)) {
            dialogSearchKey.append(QueryParamKey.PAGE_SIZE.getValue() + "="
                    + parameters.get(QueryParamKey.PAGE_SIZE) + "&");
        }
        if (parameters.containsKey(QueryParamKey.EXCLUDE_COMPLETED_ACTIVITY)) {
            dialogSearchKey.append(QueryParamKey.EXCLUDE_COMPLETED_ACTIVITY
                    .getValue()
                    + "="
                    + parameters.get(QueryParamKey.EXCLUDE_COMPLETED_ACTIVITY)
                    + "&");
        }

        // remove the trailing separator ('&' or '?')
        dialogSearchKey.deleteCharAt(dialogSearchKey.length() - 1);
        // For example, SERVICE_API = s with only PAGE = 2 gives s?p=2, where p is PAGE.getValue().
        // With only SERVICE_API the '?' is removed, leaving s. With none of the tested keys the
        // buffer is empty and deleteCharAt(-1) above throws StringIndexOutOfBoundsException.
        return dialogSearchKey.toString();
    }

    /**
     * Checks whether the cached result has outlived its time to live.
     * 
     * @return true if it has expired, false otherwise
     */
    public boolean isStale() {
        // Both timestamps are unboxed here, so each must be set. Example: with a fetch time of
        // 10000 and a time to live of 5000, the entry is still fresh at 15000 because 5000 is not
        // greater than 5000, and it is stale from 15001.
        return System.currentTimeMillis() - timeFetchTimestamp > timeToLiveTimestamp;
    }
    
    @Override
    public boolean equals(final Object o) {
        boolean result = false;
        if (o == null) {
            return result;
        }
        if (o == this) {
            result = true;
        } else if (o instanceof EcDialogSearch && o.getClass() == getClass()) {
            final EcDialogSearch that = (EcDialogSearch) o;
            result = new EqualsBuilder()
                    .append(this.dialogSearchId, that.dialogSearchId)
                    .append(this.key, that.key)
                    .append(this.timeToLiveTimestamp, that.timeToLiveTimestamp)
                    .append(this.timeFetchTimestamp, that.timeFetchTimestamp)
                    .isEquals();
        } 
        return result;
    }

    @Override
    public int hashCode() {
        // Hashes the same four fields that equals compares, so equal objects build their hash from
        // equal inputs.
        return new HashCodeBuilder()
                .append(this.dialogSearchId)
                .append(this.key)
                .append(this.timeToLiveTimestamp)
                .append(this.timeFetchTimestamp)
                .toHashCode();
    }
    
}
