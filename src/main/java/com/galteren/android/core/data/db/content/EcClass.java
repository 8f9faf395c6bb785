package com.galteren.android.core.data.db.content;

import com.galteren.android.core.util.EqualsBuilder;
import com.galteren.android.core.util.HashCodeBuilder;

import de.greenrobot.dao.DaoException;

import java.io.Serializable;
import java.util.List;

/**
 * Entity mapped to table EC_CLASS.
 */
public class EcClass implements Serializable {

    /**
     * Only id, name and the loaded match lists are serialized; the session and DAO are transient,
     * so a deserialized instance is detached until __setDaoSession is called.
     */
    private static final long serialVersionUID = 7119172203916396933L;
	private Long classId;
    private String name;
    private List<EcClassDialogMatch> classDialogMatches;
    private List<EcClassCourseMatch> classCourseMatches;
    private transient DaoSession daoSession;
    private transient EcClassDao myDao;

    public EcClass() {
    }

    public EcClass(Long classId) {
        this.classId = classId;
    }

    public EcClass(Long classId, String name) {
        this.classId = classId;
        this.name = name;
    }

	/** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // Passing null detaches the entity, after which delete, update and refresh throw.
        myDao = daoSession != null ? daoSession.getEcClassDao() : null;
    }

    public Long getClassId() {
        return classId;
    }

    public void setClassId(Long classId) {
        this.classId = classId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<EcClassDialogMatch> getClassDialogMatches() {
        // The query runs outside the lock, so two threads may both query, but only the first
        // result is kept and every caller sees the same list.
        if (classDialogMatches == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            EcClassDialogMatchDao targetDao = daoSession.getEcClassDialogMatchDao();
            // Uses classId at load time; changing classId later does not reload until
            // resetClassDialogMatches is called.
            List<EcClassDialogMatch> classDialogMatchesNew = targetDao._queryEcClass_ClassDialogMatches(classId);
            synchronized (this) {
                if(classDialogMatches == null) {
                    classDialogMatches = classDialogMatchesNew;
                }
            }
        }
        return classDialogMatches;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetClassDialogMatches() {
        classDialogMatches = null;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<EcClassCourseMatch> getClassCourseMatches() {
        if (classCourseMatches == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            EcClassCourseMatchDao targetDao = daoSession.getEcClassCourseMatchDao();
            List<EcClassCourseMatch> classCourseMatchesNew = targetDao._queryEcClass_ClassCourseMatches(classId);
            synchronized (this) {
                if(classCourseMatches == null) {
                    classCourseMatches = classCourseMatchesNew;
                }
            }
        }
        return classCourseMatches;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetClassCourseMatches() {
        classCourseMatches = null;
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
	 * Returns the given instance unchanged when it is not null, and classId is then ignored; a new
	 * instance gets only the id, with no name and no session.
	 */
	public static EcClass create(EcClass ecClass, long classId) {
		if (ecClass == null) {
			ecClass = new EcClass();
			ecClass.setClassId(classId);
		}
		return ecClass;
	}
	
    @Override
    public boolean equals(Object rhs) {
    	boolean equal = false;
    	
    	if (rhs != null) {
    		if (rhs == this) {
    			equal = true;
    		}
    		else if (rhs instanceof EcClass && rhs.getClass() == this.getClass()) {
    			final EcClass that = (EcClass) rhs;
    				equal = new EqualsBuilder()
    					.append(this.classId, that.classId)
    					.append(this.name, that.name)
    					.isEquals();
    		}
    	}
    	
        return equal;    	
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, classId and name, so equal objects hash alike; changing
        // either field while the object is in a hash set loses it.
        return new HashCodeBuilder()
        		.append(classId)
        		.append(name)
        		.toHashCode();
    }
    
	public EcClassDialogMatch getClassDialogMatcheFor(EcDialog ecDialog) {
		EcClassDialogMatch match = null;
		
		for (EcClassDialogMatch dialogMatch : this.getClassDialogMatches()) {
			// Compares with ==, so it matches by value only if getDialogId returns a primitive;
			// boxed Long ids would compare references. Needs an attached session on first use and
			// a non-null ecDialog.
			if (dialogMatch.getEcDialog().getDialogId() == ecDialog.getDialogId()) {
				match = dialogMatch;
				break;
			}
		}
		
		return match;
	}
	
	public EcClassCourseMatch getClassCourseMatcheFor(EcCourse ecCourse) {
		EcClassCourseMatch match = null;
		
		for (EcClassCourseMatch courseMatch : this.getClassCourseMatches()) {
			// Returns the first match only, or null when none is found; the same == caveat as the
			// dialog lookup applies to course ids.
			if (courseMatch.getCourseId() == ecCourse.getCourseId()) {
				match = courseMatch;
				break;
			}
		}
		
		return match;
	}

}
