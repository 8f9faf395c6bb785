package com.galteren.android.core.data.processor;

import android.content.Context;

import com.galteren.android.core.data.EcBaseManager;
import com.galteren.android.core.data.EcException;
import com.galteren.android.core.data.db.content.EcAccount;
import com.galteren.android.core.data.db.content.EcAccountClassMatch;
import com.galteren.android.core.data.db.content.EcClass;
import com.galteren.android.core.data.db.content.EcClassCourseMatch;
import com.galteren.android.core.data.db.content.EcClassDialogMatch;
import com.galteren.android.core.data.db.content.EcCourse;
import com.galteren.android.core.data.db.content.EcCourseAccess;
import com.galteren.android.core.data.db.content.EcDialog;
import com.galteren.android.core.data.db.content.EcLogin;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.scribe.model.Token;

/**
 * Processor for MyEnglish.
 */
public class EcMyEnglishProcessor extends EcBaseProcessor
{
    /**
     * Constructor - create and initialize MyEnglishProcessor instance.
     * 
     * @param context that owns this processor.
     * @param ecBaseManager that manages this instance. 
     */
    public EcMyEnglishProcessor(Context context, EcBaseManager ecBaseManager)
    {
        super(context, ecBaseManager);
    }

    /**
     * Load for my english data json from network. 
     * Parse json data and update sqlite database. 
     */
    public boolean loadMyEnglishComplete(Context context, Token token) throws EcException
    {
        // JSON and date parse errors become UNHANDLED EcExceptions. An EcException from the
        // network call passes through unchanged.
        try{    
            // Get my english json from network.
            JSONObject myEnglishJson = getMyEnglishCompleteFromNetwork(context, token);
            // If json received contains classes create or update them.
            if (myEnglishJson.has("classes")) {
                // Get JSONArray for class list.
                JSONArray classesJson = myEnglishJson.getJSONArray("classes");
                // Classes are handled one by one, so an exception on one entry stops the remaining
                // ones.
                for (int classIndex=0; classIndex<classesJson.length(); classIndex++) {
                    // Get next JSONObject from classes list.
                    JSONObject classJson = classesJson.getJSONObject(classIndex);
                    // Create or update class.
                    createOrUpdateClass(classJson);
                }
            }
            // contentAccess is optional. When it is absent, course accesses are not touched.
            if (myEnglishJson.has("contentAccess")) {
                // Get JSONArray for content access list.
                JSONArray contentAccessesJson = myEnglishJson.getJSONArray("contentAccess");
                // Create/Update content accesses.
                processContentAccessJson(contentAccessesJson);
            }
        } catch (JSONException e) {
            throw new EcException(EcException.Code.UNHANDLED, "JSONException: " + e.getMessage());
        } catch (ParseException e) {
            throw new EcException(EcException.Code.UNHANDLED, "" + e.getMessage());
        }
        return false;
        
    }

    /**
     * Create or update class identified by JSON.
     * @param classJson is the class as represented by JSON data.
     * @throws JSONException may be thrown when reading JSON.
     */
    private void createOrUpdateClass(JSONObject classJson) throws JSONException, ParseException
    {
        long classId = classJson.getLong("classID");
        // The class is looked up locally by id, not created here.
        EcClass ecClass = ecContentDb.loadClass(classId);
        // Create class dialog matches
        if (classJson.has("dialogIDs")) {
            JSONArray dialogIdsJson = classJson.getJSONArray("dialogIDs");
            for (int dialogIdIndex=0; dialogIdIndex<dialogIdsJson.length(); dialogIdIndex++) {
                long dialogId = dialogIdsJson.getLong(dialogIdIndex);
                // A dialog not yet stored is inserted with only its id set.
                EcDialog ecDialog = getOrCreateDialog(dialogId);
                // A match is inserted only when none exists, so repeated dialog ids in the JSON
                // add no duplicate rows.
                createClassDialogMatch(ecClass, ecDialog);
            }
        }
        
        // Create class course matches
        if (classJson.has("courseIDs")) {
            JSONArray courseIdsJson = classJson.getJSONArray("courseIDs");
            for (int courseIdIndex=0; courseIdIndex<courseIdsJson.length(); courseIdIndex++) {
                long courseId = courseIdsJson.getLong(courseIdIndex);
                // A course not yet stored is inserted with only its id set.
                EcCourse ecCourse = getOrCreateCourse(courseId);
                createClassCourseMatch(ecClass, ecCourse);
            }
        }
        // Every processed class is linked to the account of the currently active login.
        EcLogin activeLogin = ecContentDb.loadActiveLogin();
        createAccountClassMatch(activeLogin.getEcAccount(), ecClass);
    }

    private void createAccountClassMatch(EcAccount ecAccount, EcClass ecClass)
    {
        // The lookup by account id and class id keeps a second sync from inserting a duplicate
        // link.
        EcAccountClassMatch ecAccountClassMatch = ecContentDb.loadAccountClassMatch(ecAccount.getAccountId(), ecClass.getClassId());
        if (ecAccountClassMatch == null) {
            // Create/Insert EcAccountClassMatch instance
            ecAccountClassMatch = new EcAccountClassMatch();
            ecAccountClassMatch.setAccountId(ecAccount.getAccountId());
            ecAccountClassMatch.setClassId(ecClass.getClassId());
            ecContentDb.insertAccountClassMatch(ecAccountClassMatch);
        }
    }

    /**
     * Create or update content accesses identified by JSON.
     * @param contentAccessesJson is the content access list as represented by JSON data.
     * @throws JSONException may be thrown when reading JSON.
     * @throws ParseException may be thrown when parsing a date.
     */
    private void processContentAccessJson(JSONArray contentAccessesJson) throws JSONException, ParseException 
    {
        // Get active account.
        long accountId = ecContentDb.loadActiveLogin().getAccountId();
        // Get SimpleDataFormat used to parse BSONDate values.
        SimpleDateFormat bsonParser = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        // The trailing 'Z' marks UTC.
        bsonParser.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Iterate list of JSONObject instances containing content access data.
        for (int contentIndex=0; contentIndex<contentAccessesJson.length(); contentIndex++) {
            // Get next JSONObject from content access list.
            JSONObject contentAccessJson = contentAccessesJson.getJSONObject(contentIndex);
            long courseId;
            // Entries without a courseID are skipped.
            if (contentAccessJson.has("courseID")) {
                courseId = contentAccessJson.getLong("courseID");
            } else {
                continue;
            }
            // Load course access.
            EcCourseAccess ecCourseAccess = ecContentDb.loadCourseAccess(courseId, accountId);
            // A missing access row is inserted with just the account and course ids. The fields
            // below are then set on both new and existing rows.
            if (ecCourseAccess == null) {
                // Create and insert EcCourseAccess instance.
                ecCourseAccess = new EcCourseAccess();
                ecCourseAccess.setAccountId(accountId);
                ecCourseAccess.setCourseId(courseId);
                ecContentDb.insertCourseAccess(ecCourseAccess);
            }
            // Dates must match the pattern yyyy-MM-dd'T'HH:mm:ss.SSS'Z' and are read as UTC. A
            // mismatch throws ParseException, which is reported as EcException.
            ecCourseAccess.setDateCreated(bsonParser.parse(contentAccessJson.getString("dateCreated")));
            ecCourseAccess.setDateExpires(bsonParser.parse(contentAccessJson.getString("dateExpires")));
            ecCourseAccess.setSubjectToPaywall(contentAccessJson.getBoolean("subjectToPaywall"));
            ecCourseAccess.setHasAccess(contentAccessJson.getBoolean("hasAccess"));
            if (contentAccessJson.has("classIDs")) {
            }            

        }
    }
    
    /**
     * Create or update class course match.
     * @param ecClass EcClass instance.
     * @param ecCourse EcCourse instance.
     */
    private void createClassCourseMatch(EcClass ecClass, EcCourse ecCourse)
    {
        EcClassCourseMatch ecClassCourseMatch = ecClass.getClassCourseMatcheFor(ecCourse);
        if (ecClassCourseMatch == null) {
            // Create/Insert EcClassCourseMatch instance
            ecClassCourseMatch = new EcClassCourseMatch();
            ecClassCourseMatch.setClassId(ecClass.getClassId());
            ecClassCourseMatch.setCourseId(ecCourse.getCourseId());
            ecContentDb.insertClassCourseMatch(ecClassCourseMatch);
            // Resets the cached matches so the next getClassCourseMatcheFor call sees the row just
            // inserted.
            ecClass.resetClassCourseMatches();
        }
    }
    
    /**
     * Get EcCourse instance for the given id. If course is not available then create/insert
     * new EcCourse instances.
     * @param courseId of EcCourse instance.
     * @return EcCourse instance.
     */
    private EcCourse getOrCreateCourse(long courseId)
    {
        EcCourse ecCourse = ecContentDb.loadCourse(courseId);
        // A course is created with only its id set.
        if(ecCourse == null) {
            ecCourse = new EcCourse();
            ecCourse.setCourseId(courseId);
            ecContentDb.insertCourse(ecCourse);
        }
        return ecCourse;
    }

    /**
     * Create or update class dialog match.
     * @param ecClass EcClass instance.
     * @param ecDialog EcDialog instance.
     */
    private void createClassDialogMatch(EcClass ecClass, EcDialog ecDialog)
    {
        EcClassDialogMatch ecClassDialogMatch = ecClass.getClassDialogMatcheFor(ecDialog);
        if (ecClassDialogMatch == null) {
            // Create/Insert EcClassDialogMatch instance
            ecClassDialogMatch = new EcClassDialogMatch();
            ecClassDialogMatch.setClassId(ecClass.getClassId());
            ecClassDialogMatch.setDialogId(ecDialog.getDialogId());
            ecContentDb.insertClassDialogMatch(ecClassDialogMatch);
            // Resets the cached matches so a repeated dialog id in the same class finds the new
            // row.
            ecClass.resetClassDialogMatches();
        }
    }
    
    /**
     * Get EcDialog instance for the given id. If dialog is not available then create/insert
     * new EcDialog instance.
     * @param dialogId of EcDialog instance.
     * @return EcDialog instance. 
     */
    private EcDialog getOrCreateDialog(long dialogId)
    {
        EcDialog ecDialog = ecContentDb.loadDialog(dialogId);
        if (ecDialog == null) {
            ecDialog = new EcDialog();
            ecDialog.setDialogId(dialogId);
            ecContentDb.insertDialog(ecDialog);
        }
        return ecDialog;
    }
    
    /**
     * @return JSONObject of my english data produced by querying the EC network service.
     * @throws EcException if there is a network error.
     */
    private JSONObject getMyEnglishCompleteFromNetwork(Context context, Token accessToken) throws EcException
    {
        return ecBridgeService.getMyEnglishComplete(context, accessToken);
    }
}
