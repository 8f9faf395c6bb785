/*
 * Loads learning content into the local SQLite store: courses with their units and activities,
 * vocabulary quizzes, dialogs with lines and words, partner topic lists and service-key dialog
 * searches. Each piece is read as JSON from bundled assets or from ContentService, turned into
 * models by ModelHelper and written through ReflectionDB. Public entry points open the database,
 * begin a transaction and hand the same ReflectionDB and SQLiteDatabase pair down to private
 * overloads, which expect that transaction to be open already. The entry points then mark the
 * transaction successful only when the whole load succeeded, end it and close the handle.
 * loadQuizzes runs a download thread and an import loop that share a SparseArray of temp files and
 * the static priority list. The cacheMediaForDialog methods fetch a stored dialog's video,
 * thumbnail and audio on background threads.
 */
package com.galteren.android.core.data;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.Resources.NotFoundException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.SparseArray;
import android.util.TimingLogger;

import com.galteren.android.core.account.AccountAccess;
import com.galteren.android.core.data.db.ProgressDB;
import com.galteren.android.core.data.db.ReflectionDB;
import com.galteren.android.core.data.models.AbstractModel;
import com.galteren.android.core.data.models.InternalModels.BaseWord;
import com.galteren.android.core.data.models.InternalModels.Line;
import com.galteren.android.core.data.models.InternalModels.LineWord;
import com.galteren.android.core.data.models.InternalModels.QuizExample;
import com.galteren.android.core.data.models.InternalModels.QuizExampleList;
import com.galteren.android.core.data.models.InternalModels.QuizExampleWordOrthogrophy;
import com.galteren.android.core.data.models.InternalModels.QuizWord;
import com.galteren.android.core.data.models.InternalModels.RootQuizWord;
import com.galteren.android.core.data.models.InternalModels.VocabQuiz;
import com.galteren.android.core.data.models.ModelHelper;
import com.galteren.android.core.data.models.Models.Course;
import com.galteren.android.core.data.models.Models.Dialog;
import com.galteren.android.core.data.models.Models.DialogMetaData;
import com.galteren.android.core.data.models.Models.ECActivity;
import com.galteren.android.core.data.models.Models.ServiceKey;
import com.galteren.android.core.data.models.Models.Topic;
import com.galteren.android.core.data.models.Models.Unit;
import com.galteren.android.core.data.models.ParentChildHolder;
import com.galteren.android.core.server.ContentService;
import com.galteren.android.core.util.ECStringUtils;
import com.galteren.android.core.util.GA;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

import org.apache.http.auth.AuthenticationException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static, so the only shared state is the cache size and the priority list below,
 * both visible to all threads that call in.
 */
@Deprecated
public class Loader {
    /**
     * Upper bound handed to removeLeastRecentCachedDialogAssets after a dialog's media is cached;
     * it is changed only through setDialogCacheSize and is read from background threads.
     */
    static int dialogCacheSize = 25;
 
    /**
     * Quiz ids that loadQuizzes should download and import ahead of list order. Both the download
     * thread and the import loop copy this list before walking it, so ids added from elsewhere
     * take effect on their next pick.
     */
    public static LinkedList<Integer> priorityQuizzes = new LinkedList<Integer>();

    /**
     * Returns the next free LineWord id. It asks for a single row ordered by id descending and
     * returns that id plus one, or 1 when the table is empty. For example, a highest id of 41
     * gives 42.
     */
    private static int getWordCounter(ReflectionDB refDB, SQLiteDatabase db)
    {

        // The "1" is the row limit, so only the highest-id row is read.
        List<LineWord> highestWord = refDB.retrieveAll(db, LineWord.class,"id DESC","1");
        if(highestWord != null && highestWord.size() != 0)
            return highestWord.get(0).getId()+1;
        else
            return 1;
    }

    /**
     * Shallow load: each course is stored with deep set to false, so no quizzes or dialogs are
     * fetched. All courses share one transaction on a handle this method opens and closes. Every
     * exception, including authentication ones, is caught here.
     */
    public static boolean loadCoursesFromJSON(Context ctx, JSONArray courses) throws AuthenticationException{
        boolean success = true;
        ReflectionDB refDB = ReflectionDB.getInstance(ctx);
        SQLiteDatabase db = refDB.openDB();
        db.beginTransaction();
        try {
            for (int i = 0; i < courses.length(); i++) {
                loadCourseFromJSON(ctx, courses.getJSONObject(i), false, refDB, db);
            }
            // Any exception while loading a course skips the success mark, which rolls back every
            // course in this batch, and the method returns false.
            db.setTransactionSuccessful();

        } catch (Exception e) {
            success = false;
            e.printStackTrace();
        }
        db.endTransaction();
        db.close();
        return success;
    }

    /**
     * Requires a signed-in account and throws before any database work if there is none. It
     * commits only when the inner load returns true. On failure it sends an error event labelled
     * with the course id; for course 7 with an auth failure the label is "CouseID:7, auth_error".
     * An AuthenticationException is rethrown only after the transaction has ended and the handle
     * is closed.
     */
    public static boolean loadCourseFromNetwork(Context ctx, int courseId, boolean deep) throws AuthenticationException {
        boolean result = false;
        AuthenticationException ae = null;
        if(AccountAccess.getCurrentAccount(ctx) == null)
            throw new AuthenticationException("Account is null!");
        ReflectionDB reflectionDB = ReflectionDB.getInstance(ctx);
        SQLiteDatabase db = reflectionDB.openDB();
        db.beginTransaction();
        try {
            result = loadCourseFromNetwork(ctx, courseId, deep, reflectionDB, db);
        } catch (AuthenticationException e) {
            ae = e;
            e.printStackTrace();
        }
        if(result)
        {
            db.setTransactionSuccessful();
        }
        else
        {
            String label = "CouseID:"+courseId;
            if(ae != null)
                label+=", auth_error";
            
            GA.trackEvent(null, "1:Android.RemoteService.ERROR", "RemoteCourse", label, 1L);
        }
        db.endTransaction();
        db.close();
        if(ae!=null)
            throw ae;
        else
            return result;
    }

    /**
     * Fetches the course JSON from ContentService and stores it with deep set to true. A
     * JSONException becomes a false result. The caller must already hold an open transaction on
     * db.
     */
    static boolean loadCourseFromNetwork(Context ctx, int courseId, boolean deep, ReflectionDB reflectionDB, SQLiteDatabase db) throws AuthenticationException
    {
        boolean result = false;
        try 
        {
            result = loadCourseFromJSON(ctx, ContentService.getCourse(ctx , courseId), true, reflectionDB, db);

        } catch (JSONException jse) {
            jse.printStackTrace();
        }
        return result;
    }

    /**
     * A null course JSON throws. The method inserts the course, then each unit linked to it, then
     * the activities. It returns true once loadActivities finishes, and false if that raises an
     * AuthenticationException; JSON errors propagate to the caller.
     */
    private static boolean loadCourseFromJSON(Context ctx, JSONObject courseJson, boolean deep, ReflectionDB reflectionDB, SQLiteDatabase db) throws JSONException
    {
        boolean success = false;
        if(courseJson ==null)
            throw new JSONException("Course JSON == null!");
        Course course = ModelHelper.buildCourse(courseJson);

        reflectionDB.insert(db, course);

        JSONArray jsonArray = courseJson.getJSONArray("courseUnits");
        int unitCounter = 0 ;

        // The progress store is a separate ReflectionDB. Its reads and updates go through its own
        // calls rather than the db handle, so they are not part of this transaction.
        ReflectionDB progDB = ProgressDB.getInstance(ctx);

        for (unitCounter = 0; unitCounter < jsonArray.length(); unitCounter++) {
            Unit unit = ModelHelper.buildUnit(jsonArray.getJSONObject(unitCounter));
            reflectionDB.insert(db, unit);

            reflectionDB.addLink(db, course, course.getId(), unit.getId());

            Unit unitInProgDB = (Unit) progDB.retrieveById(Unit.class, unit.getId());
            // carry over start and complete dates from old progress db.
            if (unitInProgDB!=null)
            {
                // The freshly built unit carries the saved progress dates, so writing it back to
                // the progress store below keeps them while the rest of the unit's fields are
                // refreshed.
                unit.setCompleteActivityEventDate(unitInProgDB.getCompleteActivityEventDate());
                unit.setStartActivityEventDate(unitInProgDB.getStartActivityEventDate());
    
                // A failed progress update is printed and skipped, so one unit cannot abort the
                // course load.
                try {
                    progDB.updateById(unit);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        try {
            loadActivities(ctx, reflectionDB, db, courseJson.getJSONArray("activities"), course.getId(), deep);
            success = true;
        } catch (AuthenticationException e){
            e.printStackTrace();
            success = false;
        }
        return success;
    }

    /**
     * For each activity it inserts the row, links it to its unit, and stores its featured words.
     * When deep is set it also loads type-17 vocabulary quizzes and the dialogs of dialog
     * activities. A null array does nothing. The caller owns the transaction on db.
     */
    public static void loadActivities(Context context, ReflectionDB reflectionDB, SQLiteDatabase db, JSONArray activityArr, Integer courseId, boolean deep) throws JSONException, AuthenticationException
    {
        TimingLogger logger = new TimingLogger("TIMING", "ACTIVITY LOADER DB");
        logger.addSplit("before loading");
        //if activities isn't null
        if(activityArr!=null)
        {
            // Becomes true after the first dialog loaded successfully in this call. From then on,
            // dialogs already stored are not fetched again.
            boolean firstPass = false;

            // An empty Unit passed to addLink only to name the parent type; the real parent id is
            // the activity's unitID.
            Unit unitExample = new Unit();
            for (int activityCounter = 0; activityCounter < activityArr.length(); activityCounter++)
            {
                JSONObject actJson = activityArr.getJSONObject(activityCounter);
                ECActivity activity = ModelHelper.buildActivity(actJson);
                reflectionDB.insert(db, activity);
                //if there is no unitId, don't bother trying to add the link
                if (!actJson.isNull("unitID"))
                {
                    int unitId = actJson.getInt("unitID");
                    // Negative unit ids are stored without a unit link.
                    if(unitId >= 0)
                        reflectionDB.addLink(db, unitExample, unitId, activity.getId());
                }

                if(!actJson.isNull("words"))
                {
                    JSONArray quizWords = actJson.getJSONArray("words");
                    for (int qC = 0; qC < quizWords.length(); qC++)
                    {
                        JSONObject quizWordJson = quizWords.getJSONObject(qC);
                        // A word entry with a null wordRootID is skipped; the remaining words and
                        // later activities in the array are still inserted and linked.
                        if(quizWordJson.isNull("wordRootID"))//empty set
                            continue;
                        // Each featured word ties the activity to a dialog line and a word root.
                        reflectionDB.insert(db, ModelHelper.buildFeaturedWord(activity.getId(), quizWordJson.getInt("dialogLineID"), quizWordJson.getInt("wordRootID")));
                    }
                }
                
                if(deep)
                {
                    if(activity.isQuiz(context))
                    {
                        // Only type 17 is loaded as a vocabulary quiz; other quiz types get no
                        // extra data. courseId is null when called from loadSingleDialog.
                        if(activity.getTypeId() == 17)//Vocab Quiz
                            loadVocabQuiz(context, reflectionDB, db, activity, courseId);
                    }
                    else if(activity.isDialog(context))//load the dialog!
                    {
                        Dialog d = reflectionDB.retrieve(db, new Dialog(), "id", activity.getChildId());
                        // load it if the dialog isn't stored yet, on the first activity, or if no dialog was loaded so far
                        if(d == null || activityCounter == 0 || !firstPass)
                        {
                            try {
                                loadDialog(context, activity.getChildId(), reflectionDB, db);
                                firstPass = true;
                            } catch(Resources.NotFoundException nfe)
                            {
                                try {
                                    reflectionDB.delete(db, activity, "id");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
            }
            logger.addSplit("after loading");
            logger.dumpToLog();
        }
       
    }

    /**
     * Finds the course owning a quiz. For each unit it takes the first quiz among the unit's
     * activities; if that quiz's id equals quizId, it returns the id of the course mapped to that
     * unit. For example, unit U with first quiz 300 mapped to course 9 gives 9 for quizId 300. A
     * later quiz in the same unit, or a quiz with no match, gives null.
     */
    private static Integer getCourseIdFromUnitsToLoadMap(Context context, HashMap<Unit, Course> unitsToLoad, Integer quizId){
        Integer courseId = null;
        Unit correctUnit = null;
        Set<Unit> units = unitsToLoad.keySet();
        for(Unit u : units){
            ECActivity quizActivity = null;
            for(AbstractModel a : u.getActivities(context)){
                ECActivity eca = (ECActivity)a;
                if(eca != null && eca.isQuiz(context)){
                    quizActivity = eca;
                    break;
                }
            }
            if(quizActivity != null && quizId.equals(quizActivity.getId())){
                correctUnit = u;
                break;
            }
        }
        if(correctUnit != null){
            Course course = unitsToLoad.get(correctUnit);
            if(course != null) {
                courseId = course.getId();
            }
        }
        return courseId;
    }

    /**
     * Locked on the map because the download thread appends to it while the import loop reads its
     * size.
     */
    private static int downloadCount(SparseArray<File> downloads) {
        synchronized(downloads) {
            return downloads.size();
        }
    }

    /**
     * Blocks the calling thread until every listed quiz has been imported. A low-priority thread
     * downloads quizzes into temp files keyed by quiz id, while this thread imports them as they
     * appear. The download thread removes ids from the caller's quizzesToDownload list as it goes,
     * so that list ends empty.
     */
    public static void loadQuizzes(final Context ctx, final List<Integer> quizzesToDownload, final HashMap<Unit, Course> unitsToLoad, Handler handlerForCallback) throws JSONException {
        List<Integer> quizzesToImport = new LinkedList<Integer>();
        for(Integer i : quizzesToDownload){
            quizzesToImport.add(i);
        }
        //create local var that contains string/json of quizzes. we want to fill in as we import
        final SparseArray<File> downloads = new SparseArray<File>();
        //download quizzes
        Thread downloadThread = new Thread(){
            @Override
            public void run(){
                // Picks the first priority id that is still pending, otherwise the head of the
                // list.
                while(!quizzesToDownload.isEmpty()){
                    Integer quizId = null;
                    //try to fetch priorityQuiz is available
                    LinkedList<Integer> tmpPriorityQuizzes = new LinkedList<Integer>(priorityQuizzes);
                    for(Integer i : tmpPriorityQuizzes){
                        if(quizzesToDownload.contains(i)){ //if we still need to download quiz that is a priority explicitly, set quizID to quiz priority
                            quizId = i;
                            break;
                        }
                    }
                    if(quizId == null){ //else if no priorities
                        quizId = quizzesToDownload.get(0);
                    }
                    Thread.yield();
                    String quiz = null;
                    try {
                        // Any download failure is swallowed, leaving quiz null.
                        quiz = ContentService.getVocabQuiz(ctx, quizId, getCourseIdFromUnitsToLoadMap(ctx, unitsToLoad, quizId));
                    } catch (Exception e) { }
                    Thread.yield();
                    //link quiz id to quiz body
                    File tmpFile = null;
                    if(quiz != null) {
                        tmpFile = ECStringUtils.saveTmpFile(ctx, quiz, "activityQuiz"+quizId);
                    }
                    synchronized(downloads) {
                        // A null file is still recorded, so the import loop sees the id, drops it
                        // from its own list and does not wait for it forever.
                        downloads.append(quizId, tmpFile);
                    }
                    // quizId is an Integer, so this call resolves to remove(Object) and removes
                    // the id by value, not by index.
                    quizzesToDownload.remove(quizId);
                }
            }
        };
        downloadThread.setPriority(Thread.MIN_PRIORITY);
        downloadThread.start();
        //import quizzes
        while(!quizzesToImport.isEmpty()){
            // Polls every 150 ms until at least one downloaded entry is waiting.
            while(downloadCount(downloads) == 0){
                try {
                    Thread.yield();
                    Thread.sleep(150);
                } catch (InterruptedException e) {
                }
            }
            Integer quizId = null;
            File jsonFile = null;
            // A priority quiz is taken only if its file is non-null. Otherwise keyAt(0) takes the
            // lowest downloaded id, because SparseArray keeps keys sorted; that includes entries
            // whose file is null.
            synchronized(downloads) {
            LinkedList<Integer> tmpPriorityQuizzes = new LinkedList<Integer>(priorityQuizzes);   
            for(Integer priority : tmpPriorityQuizzes){
                if(downloads.get(priority) != null){
                    quizId = priority;
                    break;
                }
            }
            if(quizId == null){
                quizId = downloads.keyAt(0);
            }
            // Again remove(Object): the id leaves the import list even when its download failed,
            // which is what lets the outer loop end.
            quizzesToImport.remove(quizId);
            jsonFile = downloads.get(quizId);
            }
            if(jsonFile != null){
                String jsonStr = ECStringUtils.getTmpFile(ctx, jsonFile);
                if(jsonStr != null){
                    JSONObject json = null;
                    try {
                        json = new JSONObject(jsonStr);
                        // This overload opens and closes its own database handle for the write.
                        loadVocabQuiz(ctx, json, quizId);
                    } catch(Exception e){
                        e.printStackTrace();
                    }
                    // The callback is sent whenever the JSON parsed, even if storing it failed.
                    // what carries the quiz id and arg1 the word count. If the JSON has no
                    // quizWords array, getJSONArray throws out of loadQuizzes here.
                    if(handlerForCallback != null && json != null){
                        JSONArray quizWords = json.getJSONArray("quizWords");
                        Message msg = new Message();
                        msg.arg1 = quizWords.length();
                        msg.what = quizId;
                        handlerForCallback.sendMessage(msg);
                    }
                }
            }
            synchronized(downloads) {
                // Removing the entry keeps downloadCount equal to the number of downloads still
                // waiting for import.
                downloads.remove(quizId);
            }
        }
    }

    /**
     * Fetches the quiz JSON by activity id and course id. A malformed response throws
     * JSONException from the parse.
     */
    private static void loadVocabQuiz(Context ctx, ReflectionDB reflectionDB, SQLiteDatabase db, ECActivity activity, Integer courseId) throws AuthenticationException, JSONException
    {
        String jsonStr = ContentService.getVocabQuiz(ctx,activity.getId(),courseId);
        JSONObject quiz = new JSONObject(jsonStr);
        loadVocabQuiz(ctx, reflectionDB, db, quiz, activity.getId());
    }

    /**
     * Builds the quiz graph, records a TotalBucketCount of five per quiz word (8 words give "40"),
     * then writes everything on the caller's db.
     */
    private static void loadVocabQuiz(Context ctx, ReflectionDB reflectionDB, SQLiteDatabase db, JSONObject quiz, int activityId) throws JSONException
    {
        if(quiz != null)
        {
            //collect everything to insert all at once
            List<AbstractModel> thingsToInsert = new LinkedList<AbstractModel>();
            List<ParentChildHolder> links = new LinkedList<ParentChildHolder>();
           
            VocabQuiz theQuiz = ModelHelper.buildVocabQuiz(activityId);

            JSONArray quizWords = quiz.getJSONArray("quizWords");

            prepareVocabQuiz(quizWords, theQuiz, thingsToInsert, links);
            //set the total bucket count in this thing
            InternalProgress.setProgress(ctx, theQuiz, "TotalBucketCount", Integer.toString(quizWords.length()*5));

            loadVocabQuiz(ctx, reflectionDB, db, quiz, activityId, thingsToInsert, links);
        }
    }
    
    /**
     * Inserts only models whose id is not stored yet, then adds every link. With Android's nested
     * transactions, if this inner block fails before being marked successful, an enclosing
     * transaction on the same handle rolls back when it ends. Exceptions are printed, not thrown.
     */
    private static void loadVocabQuiz(Context ctx, ReflectionDB reflectionDB, SQLiteDatabase db, JSONObject quiz, int activityId, List<AbstractModel> thingsToInsert, List<ParentChildHolder> links)
    {
        db.beginTransaction();
        try {
            for(AbstractModel am : thingsToInsert)
            {
                insertIfNotExists(reflectionDB, db, am);
            }
            
            for(ParentChildHolder pch : links)
            {
                reflectionDB.addLink(db, pch.parent, pch.parent.getId(), pch.child.getId());
            }
            
            db.setTransactionSuccessful();
        } catch(Exception e){
            e.printStackTrace();
        }
        db.endTransaction();
    }
    
    /**
     * Same preparation as the overload above, but the write goes through a handle opened just for
     * it.
     */
    private static void loadVocabQuiz(Context ctx, JSONObject quiz, int activityId) throws JSONException
    {
        if(quiz != null)
        {
            //collect everything to insert all at once
            List<AbstractModel> thingsToInsert = new LinkedList<AbstractModel>();
            List<ParentChildHolder> links = new LinkedList<ParentChildHolder>();
           
            VocabQuiz theQuiz = ModelHelper.buildVocabQuiz(activityId);

            JSONArray quizWords = quiz.getJSONArray("quizWords");

            prepareVocabQuiz(quizWords, theQuiz, thingsToInsert, links);
            //set the total bucket count in this thing
            InternalProgress.setProgress(ctx, theQuiz, "TotalBucketCount", Integer.toString(quizWords.length()*5));

            loadVocabQuiz(ctx, quiz, activityId, thingsToInsert, links);
        }
    }
    /**
     * Flattens the quiz JSON into insert and link lists in parent-before-child order. The quiz
     * links to each root word; each root links to its distractors; each example list links to its
     * examples. A word without examples gets an empty example list. For 2 words with 3 distractors
     * and 2 examples each, there are 6 links per word, 12 in all.
     */
    private static void prepareVocabQuiz(JSONArray quizWords, VocabQuiz theQuiz, List<AbstractModel> thingsToInsert, List<ParentChildHolder> links) throws JSONException
    {
        thingsToInsert.add(theQuiz);
        for (int quizWordCounter = 0; quizWordCounter < quizWords.length(); quizWordCounter++) {
            JSONObject quizWordJson = quizWords.getJSONObject(quizWordCounter);
            // This JSON Object represents a canonical truth for the
            // Root Word and Root Definition
            JSONObject rootJson = quizWordJson.getJSONObject("word");
            QuizWord quizWord = ModelHelper.buildQuizWord(rootJson);
            // The root word is keyed to the quiz word built from the same JSON, tying the
            // canonical definition to its answer word.
            RootQuizWord rootQuizWord = ModelHelper.buildRootQuizWord(rootJson, quizWord.getId());

            thingsToInsert.add(rootQuizWord);

            thingsToInsert.add(quizWord);
            links.add(new ParentChildHolder(theQuiz, rootQuizWord));

            JSONArray distractors = quizWordJson.getJSONArray("distractors");
            for(int distCounter=0; distCounter < distractors.length(); distCounter++)
            {
                QuizWord distractor = ModelHelper.buildQuizWord(distractors.getJSONObject(distCounter));
                thingsToInsert.add(distractor);
                links.add(new ParentChildHolder(rootQuizWord, distractor));
            }


            JSONArray examples;

            if(quizWordJson.has("examples"))
                examples = quizWordJson.getJSONArray("examples");
            else {
                System.out.println("BADCONTENT: quiz word:"+quizWord.getName()+" in activity:"+theQuiz.getId()+" has 0 examples! :"+quizWordJson);
                examples = new JSONArray(); }

            // The example list is keyed by the root word's id and is not added to the links list.
            QuizExampleList exampleList = ModelHelper.buildQuizExampleList(rootQuizWord.getId());
            thingsToInsert.add(exampleList);
            for(int exCounter = 0; exCounter < examples.length(); exCounter++)
            {
                JSONObject exJson = examples.getJSONObject(exCounter);
                
                QuizExample example = ModelHelper.buildQuizExample(exJson);
                thingsToInsert.add(example);
                links.add(new ParentChildHolder(exampleList, example));
                // Only examples with a non-null "word" get an orthography row tying them to the
                // root word.
                if(!exJson.isNull("word"))
                {
                    QuizExampleWordOrthogrophy ortho = ModelHelper.buildExampleOrthography(rootQuizWord.getId(), example.getId(), exJson.getJSONObject("word"));
                    thingsToInsert.add(ortho);
                }
            }
        }
       
    }
    /**
     * Opens its own handle and a top-level transaction around the same insert-then-link sequence,
     * and closes the handle afterwards.
     */
    private static void loadVocabQuiz(Context ctx, JSONObject quiz, int activityId, List<AbstractModel> thingsToInsert, List<ParentChildHolder> links)
    {
        ReflectionDB reflectionDB = ReflectionDB.getInstance(ctx);
        SQLiteDatabase db = reflectionDB.openDB();
        
        db.beginTransaction();
        try {
            for(AbstractModel am : thingsToInsert)
            {
                insertIfNotExists(reflectionDB, db, am);
            }
            
            for(ParentChildHolder pch : links)
            {
                reflectionDB.addLink(db, pch.parent, pch.parent.getId(), pch.child.getId() );
            }
            
            db.setTransactionSuccessful();
        } catch(Exception e){
            e.printStackTrace();
        }
        db.endTransaction();
       
        db.close();
    }
    
    /**
     * Opens a handle without starting a transaction, so the transaction inside the write step is
     * the outermost one.
     */
    static void loadVocabQuiz(Context ctx, ECActivity activity, int courseId) throws AuthenticationException, JSONException
    {
        ReflectionDB refDB = ReflectionDB.getInstance(ctx);
        SQLiteDatabase db = refDB.openDB();
        
        
        loadVocabQuiz(ctx, refDB, db, activity, courseId);
        
        db.close();

    }
    /**
     * Returns true when the model was inserted, and false when a row with the same id already
     * exists.
     */
    public static final boolean insertIfNotExists(ReflectionDB refDb, SQLiteDatabase db, AbstractModel model)
    {
        if(!alreadyExists(refDb, db, model))
        {
            refDb.insert(db, model);
            return true;
        }
        else
        {
            return false;
        }
    }
    /**
     * Any failure while checking is treated as "not stored", so the caller goes on to insert.
     */
    private static final boolean alreadyExists(ReflectionDB refDb, SQLiteDatabase db, AbstractModel model)
    {
        try {
            return refDb.exists(db, model, "id", model.getId());

        } catch (Exception e) {
            return false;
        }
    }
    /**
     * Returns the same folder for any context, giving asset paths such as "content/dialog12".
     */
    private static String getContentFolderName(Context ctx)
    {
    	return "content";
    }

    /**
     * Ids below 1 return null. The bundled asset is used first and the server only when it is
     * missing. A null result throws NotFoundException. The insert goes through ReflectionDB's own
     * handle, outside any transaction a caller holds.
     */
    static DialogMetaData loadDialogMetaData(Context context, int id) throws JSONException, AuthenticationException, NotFoundException{
        DialogMetaData dmd = null;
        if(id<1)
            return null;
        String dialogString = getStringFromAssets(context, getContentFolderName(context)+"/dialog"+id);
        JSONObject dialogJson = null;
        if(dialogString == null)
        	dialogJson = ContentService.getDialog(context, id, false);
        else dialogJson = new JSONObject(dialogString);
        if(dialogJson ==null)
        {
            throw new NotFoundException();
        }
        dmd = ModelHelper.buildDialogMetaData(dialogJson);
        
        ReflectionDB.getInstance(context).insert(dmd);
        return dmd;
    }
    
    /**
     * Parses the dialog JSON data, creates the Dialog object and fills out the DB.
     * @param context
     * @param id
     * @param reflectionDB
     * @param db
     * @throws JSONException
     * @throws AuthenticationException
     * @throws NotFoundException
     */
    private static void loadDialog(Context context, int id, ReflectionDB reflectionDB, SQLiteDatabase db) throws JSONException, AuthenticationException, NotFoundException
    {
        TimingLogger getDlgDataTimingLogger = new TimingLogger("TIMIMG","Load Dialog");
        getDlgDataTimingLogger.addSplit("Before");
        // Ids below 1 return quietly without a NotFoundException, so loadActivities keeps the
        // activity.
        if(id<1)
            return;
        String dialogString = getStringFromAssets(context, getContentFolderName(context)+"/dialog"+id);

        JSONObject dialogJson = null;
        if(dialogString == null)
        {
        	// This passes true where loadDialogMetaData passes false for the same call.
        	dialogJson = ContentService.getDialog(context, id, true);
        } else dialogJson = new JSONObject(dialogString); 
        if(dialogJson==null)
        {
            GA.trackEvent(null, "1:Android.RemoteService.ERROR", "RemoteDialog", "DialogID:"+id, 1L);
            throw new NotFoundException();
        }

        // The dialog row is inserted every time. Each line is inserted and linked to the dialog
        // only if no line with its id is stored yet.
        Dialog d = ModelHelper.buildDialog(dialogJson);
        reflectionDB.insert(db, d);
        JSONArray lines = dialogJson.getJSONArray("dialogLines");
        for( int lineCounter = 0 ; lineCounter < lines.length(); lineCounter++)
        {
            JSONObject lineJson = lines.getJSONObject(lineCounter);
            Line line = ModelHelper.buildLine(lineJson);

            Line tempLine = reflectionDB.retrieve(db, new Line(), "id", line.getId());
            if (tempLine == null) {
                reflectionDB.insert(db, line);
                reflectionDB.addLink(db, d, d.getId(), line.getId());
            }
            JSONArray words;
            // only add the words if this line was not stored before;
            // fetch them separately when the line JSON has none
            if(tempLine == null){
	            if(lineJson.has("words"))
	    		    words = lineJson.getJSONArray("words");
	    		else {
	    		    System.out.println("BADCONTENT: Line JSON doesn't have words!:"+lineJson);
	    		    words = ContentService.getWords(context, line.getId());
	    		}
	
	            // Recomputed for each line, so new line words continue after rows inserted earlier
	            // in the same transaction. With a highest id of 41 and three words, the new ids
	            // are 42, 43 and 44.
	            int dbWordCounter = getWordCounter(reflectionDB, db);
	            for(int wordCounter = 0 ; wordCounter < words.length(); wordCounter++)
	            {
                    BaseWord baseWord = ModelHelper.buildBaseWord(words.getJSONObject(wordCounter));
                    // Base words may be shared across lines and are stored once; each line still
                    // gets its own LineWord rows.
                    insertIfNotExists(reflectionDB, db, baseWord);
                    reflectionDB.insert(db, ModelHelper.buildLineWord(dbWordCounter + wordCounter, baseWord, line));
	            }
            }
        }

    	getDlgDataTimingLogger.addSplit("After");
        getDlgDataTimingLogger.dumpToLog();
    }

    /**
     * Returns the asset's text, or null when it cannot be opened or read. Callers use null as the
     * signal to fetch from the server. Failures on both open and close are swallowed.
     */
    private static String getStringFromAssets(Context ctx, String filename) {
        InputStream is = null;
        String theFile = null;
        try {
            is = ctx.getAssets().open(filename);
            theFile = ECStringUtils.convertStreamToString(is);
           
        } catch (Exception e) {
        }
        try {
            is.close();
        } catch (Exception e) {
        }
        return theFile;
    }
    
    /**
     * Loads every activity for dialog id with deep set, inside one transaction. The activity list
     * comes from the bundled asset when present, otherwise from the server. A JSONException logs
     * an error event, cancels speed tracking and returns false. The finally block ends the
     * transaction and closes the handle before an AuthenticationException reaches the caller.
     */
    static boolean loadSingleDialog(Context ctx , int id) throws AuthenticationException
    {
        TimingLogger singleDialogLoadTimingLogger = new TimingLogger("TIMING", "Load Single Dialog");

        boolean success = false;
        GA.startSpeedTracking("loadSingleDialog");
        ReflectionDB reflectionDB = ReflectionDB.getInstance(ctx);
        SQLiteDatabase db = reflectionDB.openDB();
        db.beginTransaction();
        singleDialogLoadTimingLogger.addSplit("Before getting dialog activities");

        try {
            String activitiesString = getStringFromAssets(ctx, getContentFolderName(ctx)+"/activities"+id);
            JSONArray activities = null;
            if (activitiesString == null)
                activities = ContentService.getDialogActivities(ctx, id);
            else activities = new JSONArray(activitiesString);
            
            singleDialogLoadTimingLogger.addSplit("Before loading activities");
            // courseId is null here, so any vocabulary quiz found is requested without a course.
            loadActivities(ctx, reflectionDB, db, activities, null, true);
            singleDialogLoadTimingLogger.addSplit("Before loading activities");
            db.setTransactionSuccessful();
            GA.stopSpeedTracking("API", "loadSingleDialog", "DialogID:"+id);
            success = true;
        } 
        catch (JSONException e) {
            e.printStackTrace();
            GA.trackEvent(null, "1:Android.RemoteService.ERROR", "RemoteActivities", "DialogID:"+id, 1L);
            GA.cancelSpeedTracking("loadSingleDialog");
        } finally
        {
            db.endTransaction();

            db.close();

        }
        singleDialogLoadTimingLogger.addSplit("After getting dialog activities");
        singleDialogLoadTimingLogger.dumpToLog();
        return success;
    }

    /**
     * Returns at once; all work runs on a background thread that keeps only the application
     * context. If the dialog is stored but not cached, the video downloads on a further thread
     * while this thread caches the thumbnail and audio, saving the row after each step that
     * reports changes, then prunes cached dialogs down to dialogCacheSize. An already-cached
     * dialog is only touched and saved. A dialog missing from the database is ignored.
     */
    public static void cacheMediaForDialog(Context c, final int dialogId){
        final Context appContext = c.getApplicationContext();
        new Thread(){
            @Override
            public void run(){
                final ReflectionDB db = ReflectionDB.getInstance(appContext);
                final Dialog d = (Dialog)db.retrieveById(Dialog.class, dialogId);
                if(d != null){
                    if(!ModelHelper.isDialogCached(appContext, dialogId)){
                        //start thread to cache large video
                        Thread t = new Thread(new Runnable() {
                            public void run() {
                                ModelHelper.cacheVideo(appContext, d, db);
                            }});
                        t.start();
                        //cache thumbnail itself
                        boolean hasThumbnailUrlUpdates = ModelHelper.cacheThumbnail(appContext, d);
                        if(hasThumbnailUrlUpdates){
                            try{
                                db.update(d, "id");
                            } catch(Exception e){
                                e.printStackTrace();
                            }
                        }
                        boolean hasAudioUpdates = ModelHelper.cacheAudio(appContext, d);
                        if(hasAudioUpdates){
                            try{
                                db.update(d, "id");
                            } catch(Exception e){
                                e.printStackTrace();
                            }
                        }
                        // Pruning runs while the video thread may still be downloading.
                        ModelHelper.removeLeastRecentCachedDialogAssets(appContext, dialogCacheSize);
                    } else { // dialog assets are already cached
                        ModelHelper.touchCachedDialogAsset(appContext, d);
                        try{
                            db.update(d, "id");
                        } catch(Exception e){
                            e.printStackTrace();
                        }
                    }
                }
            }
        }.start();
        
    }
    // counts the latch down twice per dialog: once for the video, once for the remaining assets
    public static void cacheMediaForDialog(Context c, final int dialogId, final CountDownLatch latch){
        // Every path counts the latch down by two: the video thread and this thread once each, or
        // twice on the cached and missing branches. A caller waiting on 3 dialogs would create the
        // latch with a count of 6.
        final Context appContext = c.getApplicationContext();
        new Thread(){
            @Override
            public void run(){
                final ReflectionDB db = ReflectionDB.getInstance(appContext);
                final Dialog d = (Dialog)db.retrieveById(Dialog.class, dialogId);
                if(d != null){
                    if(!ModelHelper.isDialogCached(appContext, dialogId)){
                        //start thread to cache large video
                        Thread t = new Thread(new Runnable() {
                            public void run() {
                                ModelHelper.cacheVideo(appContext, d, db);
                                countDown(latch, 1);
                            }});
                        t.start();
                        //cache thumbnail itself
                        boolean hasThumbnailUrlUpdates = ModelHelper.cacheThumbnail(appContext, d);
                        if(hasThumbnailUrlUpdates){
                            try{
                                db.update(d, "id");
                            } catch(Exception e){
                                e.printStackTrace();
                            }
                        }
                        boolean hasAudioUpdates = ModelHelper.cacheAudio(appContext, d);
                        if(hasAudioUpdates){
                            try{
                                db.update(d, "id");
                            } catch(Exception e){
                                e.printStackTrace();
                            }
                        }
                        ModelHelper.removeLeastRecentCachedDialogAssets(appContext, dialogCacheSize);
                        countDown(latch, 1);
                    } else { // dialog assets are already cached
                        ModelHelper.touchCachedDialogAsset(appContext, d);
                        try{
                            db.update(d, "id");
                        } catch(Exception e){
                            e.printStackTrace();
                        } finally{
                            // In finally, so a failed row update still releases both counts.
                            countDown(latch, 2);
                        }
                    }
                } else { //dialog doesn't exist
                    countDown(latch, 2);
                }
            }
        }.start();
    }
    
    /**
     * Calls countDown callCount times; CountDownLatch ignores calls once its count has reached
     * zero.
     */
    static void countDown(CountDownLatch latch, int callCount){
        for(int i = 0; i < callCount; i++)
            latch.countDown();
    }
     
    /**
     * Affects the next prune on any thread; the field is read without synchronization.
     */
    public static void setDialogCacheSize(int numOfDialogs){
        dialogCacheSize = numOfDialogs;
    }

    /**
     * Same flow as loadCourseFromNetwork, but for a partner's topic list. It requires an account,
     * commits only on a true result, labels failures "PartnerID:" with the id, and rethrows an
     * AuthenticationException after closing. The event reuses the "RemoteCourse" action.
     */
    public static boolean loadTopicPartnerListFromNetwork(Context ctx, int partnerID) throws AuthenticationException {
        boolean result = false;
        AuthenticationException ae = null;
        if(AccountAccess.getCurrentAccount(ctx) == null)
            throw new AuthenticationException("Account is null!");
        ReflectionDB reflectionDB = ReflectionDB.getInstance(ctx);
        SQLiteDatabase db = reflectionDB.openDB();
        db.beginTransaction();
        try {
            result = loadTopicListFromNetwork(ctx, partnerID, reflectionDB, db);
        } catch (AuthenticationException e) {
            ae = e;
            e.printStackTrace();
        }
        if(result)
        {
            db.setTransactionSuccessful();
        }
        else
        {
            String label = "PartnerID:"+partnerID;
            if(ae != null)
                label+=", auth_error";

            GA.trackEvent(null, "1:Android.RemoteService.ERROR", "RemoteCourse", label, 1L);
        }
        db.endTransaction();
        db.close();
        if(ae!=null)
            throw ae;
        else
            return result;
    }

    /**
     * Fetches the topic array for the partner. A JSONException becomes a false result. The caller
     * must hold the outer transaction.
     */
    static boolean loadTopicListFromNetwork(Context ctx, int partnerID, ReflectionDB reflectionDB, SQLiteDatabase db) throws AuthenticationException
    {
        boolean result = false;
        try {
            result = loadTopicListFromJSON(ctx, ContentService.getTopicList(ctx , partnerID), reflectionDB, db);
        } catch (JSONException jse) {
            jse.printStackTrace();
        }
        return result;
    }

    /**
     * Inserts the built-in "all" topic first, then each partner topic, inside a nested
     * transaction. Any failure returns false and leaves the inner transaction unmarked, so the
     * outer one rolls back too.
     */
    private static boolean loadTopicListFromJSON(Context ctx, JSONArray topicJson, ReflectionDB reflectionDB, SQLiteDatabase db) throws JSONException
    {
        boolean success = false;
        db.beginTransaction();
        try {
            Topic topic = ModelHelper.buildTopicAll();
            reflectionDB.insert(db, topic);

            for(int i=0; i<topicJson.length(); i++)
            {
                loadBuildPartnerTopicList(ctx, topicJson.getJSONObject(i), reflectionDB, db);
            }
        
            db.setTransactionSuccessful();
            success = true;
        } catch(Exception e){
            e.printStackTrace();
        }
        db.endTransaction();
        return success;
    }

    /**
     * A null JSON object throws. The returned flag is not used by its caller.
     */
    private static boolean loadBuildPartnerTopicList(Context ctx, JSONObject topicJson, ReflectionDB reflectionDB, SQLiteDatabase db) throws JSONException
    {
        if(topicJson ==null)
            throw new JSONException("TOPIC JSON == null!");
        Topic topic = ModelHelper.buildTopic(topicJson);

        reflectionDB.insert(db, topic);
        
        if(topic != null){
            return true;
        }
        else{
            return false;
        }  
    }
    
    /**
     * Fetches the dialogs for a service key from the server and stores them in the db, linked to that service key.
     */
    public static void loadDialogsInServiceKey(Context ctx, ServiceKey serviceKey, String key, Integer goalID, Integer sortBy, Content.DifficultyLevel difficultyLevel, Integer page, Integer pageSize){
    
        // A missing service key gets a fresh generated id and the given key, but it is stored only
        // if the search returns results. Any failure is printed and swallowed, and a null response
        // leaves the database untouched.
        boolean isServiceKeyNewlyCreated = false;
        JSONArray dialogsJSON = null;
        if(serviceKey == null){
            serviceKey = new ServiceKey();
            serviceKey.generateId(ctx);
            serviceKey.setKey(key);
            isServiceKeyNewlyCreated = true;
        }
        try {
            dialogsJSON = ContentService.searchDialogsForServiceKey(ctx, serviceKey, goalID, sortBy, difficultyLevel, page, pageSize);

            if(dialogsJSON != null) {
                ReflectionDB reflectionDB = ReflectionDB.getInstance(ctx);

                if(isServiceKeyNewlyCreated) {
                    reflectionDB.insert(serviceKey);
                } else { // refresh the insert
                    try{
                        // An existing key's links are dropped first and re-added by the loop
                        // below, so after each call the key links only to the dialogs in this
                        // response.
                        reflectionDB.deleteLinksWithId(serviceKey, serviceKey.getClass().getSimpleName(), "id");
                        reflectionDB.update(serviceKey, "id");
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                }
                
                TimingLogger combinedLogger = new TimingLogger("TIMING","Loader Insert/Update");
                // Index-aligned with dialogsJSON. The current rows are read before the transaction
                // opens, through ReflectionDB's own handle.
                List<Dialog> dialogCurrentList = new ArrayList<Dialog>();
                for(int i=0; i<dialogsJSON.length(); i++)
                {
                    Dialog dialog = ModelHelper.buildDialog(dialogsJSON.getJSONObject(i));
                    Dialog dialogCurrent = (Dialog) reflectionDB.retrieveById(Dialog.class, dialog.getId());

                    dialogCurrentList.add(dialogCurrent);

                }
                combinedLogger.addSplit("After getting current dialog list");
                TimingLogger loaderForLogger = new TimingLogger("TIMING","Loader For loop");
                SQLiteDatabase db = reflectionDB.openDB();
                try {
                    db.beginTransaction();
                    
                    for(int i=0; i<dialogsJSON.length(); i++)
                    {
                        
                        Log.d("TIMING", "-- INSIDE LOOP START -- Dialog : "+(i+1));
                        
                        TimingLogger loaderLogger = new TimingLogger("TIMING","Inside Dialog Loop");
                        try {
                            // The JSON is parsed again rather than reusing the first pass; a
                            // dialog that fails here is printed and skipped while the rest of the
                            // page is still stored.
                            Dialog dialog = ModelHelper.buildDialog(dialogsJSON.getJSONObject(i));
                            Dialog dialogCurrent = dialogCurrentList.get(i);
                            loaderLogger.addSplit("after dialog build");
                            if(dialogCurrent == null)
                            {
                                reflectionDB.insert(db, dialog);

                                reflectionDB.addLink(db, serviceKey, serviceKey.getId(), dialog.getId());
                            }
                            else
                            {
                                // Status and last-accessed date are local-only fields, so they are
                                // copied from the stored row before the update overwrites it.
                                dialog.setDialogStatus(dialogCurrent.getDialogStatus());
                                dialog.setDateLastAccessed(dialogCurrent.getDateLastAccessed());
                                reflectionDB.update(db, dialog, "id");
                                
                                reflectionDB.addLink(db, serviceKey, serviceKey.getId(), dialog.getId());
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch(Exception e){
                            e.printStackTrace();
                        }
                        loaderLogger.addSplit("after loader");
                        loaderLogger.dumpToLog();
                        Log.d("TIMING", "-- INSIDE LOOP END -- ");
                    }
                    loaderForLogger.addSplit("after for loop");
                    // Reached only if the loop finishes, since each dialog's own errors are caught
                    // inside it.
                    db.setTransactionSuccessful();

                } finally {
                    loaderForLogger.addSplit("before end transaction");
                    db.endTransaction();
                    loaderForLogger.addSplit("after end transaction");
                    loaderForLogger.dumpToLog();
                    db.close();
                }
                combinedLogger.addSplit("after db stuff");
                combinedLogger.dumpToLog();
            }
        } catch (AuthenticationException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch(Exception e){
            e.printStackTrace();
        } 
    }
}
