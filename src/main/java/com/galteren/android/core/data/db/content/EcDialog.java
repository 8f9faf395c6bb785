/*
 * Holds one dialog record as a greenDAO entity: its scalar columns, a transient session link, and
 * lazily loaded lists of activity matches, lines and featured lines. The static create factory
 * fills or refreshes an entity from a JSON object. If the stored language differs, it first
 * deletes the dialog's existing lines and their word matches. Relation getters,
 * delete/update/refresh and the course queries all go through the attached DaoSession, so they
 * need __setDaoSession to have run first. The nested DifficultyLevel enum groups numeric
 * difficulty values 1 to 7 into named ranges used to filter by level.
 */
package com.galteren.android.core.data.db.content;

import com.galteren.android.core.data.EcException;
import com.galteren.android.core.util.EqualsBuilder;
import com.galteren.android.core.util.HashCodeBuilder;
import com.galteren.android.core.util.JsonUtil;

import de.greenrobot.dao.DaoException;
import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.dao.query.WhereCondition;

import java.io.Serializable;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/** EC_DIALOG entity */
public class EcDialog implements Serializable {

  /**
   * Fixed so that Java serialization of instances stays compatible as long as the serialized
   * fields are unchanged.
   */
  private static final long serialVersionUID = -7225664654878395449L;

  /**
   * Key of the dialog; the relation queries, the course queries and toDialogIdCsv all use it.
   */
  private Long dialogId;
  private String title;
  private String description;
  private Integer difficulty;
  private Integer seriesId;
  private Integer seriesSequence;
  private Integer goalId;
  private String duration;
  /**
   * Both dates come from JsonUtil.optDate in create, which may throw ParseException for the string
   * it reads.
   */
  private Date dateModified;
  private Date dateFirstPublished;
  private Integer viewCountsMonthly;
  private Integer viewCountsTotal;
  private String popularityWeight;
  private String slowSpeakAudioUrl;
  private String dialogUrl;
  private String thumbnailUrl;
  private String featurePictureUrl;
  private String demoPictureUrl;
  private String videoDetailsUrl;
  private String seriesThumbnailUrl;
  private String dialogM4aAudioUrl;
  private String videoUrl;
  private String adaptiveVideoUrl;
  private Boolean isPromotionalDialog;
  private String difficultyLevelDescription;
  /**
   * Used by isStale as a span in milliseconds added to the fetch time, not as a point in time.
   */
  private Long timeToLiveTimestamp;
  /**
   * Milliseconds of the last fetch, compared against System.currentTimeMillis() in isStale.
   */
  private Long timeFetchTimestamp;
  /**
   * Compared case-insensitively in create to decide whether existing lines must be deleted before
   * the new language is stored.
   */
  private String language;

  /**
   * Maps named difficulty levels to the set of numeric difficulty values they cover; ALL covers
   * every value 1 to 7 and the other three split that range without overlap.
   */
  public enum DifficultyLevel {
    ALL         (new int[]{1,2,3,4,5,6,7}),
    BEGINNER    (new int[]{1,2}),
    INTERMEDIATE(new int[]{3,4}),
    ADVANCED    (new int[]{5,6,7});

    private int[] value;

    private DifficultyLevel(final int[] value) {
      this.value = value;
    }

    /**
     * Returns the stored array itself, so every caller of getDiffRange receives the same array
     * instance for a given level.
     */
    private int[] getValue() {
      return value;
    }

    /**
     * Joins the values with commas, e.g. ADVANCED gives "5,6,7"; the initial capacity length*2-1
     * fits single-digit values and their separators exactly.
     */
    public String getRangeCSV() {
      StringBuffer sb = new StringBuffer(value.length*2-1);
      for (int i = 0; i < value.length;++i) {
        sb.append(value[i]);
        if (i < value.length-1) sb.append(",");
      }

      return sb.toString();
    }

    /**
     * Maps a level selector to its value range: 1 to BEGINNER, 2 to INTERMEDIATE, 3 to ADVANCED, 4
     * to ALL; any other number, such as 0 or 5, falls back to BEGINNER's {1,2}.
     */
    public static int[] getDiffRange(final int x) {
      int retVal[] = null;

      switch(x) {
        case 1:
          retVal = BEGINNER.getValue();
          break;
        case 2:
          retVal = INTERMEDIATE.getValue();
          break;
        case 3:
          retVal = ADVANCED.getValue();
          break;
        case 4:
          retVal = ALL.getValue();
          break;
        default:
          retVal = BEGINNER.getValue();
          break;
      }

      return retVal;
    }

    /**
     * Linear search of the level's values, e.g. ADVANCED.isInRange(6) is true and
     * BEGINNER.isInRange(3) is false.
     */
    public boolean isInRange(final int i) {
      boolean isInRange = false;
      for(int v: value) {
        if (v == i) {
          isInRange = true;
          break;
        }
      }

      return isInRange;
    }

    /**
     * Boxes each value into a new list, e.g. INTERMEDIATE gives [3, 4].
     */
    public List<Integer> toCollection() {
      List<Integer> retCollection = new ArrayList<Integer>();

      for(int v: value) {
        retCollection.add(v);
      }

      return retCollection;
    }

    /**
     * Finds the level that contains a single difficulty value, e.g. 4 gives INTERMEDIATE, and a
     * value outside 1 to 7 gives null.
     */
    public static DifficultyLevel getDifficultyEnumFromValue(final int val) {
      DifficultyLevel retValue = null;
      DifficultyLevel diffLevelEnums[] = DifficultyLevel.values();
      // Walks values() backwards, ADVANCED first and ALL last, so a narrower level matches before
      // ALL is reached; for 1 to 7 a narrower level always matches, so ALL is never returned.
      for(int i = diffLevelEnums.length - 1; i >= 0; --i) {
        retValue = diffLevelEnums[i];
        if (retValue.isInRange(val)) {
          break;
        } else {
          retValue = null;
        }
      }

      return retValue;
    }
  }

  /** Used to resolve relations */
  private transient DaoSession daoSession;

  /** Used for active entity operations. */
  private transient EcDialogDao myDao;

  /**
   * Cached relation lists; null means not yet loaded, or cleared by a reset method, and the next
   * getter call reloads them from the session.
   */
  private List<EcDialogActivityMatch> dialogActivityMatches;
  private List<EcLine> lines;
  /**
   * Derived from lines rather than queried directly; getFeaturedLines stores null for an empty
   * result, so the scan runs again on each call until some line has featured words.
   */
  private List<EcLine> featuredLines;

  public EcDialog() {
  }

  /**
   * Builds an entity carrying only its key, with no session attached and every relation unloaded.
   */
  public EcDialog(final Long dialogId) {
    this.dialogId = dialogId;
  }

  /**
   * Fills every column in one call; no session is attached and no relation is loaded, so relation
   * getters throw until __setDaoSession is called.
   */
  public EcDialog(final Long dialogId, final String title, final String description, final Integer difficulty, final Integer seriesId,
      final Integer seriesSequence, final Integer goalId, final String duration, final Date dateModified,
      final Date dateFirstPublished, final Integer viewCountsMonthly, final Integer viewCountsTotal, final String popularityWeight,
      final String slowSpeakAudioUrl, final String dialogUrl, final String thumbnailUrl, final String featurePictureUrl,
      final String demoPictureUrl, final String videoDetailsUrl, final String seriesThumbnailUrl, final String dialogM4aAudioUrl,
      final String videoUrl, final String adaptiveVideoUrl, final Boolean isPromotionalDialog, final String difficultyLevelDescription,
      final Long timeToLiveTimestamp, final Long timeFetchTimestamp, final String language) {
    this.dialogId = dialogId;
    this.title = title;
    this.description = description;
    this.difficulty = difficulty;
    this.seriesId = seriesId;
    this.seriesSequence = seriesSequence;
    this.goalId = goalId;
    this.duration = duration;
    this.dateModified = dateModified;
    this.dateFirstPublished = dateFirstPublished;
    this.viewCountsMonthly = viewCountsMonthly;
    this.viewCountsTotal = viewCountsTotal;
    this.popularityWeight = popularityWeight;
    this.slowSpeakAudioUrl = slowSpeakAudioUrl;
    this.dialogUrl = dialogUrl;
    this.thumbnailUrl = thumbnailUrl;
    this.featurePictureUrl = featurePictureUrl;
    this.demoPictureUrl = demoPictureUrl;
    this.videoDetailsUrl = videoDetailsUrl;
    this.seriesThumbnailUrl = seriesThumbnailUrl;
    this.dialogM4aAudioUrl = dialogM4aAudioUrl;
    this.videoUrl = videoUrl;
    this.adaptiveVideoUrl = adaptiveVideoUrl;
    this.isPromotionalDialog = isPromotionalDialog;
    this.difficultyLevelDescription = difficultyLevelDescription;
    this.timeToLiveTimestamp = timeToLiveTimestamp;
    this.timeFetchTimestamp = timeFetchTimestamp;
    this.language = language;
  }

  /** called by internal mechanisms, do not call yourself. */
  public void __setDaoSession(final DaoSession daoSession) {
    this.daoSession = daoSession;
    // The entity DAO is derived from the session, so passing null detaches both and makes delete,
    // update and refresh throw.
    myDao = daoSession != null ? daoSession.getEcDialogDao() : null;
  }

  public Long getDialogId() {
    return dialogId;
  }

  public void setDialogId(final Long dialogId) {
    this.dialogId = dialogId;
  }

  public String getTitle() {
    return title;
  }

  public void setTitle(final String title) {
    this.title = title;
  }

  public String getDescription() {
    return description;
  }

  public void setDescription(final String description) {
    this.description = description;
  }

  public Integer getDifficulty() {
    return difficulty;
  }

  public void setDifficulty(final Integer difficulty) {
    this.difficulty = difficulty;
  }

  public Integer getSeriesId() {
    return seriesId;
  }

  public void setSeriesId(final Integer seriesId) {
    this.seriesId = seriesId;
  }

  public Integer getSeriesSequence() {
    return seriesSequence;
  }

  public void setSeriesSequence(final Integer seriesSequence) {
    this.seriesSequence = seriesSequence;
  }

  public Integer getGoalId() {
    return goalId;
  }

  public void setGoalId(final Integer goalId) {
    this.goalId = goalId;
  }

  public String getDuration() {
    return duration;
  }

  public void setDuration(final String duration) {
    this.duration = duration;
  }

  public Date getDateModified() {
    return dateModified;
  }

  public void setDateModified(final Date dateModified) {
    this.dateModified = dateModified;
  }

  public Date getDateFirstPublished() {
    return dateFirstPublished;
  }

  public void setDateFirstPublished(final Date dateFirstPublished) {
    this.dateFirstPublished = dateFirstPublished;
  }

  public Integer getViewCountsMonthly() {
    return viewCountsMonthly;
  }

  public void setViewCountsMonthly(final Integer viewCountsMonthly) {
    this.viewCountsMonthly = viewCountsMonthly;
  }

  public Integer getViewCountsTotal() {
    return viewCountsTotal;
  }

  public void setViewCountsTotal(final Integer viewCountsTotal) {
    this.viewCountsTotal = viewCountsTotal;
  }

  public String getPopularityWeight() {
    return popularityWeight;
  }

  public void setPopularityWeight(final String popularityWeight) {
    this.popularityWeight = popularityWeight;
  }

  public String getSlowSpeakAudioUrl() {
    return slowSpeakAudioUrl;
  }

  public void setSlowSpeakAudioUrl(final String slowSpeakAudioUrl) {
    this.slowSpeakAudioUrl = slowSpeakAudioUrl;
  }

  public String getDialogUrl() {
    return dialogUrl;
  }

  public void setDialogUrl(final String dialogUrl) {
    this.dialogUrl = dialogUrl;
  }

  public String getThumbnailUrl() {
    return thumbnailUrl;
  }

  public void setThumbnailUrl(final String thumbnailUrl) {
    this.thumbnailUrl = thumbnailUrl;
  }

  public String getFeaturePictureUrl() {
    return featurePictureUrl;
  }

  public void setFeaturePictureUrl(final String featurePictureUrl) {
    this.featurePictureUrl = featurePictureUrl;
  }

  public String getDemoPictureUrl() {
    return demoPictureUrl;
  }

  public void setDemoPictureUrl(final String demoPictureUrl) {
    this.demoPictureUrl = demoPictureUrl;
  }

  public String getVideoDetailsUrl() {
    return videoDetailsUrl;
  }

  public void setVideoDetailsUrl(final String videoDetailsUrl) {
    this.videoDetailsUrl = videoDetailsUrl;
  }

  public String getSeriesThumbnailUrl() {
    return seriesThumbnailUrl;
  }

  public void setSeriesThumbnailUrl(final String seriesThumbnailUrl) {
    this.seriesThumbnailUrl = seriesThumbnailUrl;
  }

  public String getDialogM4aAudioUrl() {
    return dialogM4aAudioUrl;
  }

  public void setDialogM4aAudioUrl(final String dialogM4aAudioUrl) {
    this.dialogM4aAudioUrl = dialogM4aAudioUrl;
  }

  public String getVideoUrl() {
    return videoUrl;
  }

  public void setVideoUrl(final String videoUrl) {
    this.videoUrl = videoUrl;
  }

  public String getAdaptiveVideoUrl() {
    return adaptiveVideoUrl;
  }

  public void setAdaptiveVideoUrl(final String adaptiveVideoUrl) {
    this.adaptiveVideoUrl = adaptiveVideoUrl;
  }

  public Boolean getIsPromotionalDialog() {
    return isPromotionalDialog;
  }

  public void setIsPromotionalDialog(final Boolean isPromotionalDialog) {
    this.isPromotionalDialog = isPromotionalDialog;
  }

  public String getDifficultyLevelDescription() {
    return difficultyLevelDescription;
  }

  public void setDifficultyLevelDescription(final String difficultyLevelDescription) {
    this.difficultyLevelDescription = difficultyLevelDescription;
  }

  public Long getTimeToLiveTimestamp() {
    return timeToLiveTimestamp;
  }

  public void setTimeToLiveTimestamp(final Long timeToLiveTimestamp) {
    this.timeToLiveTimestamp = timeToLiveTimestamp;
  }

  public Long getTimeFetchTimestamp() {
    return timeFetchTimestamp;
  }

  public void setTimeFetchTimestamp(final Long timeFetchTimestamp) {
    this.timeFetchTimestamp = timeFetchTimestamp;
  }

  public String getLanguage() {
    return language;
  }

  public void setLanguage(final String language) {
    this.language = language;
  }

  /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
  public List<EcDialogActivityMatch> getDialogActivityMatches() {
    // The query runs outside the lock, and the lock only guards the assignment. If two threads
    // load at once, the first result stored wins and the other is discarded.
    if (dialogActivityMatches == null) {
      if (daoSession == null) {
        throw new DaoException("Entity is detached from DAO context");
      }
      EcDialogActivityMatchDao targetDao = daoSession.getEcDialogActivityMatchDao();
      // Loads the match rows whose dialog key equals dialogId; with a null dialogId the result
      // depends on that DAO method.
      List<EcDialogActivityMatch> dialogActivityMatchesNew = targetDao._queryEcDialog_DialogActivityMatches(dialogId);
      synchronized (this) {
        if(dialogActivityMatches == null) {
          dialogActivityMatches = dialogActivityMatchesNew;
        }
      }
    }
    return dialogActivityMatches;
  }

  /** Resets a to-many relationship, making the next get call to query for a fresh result. */
  public synchronized void resetDialogActivityMatches() {
    // Clearing to null makes the next getDialogActivityMatches call query again; edits made
    // directly to the cached list are lost.
    dialogActivityMatches = null;
  }

  /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
  public List<EcLine> getLines() {
    if (lines == null) {
      if (daoSession == null) {
        throw new DaoException("Entity is detached from DAO context");
      }
      EcLineDao targetDao = daoSession.getEcLineDao();
      // Same lazy pattern as the activity matches: query by dialogId, then store under the lock
      // only if no other thread stored first.
      List<EcLine> linesNew = targetDao._queryEcDialog_Lines(dialogId);
      synchronized (this) {
        if(lines == null) {
          lines = linesNew;
        }
      }
    }
    return lines;
  }

  /** Resets a to-many relationship, making the next get call to query for a fresh result. */
  public synchronized void resetLines() {
    // Clears only lines; featuredLines is derived from lines and has its own reset, which create
    // calls alongside this one.
    lines = null;
  }

  /** Convenient call for {@link AbstractDao#delete(Object)} */
  public void delete() {
    // delete, update and refresh all require an attached session, otherwise they throw
    // DaoException before touching the database.
    if (myDao == null) {
      throw new DaoException("Entity is detached from DAO context");
    }
    myDao.delete(this);
  }

  /** Convenient call for {@link AbstractDao#update(Object)} */
  public void update() {
    if (myDao == null) {
      throw new DaoException("Entity is detached from DAO context");
    }
    myDao.update(this);
  }

  /** Convenient call for {@link AbstractDao#refresh(Object)} */
  public void refresh() {
    if (myDao == null) {
      throw new DaoException("Entity is detached from DAO context");
    }
    myDao.refresh(this);
  }

  /**
   * factory to create this object from a json data
   */
  public static EcDialog create(EcDialog ecDialog, final JSONObject dialogJson, final String keyVideoURL, final String language, final long timeToLiveTimestamp, final long timeFetchTimestamp) throws JSONException, ParseException {

    // With no existing entity, a new one is keyed from "dialogID"; org.json's getLong throws
    // JSONException when that key is absent or not numeric. A passed-in entity keeps its own key
    // and ignores the JSON id.
    if (ecDialog == null) {
      ecDialog = new EcDialog();
      ecDialog.setDialogId(dialogJson.getLong("dialogID"));
    }

    // Every scalar column is overwritten from the JSON, with null given as the fallback argument,
    // so values already on a passed-in entity do not survive unless the JSON supplies them.
    ecDialog.setTitle(JsonUtil.optString(dialogJson, "title", null));
    ecDialog.setDescription(JsonUtil.optString(dialogJson, "description", null));
    ecDialog.setDifficulty(JsonUtil.optInt(dialogJson, "difficulty", null));
    ecDialog.setSeriesId(JsonUtil.optInt(dialogJson, "seriesID", null));
    ecDialog.setSeriesSequence(JsonUtil.optInt(dialogJson, "seriesSequence", null));
    ecDialog.setGoalId(JsonUtil.optInt(dialogJson, "goalID", null));
    ecDialog.setDuration(JsonUtil.optString(dialogJson, "duration", null));
    ecDialog.setDateModified(JsonUtil.optDate(dialogJson, "dateModified", null));
    ecDialog.setDateFirstPublished(JsonUtil.optDate(dialogJson, "dateFirstPublished", null));
    ecDialog.setViewCountsMonthly(JsonUtil.optInt(dialogJson, "viewCountsMonthly", null));
    ecDialog.setViewCountsTotal(JsonUtil.optInt(dialogJson, "viewCountsTotal", null));
    ecDialog.setPopularityWeight(JsonUtil.optString(dialogJson, "popularityWeight", null));
    ecDialog.setSlowSpeakAudioUrl(JsonUtil.optString(dialogJson, "slowSpeakAudioURL", null));
    ecDialog.setDialogUrl(JsonUtil.optString(dialogJson, "dialogURL", null));
    ecDialog.setThumbnailUrl(JsonUtil.optString(dialogJson, "thumbnailURL", null));
    ecDialog.setFeaturePictureUrl(JsonUtil.optString(dialogJson, "featurePictureURL", null));
    ecDialog.setDemoPictureUrl(JsonUtil.optString(dialogJson, "demoPictureURL", null));
    ecDialog.setVideoDetailsUrl(JsonUtil.optString(dialogJson, "videoDetailsURL", null));
    ecDialog.setSeriesThumbnailUrl(JsonUtil.optString(dialogJson, "seriesThumbnailURL", null));
    ecDialog.setDialogM4aAudioUrl(JsonUtil.optString(dialogJson, "dialogM4aAudioURL", null));
    // The video URL comes from the caller's argument, not from the JSON object.
    ecDialog.setVideoUrl(keyVideoURL);
    ecDialog.setAdaptiveVideoUrl(JsonUtil.optString(dialogJson, "adaptiveVideoURL", null));
    ecDialog.setIsPromotionalDialog(JsonUtil.optBoolean(dialogJson, "isPromotionalDialog", null));
    ecDialog.setDifficultyLevelDescription(JsonUtil.optString(dialogJson, "difficultyLevelDescription", null));

    // Cleanup runs only when a language was stored before and differs ignoring case, e.g. stored
    // "en" with new "EN" keeps lines, while "es" or a null argument deletes them. A fresh entity
    // has a null language and skips this, so it needs no session here.
    if (ecDialog.getLanguage() != null && !ecDialog.getLanguage().equalsIgnoreCase(language)) { //Language change. Need to remove old entries first complete with related word match
      // Reaching getLines needs an attached session, otherwise DaoException is thrown; child rows
      // are deleted before their line so no word match outlives it.
      if(!ecDialog.getLines().isEmpty()) {
        for(EcLine line : ecDialog.getLines()) {
          for (EcLineWordMatch wordMatch : line.getLineWordMatches()) {
            wordMatch.delete();
          }
          for (EcLineFeaturedWordMatch wordMatch : line.getLineFeaturedWordMatches()) {
            wordMatch.delete();
          }
          line.delete();
        }
        // Both caches are cleared so later reads query again instead of returning the deleted
        // lines; the dialog row itself is not written by this method.
        ecDialog.resetFeaturedLines();
        ecDialog.resetLines();
      }
    }
    // Set after the cleanup check, because that check reads the previously stored language.
    ecDialog.setLanguage(language);
    ecDialog.setTimeToLiveTimestamp(timeToLiveTimestamp);
    ecDialog.setTimeFetchTimestamp(timeFetchTimestamp);

    return ecDialog;
  }

  /** limit the lines with featured word or phrase */
  public List<EcLine> getFeaturedLines() {

    // Builds the featured subset by scanning every line once; calling getLines may trigger its
    // query and throws if detached.
    if (featuredLines == null) {
      List<EcLine> ecFeaturedLinesNew = new ArrayList<EcLine>();

      for (EcLine ecLine : this.getLines()) {
        // A line counts as featured when its featured word match list is non-null and has at least
        // one entry.
        if (ecLine.getLineFeaturedWordMatches() != null && ecLine.getLineFeaturedWordMatches().size() > 0) {
          ecFeaturedLinesNew.add(ecLine);
        }
      }

      // An empty result becomes null, so nothing is cached and the caller still receives an empty
      // list below.
      if(ecFeaturedLinesNew.isEmpty()) {
        ecFeaturedLinesNew = null;
      }

      // Same first-writer-wins assignment as the other relations.
      synchronized (this) {
        if(featuredLines == null) {
          featuredLines = ecFeaturedLinesNew;
        }
      }
    }

    // Never returns null; with no featured lines it returns an immutable empty list.
    return featuredLines == null ? Collections.<EcLine>emptyList() : featuredLines;
  }

  /** Resets a to-many relationship, making the next get call to query for a fresh result. */
  public synchronized void resetFeaturedLines() {
    featuredLines = null;
  }

  /**
   * Get the Featured Lines relevant to a course
   */
  public List<EcLine> getCourseFeaturedLines(final long courseId) {
    // Not cached: each call issues one count query per line through hasCourseLineFeaturedWord and
    // returns a fresh list in line order.
    List<EcLine> courseFeaturedLines = new ArrayList<EcLine>();

    for(EcLine line : this.getLines()) {
      if (hasCourseLineFeaturedWord(courseId,line)) {
        courseFeaturedLines.add(line);
      }
    }
    return courseFeaturedLines;
  }

  private boolean hasCourseLineFeaturedWord(final long courseId, EcLine line) {
    // Uses daoSession directly, so the entity must be attached.
    EcCourseLineFeaturedWordMatchDao ecCourseLineFeaturedWordMatchDao = daoSession.getEcCourseLineFeaturedWordMatchDao();
    QueryBuilder<EcCourseLineFeaturedWordMatch> courseLineFeaturedWordMatchQb = ecCourseLineFeaturedWordMatchDao.queryBuilder();
    courseLineFeaturedWordMatchQb.where(EcCourseLineFeaturedWordMatchDao.Properties.DialogId.eq(line.getDialogId()),
                                        EcCourseLineFeaturedWordMatchDao.Properties.LineId.eq(line.getLineId()),
                                        EcCourseLineFeaturedWordMatchDao.Properties.CourseId.eq(courseId));
    // True when at least one course featured word row matches the line's dialog id, line id and
    // the given course all together.
    return courseLineFeaturedWordMatchQb.buildCount().count() > 0;
  }

  public long getCourseUnitId(final long courseId) throws EcException {
    // Stays -1 when no row matches dialog and course.
    long courseUnitId = -1L;
    EcCourseLineFeaturedWordMatchDao ecCourseLineFeaturedWordMatchDao = daoSession.getEcCourseLineFeaturedWordMatchDao();
    QueryBuilder<EcCourseLineFeaturedWordMatch> courseLineFeaturedWordMatchQb = ecCourseLineFeaturedWordMatchDao.queryBuilder();
    courseLineFeaturedWordMatchQb.where(EcCourseLineFeaturedWordMatchDao.Properties.DialogId.eq(this.getDialogId()), EcCourseLineFeaturedWordMatchDao.Properties.CourseId.eq(courseId));
    // Limit 1 means the loop body runs at most once, so the unit id comes from a single matching
    // row.
    courseLineFeaturedWordMatchQb.limit(1);
    try {
      for (EcCourseLineFeaturedWordMatch match : courseLineFeaturedWordMatchQb.list()) {
        courseUnitId = match.getCourseUnitId();
      }
    } catch (DaoException dException) {
      // A DaoException from the query is rethrown as an EcException with code ASSERT, keeping the
      // cause.
      throw new EcException(EcException.Code.ASSERT, "An error occured while trying to retrieve the courseUnitID", dException);
    }

    return courseUnitId;
  }

  /**
   * Returns the activity of the first match, in loaded order, whose activity reports
   * isDialogWatch, or null if none does; loading the matches needs an attached session.
   */
  public EcActivity getWatchActivity() {
    EcActivity ecActivity;
    for (EcDialogActivityMatch ecDialogActivityMatch : this.getDialogActivityMatches()) {
      if (ecDialogActivityMatch.getEcActivity().isDialogWatch()) {
        ecActivity = ecDialogActivityMatch.getEcActivity();
        return ecActivity;
      }
    }

    ecActivity = null;
    return ecActivity;
  }

  /**
   * Same first-match search as getWatchActivity, using isDialogLearn.
   */
  public EcActivity getLearnActivity() {
    EcActivity ecActivity;
    for (EcDialogActivityMatch ecDialogActivityMatch : this.getDialogActivityMatches()) {
      if (ecDialogActivityMatch.getEcActivity().isDialogLearn()) {
        ecActivity = ecDialogActivityMatch.getEcActivity();
        return ecActivity;
      }
    }

    ecActivity = null;
    return ecActivity;
  }

  /**
   * Same first-match search as getWatchActivity, using isDialogSpeak.
   */
  public EcActivity getSpeakActivity() {
    EcActivity ecActivity;
    for (EcDialogActivityMatch ecDialogActivityMatch : this.getDialogActivityMatches()) {
      if (ecDialogActivityMatch.getEcActivity().isDialogSpeak()) {
        ecActivity = ecDialogActivityMatch.getEcActivity();
        return ecActivity;
      }
    }

    ecActivity = null;
    return ecActivity;
  }

  /** Return true if the dialog has not been fetched recently */
  public boolean isStale() {
    // Stale once elapsed time exceeds the span, e.g. fetched at 1,000,000 ms with a span of 60,000
    // ms, at 1,070,000 ms the 70,000 elapsed exceeds 60,000; at exactly 60,000 elapsed it is not
    // stale yet.
    return (System.currentTimeMillis() - timeFetchTimestamp) > timeToLiveTimestamp;
  }

  /** Return false if this dialog lacks lines or activities */
  public boolean isComplete() {
    // Loads lines first and checks activity matches only if lines is non-empty, so it can trigger
    // up to two queries.
    return !getLines().isEmpty() && !getDialogActivityMatches().isEmpty();
  }

  /** Generate a CSV string of dialog ids from a list of Ec Dialogs */
  public static String toDialogIdCsv(final List<EcDialog> ecDialogs) {
    // Appends each id followed by a comma and trims the last one, e.g. ids 4 and 9 give "4,9"; an
    // empty list gives "".
    StringBuffer sb = new StringBuffer();
    for (EcDialog ecDialog : ecDialogs) {
      sb.append(ecDialog.getDialogId()).append(",");
    }
    if (sb.length() > 0) sb.deleteCharAt(sb.length()-1);
    return sb.toString();
  }

  @Override
  public boolean equals(final Object o) {
    boolean equals = false;
    if (o != null) {
      if (o == this) {
        equals = true;
      } else {
        // The class check requires the exact same runtime class, so a subclass instance never
        // equals a plain EcDialog.
        if (o instanceof EcDialog && ((EcDialog)o).getClass() == this.getClass()) {
          EcDialog that = (EcDialog) o;
          // Compares every column except language, plus the cached lines list as it stands; no
          // load is triggered, so the result depends on whether getLines has run on each side.
          equals = new EqualsBuilder()
              .append(this.dialogId, that.dialogId)
              .append(this.title, that.title)
              .append(this.description, that.description)
              .append(this.difficulty, that.difficulty)
              .append(this.seriesId, that.seriesId)
              .append(this.seriesSequence, that.seriesSequence)
              .append(this.goalId, that.goalId)
              .append(this.duration, that.duration)
              .append(this.dateModified, that.dateModified)
              .append(this.dateFirstPublished, that.dateFirstPublished)
              .append(this.viewCountsMonthly, that.viewCountsMonthly)
              .append(this.viewCountsTotal, that.viewCountsTotal)
              .append(this.popularityWeight, that.popularityWeight)
              .append(this.slowSpeakAudioUrl, that.slowSpeakAudioUrl)
              .append(this.dialogUrl, that.dialogUrl)
              .append(this.thumbnailUrl, that.thumbnailUrl)
              .append(this.featurePictureUrl, that.featurePictureUrl)
              .append(this.demoPictureUrl, that.demoPictureUrl)
              .append(this.videoDetailsUrl, that.videoDetailsUrl)
              .append(this.seriesThumbnailUrl, that.seriesThumbnailUrl)
              .append(this.dialogM4aAudioUrl, that.dialogM4aAudioUrl)
              .append(this.videoUrl, that.videoUrl)
              .append(this.adaptiveVideoUrl, that.adaptiveVideoUrl)
              .append(this.isPromotionalDialog, that.isPromotionalDialog)
              .append(this.difficultyLevelDescription, that.difficultyLevelDescription)
              .append(this.timeToLiveTimestamp, that.timeToLiveTimestamp)
              .append(this.timeFetchTimestamp, that.timeFetchTimestamp)
              .append(this.lines, that.lines)
              .isEquals();
        }
      }
    }
    return equals;
  }

  @Override
  public int hashCode() {
    // Hashes the same fields that equals compares, including the cached lines, so equal objects
    // produce equal hashes.
    return new HashCodeBuilder()
        .append(this.dialogId)
        .append(this.title)
        .append(this.description)
        .append(this.difficulty)
        .append(this.seriesId)
        .append(this.seriesSequence)
        .append(this.goalId)
        .append(this.duration)
        .append(this.dateModified)
        .append(this.dateFirstPublished)
        .append(this.viewCountsMonthly)
        .append(this.viewCountsTotal)
        .append(this.popularityWeight)
        .append(this.slowSpeakAudioUrl)
        .append(this.dialogUrl)
        .append(this.thumbnailUrl)
        .append(this.featurePictureUrl)
        .append(this.demoPictureUrl)
        .append(this.videoDetailsUrl)
        .append(this.seriesThumbnailUrl)
        .append(this.dialogM4aAudioUrl)
        .append(this.videoUrl)
        .append(this.adaptiveVideoUrl)
        .append(this.isPromotionalDialog)
        .append(this.difficultyLevelDescription)
        .append(this.timeToLiveTimestamp)
        .append(this.timeFetchTimestamp)
        .append(this.lines)
        .toHashCode();
  }

  /**
   * Returns true if the course has a watch activity that is associated with this ECDialog
   *
   * @param courseId the course to search for a watch activity
   */
  public boolean hasWatchActivityForCourse(final long courseId) {
    // No watch activity means no course can be linked to it, so the query is skipped.
    if (getWatchActivity() == null) return false;
    // Counts rows of the course table, so true needs the course itself to exist and at least one
    // course-unit link for it whose unit includes the watch activity.
    QueryBuilder<EcCourse> builder = daoSession.getEcCourseDao().queryBuilder();
    // Selects all the dialogs with activities and course units that match
    builder.where(new WhereCondition.StringCondition("COURSE_ID="+courseId+" AND (SELECT COUNT(*) FROM EC_COURSE_COURSE_UNIT_MATCH CCUM LEFT JOIN EC_COURSE_UNIT_ACTIVITY_MATCH CUAM ON " +
                                                     "CUAM.COURSE_UNIT_ID=CCUM.COURSE_UNIT_ID WHERE CUAM.ACTIVITY_ID="+getWatchActivity().getActivityId()+
                                                     " AND CCUM.COURSE_ID="+courseId+") > 0"));

    // getWatchActivity is evaluated a second time while building the condition; both calls scan
    // the same cached matches.
    return builder.count() > 0;
  }

  /**
   * Returns true if the course has a learn activity that is associated with this ECDialog
   *
   * @param courseId the course to search for a learn activity
   */
  public boolean hasLearnActivityForCourse(final long courseId) {
    // Same query shape as hasWatchActivityForCourse, using the learn activity's id.
    if (getLearnActivity() == null) return false;
    QueryBuilder<EcCourse> builder = daoSession.getEcCourseDao().queryBuilder();
    // Selects all the dialogs with activities and course units that match
    builder.where(new WhereCondition.StringCondition("COURSE_ID="+courseId+" AND (SELECT COUNT(*) FROM EC_COURSE_COURSE_UNIT_MATCH CCUM LEFT JOIN EC_COURSE_UNIT_ACTIVITY_MATCH CUAM ON " +
                                                     "CUAM.COURSE_UNIT_ID=CCUM.COURSE_UNIT_ID WHERE CUAM.ACTIVITY_ID="+getLearnActivity().getActivityId()+
                                                     " AND CCUM.COURSE_ID="+courseId+") > 0"));

    return builder.count() > 0;
  }

  /**
   * Returns true if the course has a speak activity that is associated with this ECDialog
   *
   * @param courseId the course to search for a speak activity
   */
  public boolean hasSpeakActivityForCourse(final long courseId) {
    // Same query shape as hasWatchActivityForCourse, using the speak activity's id.
    if (getSpeakActivity() == null) return false;
    QueryBuilder<EcCourse> builder = daoSession.getEcCourseDao().queryBuilder();
    // Selects all the dialogs with activities and course units that match
    builder.where(new WhereCondition.StringCondition("COURSE_ID="+courseId+" AND (SELECT COUNT(*) FROM EC_COURSE_COURSE_UNIT_MATCH CCUM LEFT JOIN EC_COURSE_UNIT_ACTIVITY_MATCH CUAM ON " +
                                                     "CUAM.COURSE_UNIT_ID=CCUM.COURSE_UNIT_ID WHERE CUAM.ACTIVITY_ID="+getSpeakActivity().getActivityId()+
                                                     " AND CCUM.COURSE_ID="+courseId+") > 0"));

    return builder.count() > 0;
  }

  /**
   * This method will retrieve all the words/phrases that are featured in a line
   *
   * @param lineId The line to get the words/phrases for
   * @param courseId course context
   * @return returns a list of EcWords
   */
  public List<EcWord> getLineFeaturedWords(final long lineId, final long courseId) {

    // Get a list of EC Featured words from the requested line ID
    List<EcWord> ecWords = new ArrayList<EcWord>();
    List<EcLine> ecLines = null;
    // A courseId of -1 means no course context and skips the per-line course queries.
    if (courseId != -1) {
      ecLines = this.getCourseFeaturedLines(courseId);
    }

    // Falls back to the general featured lines when there is no course or the course has none, so
    // the search below always has a list to scan.
    if (courseId ==-1 || ecLines == null || ecLines.isEmpty()) {
      ecLines = this.getFeaturedLines();
    }

    // Only the first line with a matching id is used, thanks to the breaks below; if no line
    // matches, the returned list stays empty.
    for (EcLine ecLine : ecLines) {
      if (ecLine.getLineId() == lineId) {
        // Course-specific words when the line has any for this course, else the line's general
        // featured words, as in the fallback above.
        if (courseId ==-1 || ecLine.getCourseLineFeaturedWords(courseId).isEmpty()) {
          for (EcLineFeaturedWordMatch match : ecLine.getLineFeaturedWordMatches()) {
            ecWords.add(match.getEcWord());
          }
          break;
        } else {
          for (EcCourseLineFeaturedWordMatch word : ecLine.getCourseLineFeaturedWords(courseId)) {
            ecWords.add(word.getEcWord());
          }
          break;
        }
      }
    }
    return ecWords;
  }
}
