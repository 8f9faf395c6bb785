/*
 * Static helpers that answer content queries for courses, quizzes, dialogs, topics and their
 * activities from the local ReflectionDB and ProgressDB stores, fetching from the server only when
 * the local copy is missing or not usable. Most getters follow one pattern: read the store, call
 * Loader or ContentService to fill it, then read the store again, so the network path returns
 * nothing directly and results always come back through the database. Paged dialog lists are
 * cached under string keys built by createServiceKey and stored as ServiceKey rows whose expiry
 * decides whether a reload runs. Both stores are reached through their getInstance singletons, and
 * Loader.priorityQuizzes is shared static state that the class-change path resets.
 */
package com.galteren.android.core.data;

import android.content.Context;
import android.util.TimingLogger;

import com.galteren.android.core.R;
import com.galteren.android.core.account.AccountAccess;
import com.galteren.android.core.data.db.ProgressDB;
import com.galteren.android.core.data.db.ReflectionDB;
import com.galteren.android.core.data.models.AbstractModel;
import com.galteren.android.core.data.models.Actions.LearnAction;
import com.galteren.android.core.data.models.Actions.SpeakAction;
import com.galteren.android.core.data.models.Actions.WatchAction;
import com.galteren.android.core.data.models.InternalModels.VocabQuiz;
import com.galteren.android.core.data.models.Models.Course;
import com.galteren.android.core.data.models.Models.Dialog;
import com.galteren.android.core.data.models.Models.DialogMetaData;
import com.galteren.android.core.data.models.Models.DialogServiceKey;
import com.galteren.android.core.data.models.Models.ECActivity;
import com.galteren.android.core.data.models.Models.ServiceKey;
import com.galteren.android.core.data.models.Models.Topic;
import com.galteren.android.core.data.models.Models.TutorSchedule;
import com.galteren.android.core.data.models.Models.Unit;
import com.galteren.android.core.server.ContentService;
import com.galteren.android.core.util.Config;
import com.galteren.android.core.util.ContextRunnable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.http.auth.AuthenticationException;
import org.json.JSONArray;
import org.json.JSONException;

@Deprecated
public class Content {


    /**
     * The loader's boolean result gates the second read, so a failed load returns the null from
     * the first lookup rather than querying again; complete is passed through unchanged to the
     * loader.
     */
    public static Course getCourse(Context ctx, int courseId, boolean complete) throws AuthenticationException {
        Course c = getCourseOrNull(ctx, courseId);
        if (c == null && Loader.loadCourseFromNetwork(ctx, courseId, complete))
            c = getCourseOrNull(ctx, courseId);
        return c;
    }

    /**
     * Only the first element of the server's array is read, so an empty array makes getJSONObject
     * throw JSONException to the caller; the initial 0 is always overwritten or never returned.
     */
    public static Integer getActiveClass(Context ctx) throws AuthenticationException, JSONException {
        Integer activeClassId = 0;
        JSONArray activeClass = ContentService.getActiveClassForAccount(ctx, AccountAccess.getCurrentAccount(ctx));

        activeClassId = activeClass.getJSONObject(0).getInt("classID");

        return activeClassId;
    }

    /**
     * The network is hit only when the cache holds no courses (null or size 0); a JSONException is
     * printed and swallowed, so the caller may still get an empty or null list back.
     */
    public static List<Course> getOwnedCourses(Context ctx) throws AuthenticationException {
        List<Course> existingCourses = getCachedCourses(ctx);

        if (existingCourses == null || (existingCourses != null && existingCourses.size() <=0))
        {
            try {
                Loader.loadCoursesFromJSON(ctx, ContentService.getCoursesForAccount(ctx, AccountAccess.getCurrentAccount(ctx)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            existingCourses = getCachedCourses(ctx);
        }
        return existingCourses;
    }

    /**
     * Same cache-first rule as the overload above, but the server request is scoped to the given
     * active class.
     */
    public static List<Course> getOwnedCourses(Context ctx, int activeClass) throws AuthenticationException {
        List<Course> existingCourses = getCachedCourses(ctx);

        if (existingCourses == null || (existingCourses != null && existingCourses.size() <=0)){
            try {
                Loader.loadCoursesFromJSON(ctx, ContentService.getCoursesForAccountWithActiveClass(ctx, activeClass));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            existingCourses = getCachedCourses(ctx);
        }
        return existingCourses;
    }

    /**
     * Unlike getOwnedCourses this always reloads from the server. Any non-null cache, even an
     * empty list, first clears the priority quiz queue and the content and progress rows tied to
     * the old class; failures there are only printed so the reload still runs.
     */
    public static List<Course> getOwnedCoursesThenDeleteOldDataWhenClassChanges(Context ctx, int activeClass) throws AuthenticationException {
        List<Course> existingCourses = getCachedCourses(ctx);
        if (existingCourses != null){
            ReflectionDB refDB = ReflectionDB.getInstance(ctx);
            ReflectionDB progressDB= ProgressDB.getInstance(ctx);
            try{
                Loader.priorityQuizzes = new LinkedList<Integer>();
                refDB.deleteContentDataWhenActiveClassChanged();
                progressDB.deleteProgressDataWhenActiveClassChanged();

            }catch(Exception e1){
                e1.printStackTrace();
            }

        }
        try {
            Loader.loadCoursesFromJSON(ctx, ContentService.getCoursesForAccountWithActiveClass(ctx, activeClass));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        existingCourses = getCachedCourses(ctx);
        return existingCourses;
    }


    /**
     * Returns every stored Course in whatever order retrieveAll yields.
     */
    public static List<Course> getCachedCourses(Context ctx) {
        return ReflectionDB.getInstance(ctx).retrieveAll(Course.class);
    }

    public static Course getCourse(Context ctx, int courseId) throws AuthenticationException {
        return getCourse(ctx, courseId, false);
    }

    /**
     * The quiz is built from the stored ECActivity whose id equals quizId; load errors are
     * printed, so the result is null when the second lookup still finds nothing.
     */
    public static VocabQuiz getQuiz(Context ctx, int quizId, int courseId) {

        VocabQuiz quiz = getQuizOrNull(ctx, quizId);
        if (quiz == null) {
            try {
                Loader.loadVocabQuiz(ctx,
                        (ECActivity) ReflectionDB.getInstance(ctx).retrieveById(ECActivity.class, quizId),
                        courseId);
            } catch (AuthenticationException e)
            {e.printStackTrace();}
            catch (JSONException e)
            {e.printStackTrace();}
            quiz = getQuizOrNull(ctx, quizId);
        }
        return quiz;
    }

    public static VocabQuiz getQuizOrNull(Context ctx, int quizId) {
        return (VocabQuiz) ReflectionDB.getInstance(ctx).retrieveById(VocabQuiz.class, quizId);
    }

    public static boolean hasQuiz(Context ctx, int quizId) {
        return getQuizOrNull(ctx, quizId) != null;
    }

    public static boolean hasCourse(Context ctx, int courseId) {
        return getCourseOrNull(ctx, courseId) != null;
    }

    private static Course getCourseOrNull(Context ctx, int courseId) {
        Course c = (Course) ReflectionDB.getInstance(ctx).retrieveById(Course.class, courseId);
        return c;
    }

    private static Dialog getDialogOrNull(Context ctx, int dialogId) {
        Dialog d = (Dialog) ReflectionDB.getInstance(ctx).retrieveById(Dialog.class, dialogId);
        return d;
    }

    public static boolean hasDialog(Context ctx, int dialogId) {
        return getDialogOrNull(ctx, dialogId) != null;
    }

    /**
     * Media is cached only when the load succeeded and the dialog can then be read back; a dialog
     * already in the store is returned without touching the network.
     */
    public static Dialog getDialog(Context ctx, int dialogId) throws AuthenticationException {

        Dialog d = getDialogOrNull(ctx, dialogId);
        if (d == null && Loader.loadSingleDialog(ctx, dialogId)) {
            d = getDialogOrNull(ctx, dialogId);
            if (d != null)
                Loader.cacheMediaForDialog(ctx, dialogId);
        }
        return d;
    }

    /**
     * If the reload fails or is skipped, the dialog read before the check is returned, which may
     * be null or lack some activities. Media caching is skipped whenever Config's next-video flag
     * is on. The TimingLogger splits are written to the log under the TIMING tag.
     */
    public static Dialog getDialogWithActivities(Context ctx, int dialogId) throws AuthenticationException{
        TimingLogger logger = new TimingLogger("TIMING", "Get Dialogs w/ Activities");
        logger.addSplit("Before");

        Dialog d = getDialogOrNull(ctx, dialogId);
        // The reload runs when the dialog is not stored yet or lacks one of its watch, learn
        // or speak activities.
        if (!hasWLSActivities(ctx, dialogId)) {
            //load the dialog
            if (Loader.loadSingleDialog(ctx, dialogId)){
                d = getDialogOrNull(ctx, dialogId);
                if(d != null){
                    if(!Config.getEnableNextVideo(ctx))
                        Loader.cacheMediaForDialog(ctx, dialogId);
                }
            }
        }
        logger.addSplit("After");
        logger.dumpToLog();
        return d;
    }

    /**
     * Any exception from the loader is swallowed, so a failed fetch yields null rather than an
     * error.
     */
    public static DialogMetaData getDialogMetaData(Context ctx, int dialogId) throws AuthenticationException{

        DialogMetaData dmd = (DialogMetaData) ReflectionDB.getInstance(ctx).retrieveById(DialogMetaData.class, dialogId);

        if(dmd == null) {
            try {
                dmd = Loader.loadDialogMetaData(ctx, dialogId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return dmd;

    }

    /**
     * Groups a dialog's child activities (childId equals dialogID, ordered by id) under the keys
     * QUIZ, WATCH, LEARN and SPEAK. The quiz test runs first, so an activity that is both a quiz
     * and a dialog is filed as QUIZ only. When several activities share a mode, the later one in
     * retrieval order replaces the earlier. Throws if the dialog itself is not stored, so callers
     * must handle Exception.
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    private static Map<String, ECActivity> WLSActivities(Context ctx, int dialogID) throws Exception{


        ReflectionDB db = ReflectionDB.getInstance(ctx);

        if(db.retrieveById(Dialog.class, dialogID) == null){
            throw new Exception("Dialog with id " + dialogID + " cannot be found in the database.");
        }
        //WatchLearnSpeak handling
        List<ECActivity> activities = db.retrieveAll(ECActivity.class, new String[]{"childId"}, new String[]{Integer.toString(dialogID)}, "id", false);
        HashMap<String,ECActivity> modes = new HashMap<String,ECActivity>(3);
        for(ECActivity activity: activities){

            if(activity.isQuiz(ctx)){
                modes.put("QUIZ", activity);
            }

            else if(activity.isDialog(ctx)){

                ContextRunnable action = activity.getAction(ctx);

                if(action instanceof WatchAction)
                    modes.put("WATCH", activity);
                else if (action instanceof LearnAction)
                    modes.put("LEARN", activity);
                else if (action instanceof SpeakAction)
                    modes.put("SPEAK", activity);
            }
        }
        return modes;
    }

    /**
     * Returns null when no child activity has a WatchAction; the same holds for the learn, speak
     * and quiz getters below with their own keys.
     */
    public static ECActivity getWatchActivity(Context ctx, int dialogID) throws Exception{
        return WLSActivities(ctx, dialogID).get("WATCH");
    }

    public static ECActivity getLearnActivity(Context ctx, int dialogID) throws Exception{
        return WLSActivities(ctx, dialogID).get("LEARN");
    }

    public static ECActivity getSpeakActivity(Context ctx, int dialogID) throws Exception{

        return WLSActivities(ctx, dialogID).get("SPEAK");
    }

    public static ECActivity getQuizActivity(Context ctx, int dialogID) throws Exception{
        return WLSActivities(ctx, dialogID).get("QUIZ");
    }

    /**
     * Clears both local stores and then logs the account out; the three single-step methods below
     * each perform one of these steps.
     */
    public static void reset(Context context) {
        ReflectionDB.reset(context);
        ProgressDB.reset(context);
        AccountAccess.logout(context, false);
    }

    public static void resetProgressDB(Context context){
        ProgressDB.reset(context);
    }

    public static void resetReflectionDB(Context context){
        ReflectionDB.reset(context);
    }

    public static void resetAccountAccess(Context context){
        AccountAccess.logout(context, false);
    }


    /**
     * Passes the limit straight to Loader, which holds the setting.
     */
    public static void setDialogCacheSize(int numOfDialogs) {
        Loader.setDialogCacheSize(numOfDialogs);
    }



    //checks whether valid service keys for both popular and recent dialogs are in the DB
    public static boolean getDialogsPresentInDB(Context ctx, Integer goalID)
    {
        // Both sort orders are checked for ALL difficulties, page 0 and page size 25; the loop
        // stops at the first key that is missing or expired, so true means both are present and
        // unexpired.
        boolean b = true;
        for(boolean sortFilter : new boolean[] {true, false}){
            if(!isServiceKeyAleadyInDb(ctx, goalID, DifficultyLevel.ALL, 0, 25, sortFilter)){
                b = false;
                break;
            }
        }
        return b;
    }


    /**
     * Sort code 4 matches the isPopular branch of isServiceKeyAleadyInDb, so both methods build
     * the same key for the same arguments.
     */
    public static List<Dialog> getPopularNowDialogs(Context ctx, Integer goalID, DifficultyLevel difficultyLevel, Integer page, Integer pageSize) {
        Integer sortBy = 4;
        return getDialogs(ctx, goalID, sortBy, difficultyLevel, page, pageSize);
    }

    /**
     * Sort code 2 is the non-popular branch, matching isServiceKeyAleadyInDb with isPopular false.
     */
    public static List<Dialog> getMostRecentDialogs(Context ctx, Integer goalID, DifficultyLevel difficultyLevel, Integer page, Integer pageSize) {
        Integer sortBy = 2;
        return getDialogs(ctx, goalID, sortBy, difficultyLevel, page, pageSize);
    }


    /**
     * A missing or expired key triggers Loader.loadDialogsInServiceKey, which receives the old key
     * (possibly null) plus the string key. The key is then read again: null means nothing could be
     * loaded and the method returns null, not an empty list. If the load leaves an expired key in
     * place, its dialogs are still returned.
     */
    private static List<Dialog> getDialogs(Context ctx, Integer goalID, Integer sortBy, DifficultyLevel difficultyLevel, Integer page, Integer pageSize) {
        String sKey = createServiceKey(ctx.getString(R.string.dialog_api), goalID, sortBy, difficultyLevel, null, page, pageSize);
        //check db for serviceKey
        ServiceKey serviceKey = getServiceKeyFromDB(ctx, sKey);
        if (serviceKey == null || serviceKey.hasExpired())
            Loader.loadDialogsInServiceKey(ctx, serviceKey, sKey, goalID, sortBy, difficultyLevel, page, pageSize);

        serviceKey = getServiceKeyFromDB(ctx, sKey);

        List<Dialog> dialogs;
        if (serviceKey == null) {
            dialogs = null;
        } else {
            dialogs = new ArrayList<Dialog>();
            for (AbstractModel model : serviceKey.getDialogs(ctx)) {
                dialogs.add((Dialog) model);
            }
        }
        return dialogs;
    }

    /**
     * Reads only the stored key and never loads, so an unknown sKey gives null and an expired key
     * still returns its dialogs.
     */
    public static List<Dialog> getDialogsToPlayNext(Context ctx, String sKey) {
        ServiceKey serviceKey = getServiceKeyFromDB(ctx, sKey);
        List<Dialog> dialogs;
        if (serviceKey == null) {
            dialogs = null;
        } else {
            dialogs = new ArrayList<Dialog>();
            for (AbstractModel model : serviceKey.getDialogs(ctx)) {
                dialogs.add((Dialog) model);
            }
        }
        return dialogs;
    }

    /**
     * Looks up the row whose key column equals the given string; null when absent.
     */
    private static ServiceKey getServiceKeyFromDB(Context ctx, String key){
        return (ServiceKey) ReflectionDB.getInstance(ctx).retrieve(ServiceKey.class,"key",key);
    }

    /**
     * Expired keys count as absent here, the same rule getDialogs uses to decide on a reload.
     */
    public static boolean isServiceKeyAleadyInDb(Context ctx, Integer goalID, DifficultyLevel difficultyLevel, Integer page, Integer pageSize, boolean isPopular){
        Integer sortBy;

        if(isPopular)
            sortBy = 4;
        else
            sortBy = 2;

        String sKey = createServiceKey(ctx.getString(R.string.dialog_api), goalID, sortBy, difficultyLevel, null, page, pageSize);
        //check db for serviceKey
        ServiceKey serviceKey = getServiceKeyFromDB(ctx, sKey);
        if (serviceKey == null || serviceKey.hasExpired())
            return false;
        return true;
    }

    /**
     * Slashes in the endpoint become underscores and null arguments are appended as the text null.
     * For example endpoint x/y, goal 7, sortBy 4, ALL, no site language, page 0, size 25 gives
     * x_y_goalID_7_sortBy_4_difficultyLevel_[1,2,3,4,5,6,7]_siteLanguage_null_page_0_pageSize_25.
     * A null difficultyLevel throws a NullPointerException.
     */
    public static String createServiceKey(String serviceEndpoint, Integer goalID, Integer sortBy, DifficultyLevel difficultyLevel, String siteLanguage, Integer page, Integer pageSize){
        StringBuffer sb = new StringBuffer();

        sb.append(serviceEndpoint.replace("/", "_"));
        sb.append("_goalID_");
        sb.append(goalID);
        sb.append("_sortBy_");
        sb.append(sortBy);
        sb.append("_difficultyLevel_");
        sb.append("["+difficultyLevel.getRangeCSV()+"]");
        sb.append("_siteLanguage_");
        sb.append(siteLanguage);
        sb.append("_page_");
        sb.append(page);
        sb.append("_pageSize_");
        sb.append(pageSize);
        return sb.toString();
    }

    public static DialogServiceKey getDialogServiceKey(Context ctx, String key){
        DialogServiceKey dsk = (DialogServiceKey) ReflectionDB.getInstance(ctx).retrieve(DialogServiceKey.class, "key", key);
        return dsk;
    }

    /**
     * Takes the id of the last key in retrieveAll's order, or 0 when the table is empty.
     */
    public static int getDialogServiceKeyMaxId(Context ctx){
        List<DialogServiceKey> dsk = ReflectionDB.getInstance(ctx).retrieveAll(DialogServiceKey.class);
        return (dsk.size() == 0) ? 0 : dsk.get(dsk.size() - 1).getId();
    }

    public static Topic getTopic(Context ctx, int goalID){
        Topic t = (Topic)ReflectionDB.getInstance(ctx).retrieveById(Topic.class, goalID);
        return t;
    }

    /**
     * Each topic is inserted as given, with no check for an existing row of the same id.
     */
    public static void insertTopicToDB(Context ctx, List<Topic> topics){
        ReflectionDB reflectionDB = ReflectionDB.getInstance(ctx);
        for(Topic t : topics){
            reflectionDB.insert(t);
        }
    }

    private static List<Dialog> getTopicDialogsFromDB(ReflectionDB reflectionDB, int[] diffArr, boolean isPopular, int goalID, String marker, String markerTitle){
        return reflectionDB.retrieveAllDialogsByDifficulty(Dialog.class, new String[]{"difficulty"}, diffArr, isPopular, false, goalID, marker, markerTitle);
    }

    /**
     * A missing dialog is only logged with a stack trace; the activity query still runs, and the
     * result is true whenever at least one stored activity names this dialog as its child.
     */
    public static boolean hasActivities(Context ctx, int dialogID){

        boolean hasActivity = false;

        ReflectionDB db = ReflectionDB.getInstance(ctx);

        if(db.retrieveById(Dialog.class, dialogID) == null){
            try {
                throw new Exception("Dialog with id " + dialogID + " cannot be found in the database.");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        List<ECActivity> activities = db.retrieveAll(ECActivity.class, new String[]{"childId"}, new String[]{Integer.toString(dialogID)}, "id", false);
        if(activities.size() != 0)
            hasActivity = true;

        return hasActivity;
    }

    /**
     * A single activity may set several flags, and the result is true only when watch, learn and
     * speak are all seen, so a dialog with no stored activities gives false. As in hasActivities,
     * a missing dialog is only logged before the query runs.
     */
    public static boolean hasWLSActivities(Context ctx, int dialogID){

        TimingLogger logger = new TimingLogger("TIMING", "Has WLS Activities");

        ReflectionDB db = ReflectionDB.getInstance(ctx);

        if(db.retrieveById(Dialog.class, dialogID) == null){
            try {
                throw new Exception("Dialog with id " + dialogID + " cannot be found in the database.");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        logger.addSplit("Before retrieve all");

        List<ECActivity> activities = db.retrieveAll(ECActivity.class, new String[]{"childId"}, new String[]{Integer.toString(dialogID)}, "id", false);
        logger.addSplit("After retrieve all");
        logger.addSplit("Before Checking dialog activities");
        boolean hasDialogWatch = false;
        boolean hasDialogLearn = false;
        boolean hasDialogSpeak = false;
        for(ECActivity activity : activities){
            if(activity.isDialogLearn(ctx)){
                if(!hasDialogLearn)
                    hasDialogLearn = true;
            }
            if(activity.isDialogSpeak(ctx)){
                if(!hasDialogSpeak)
                    hasDialogSpeak = true;
            }
            if(activity.isDialogWatch(ctx)){
                if(!hasDialogWatch)
                    hasDialogWatch = true;
            }
        }
        logger.addSplit("After Checking dialog activities");
        logger.dumpToLog();
        return ((hasDialogLearn && hasDialogSpeak) && hasDialogWatch);
    }

    /**
     * Returns d only when it was newly inserted, after linking it to dsk when one is given. For a
     * dialog already stored the result is always null; if the stored copy is stale, d overwrites
     * it by id but keeps the stored status and last-accessed date, so refreshed server data does
     * not reset the user's progress markers.
     */
    public static Dialog checkDialogInDBOrNull(Context ctx, ReflectionDB reflectionDB, Dialog d, DialogServiceKey dsk){
        Dialog tempDialog = (Dialog) reflectionDB.retrieveById(Dialog.class, d.getId());
        if(tempDialog == null){
            reflectionDB.insert(d);
            if(dsk != null)
                reflectionDB.addLink(dsk, dsk.getId(), d.getId());
        } else {
            if(tempDialog.isStale(ctx, tempDialog)){
                //Preserve DB values;
                try {
                    d.setDialogStatus(tempDialog.getDialogStatus());
                    d.setDateLastAccessed(tempDialog.getDateLastAccessed());
                    reflectionDB.update(d, "id");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            d = null;
        }
        return d;
    }



    /**
     * Status 0 selects in-progress dialogs and status 1 in getCompletedDialogs, each sorted with
     * the most recently accessed first.
     */
    public static List<Dialog> getInProgressDialogs(Context context){
        ReflectionDB reflectionDB = ReflectionDB.getInstance(context);
        List<Dialog> dialogs = reflectionDB.retrieveAll(Dialog.class, new String[]{"dialogStatus"}, new String[]{"0"}, "dateLastAccessed DESC", true);
        return dialogs;
    }

    public static List<Dialog> getCompletedDialogs(Context context){
        ReflectionDB reflectionDB = ReflectionDB.getInstance(context);
        List<Dialog> dialogs = reflectionDB.retrieveAll(Dialog.class, new String[]{"dialogStatus"}, new String[]{"1"}, "dateLastAccessed DESC", true);
        return dialogs;
    }

    /**
     * Reports stale when any stored dialog in the difficulty range is stale or when fewer than 25
     * are stored. For example 30 fresh dialogs give false, 10 fresh dialogs give true, and an
     * empty result also gives true.
     */
    public static boolean isDialogsStale(Context ctx, int pageNum, int pageSize, int difficultyLevel, int goalId, boolean isPopular, String marker, String markerTitle){
        boolean isStale = false;
        ReflectionDB reflectionDB = ReflectionDB.getInstance(ctx);
        int[] diffArr = DifficultyLevel.getDiffRange(difficultyLevel);
        List<Dialog> dialogs = getTopicDialogsFromDB(reflectionDB, diffArr, isPopular, goalId, marker, markerTitle);
        if(dialogs.size() != 0){
            for(Dialog d : dialogs){
                if(d.isStale(ctx, d)){
                    isStale = true;
                    break;
                }
            }
        }
        if(dialogs.size() < 25)
            isStale = true;
        return isStale;
    }


    /**
     * Each level holds the difficulty values it covers; ALL spans every value used by the other
     * three.
     */
    public enum DifficultyLevel {
        BEGINNER(new int[]{1,2}),
        INTERMEDIATE(new int[]{3,4}),
        ADVANCED(new int[]{5,6,7}),
        ALL(new int[]{1,2,3,4,5,6,7});
        private int[] value;
        DifficultyLevel(int[] value) {
            this.value = value;
        }
        private int[] getValue() {
            return value;
        }
        public String getRangeCSV(){
            // The capacity is exact for single-digit values: ADVANCED yields 5,6,7, which is 5
            // characters, 3*2-1.
            StringBuffer sb = new StringBuffer(value.length*2-1);
            for(int i=0;i<value.length;i++) {
                sb.append(value[i]);
                if(i<value.length-1) {
                    sb.append(",");
                }
            }
            return sb.toString();
        }
        /**
         * Codes 1 to 4 select BEGINNER, INTERMEDIATE, ADVANCED and ALL; any other number, such as
         * 0 or 5, falls back to BEGINNER. The enum's own array is returned, not a copy, so callers
         * must not modify it.
         */
        public static int[] getDiffRange(int x) {
            switch (x) {
                case 1:
                    return BEGINNER.getValue();
                case 2:
                    return INTERMEDIATE.getValue();
                case 3:
                    return ADVANCED.getValue();
                case 4:
                    return ALL.getValue();
                default:
                    return BEGINNER.getValue();
            }
        }
    }

    public static List<TutorSchedule> getLTTutorScheduleList(Context ctx) throws AuthenticationException, JSONException{
        List<TutorSchedule> list = new ArrayList<TutorSchedule>();

        try {
            String url = "timeslot?sessionType=LT&fromDate=2012-08-10T03:00:00.000Z&enoughSlots=200&isReschedule=false";
            ContentService.getTutorScheduleJSONArray(ctx, url);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Reads the unit from the progress store and reports whether its completion event date has
     * been set; the unit must be stored, since a null lookup result is dereferenced directly.
     */
    public static boolean isCompleteActivityEventSent(Context ctx, int unitId){
        ReflectionDB progDB = ProgressDB.getInstance(ctx);
        Unit unit = (Unit) progDB.retrieveById(Unit.class, unitId);
        return unit.getCompleteActivityEventDate() != null;
    }




}
