/*
 * Serves an account's class courses and class-content checks by delegating to the content database
 * held by the base processor. loadClassCoursesMetadata first reads one page from the cache through
 * loadClassCoursesMetadataFromCache and then hands that page to the inherited language check. The
 * FromCache variant returns rows exactly as stored.
 */
package com.galteren.android.core.data.processor;

import android.content.Context;

import com.galteren.android.core.data.EcBaseManager;
import com.galteren.android.core.data.EcException;
import com.galteren.android.core.data.db.content.EcCourse;
import com.galteren.android.core.data.db.content.EcDialog;

import java.util.List;

/**
 * The courses of the classes an account belongs to (EC_ACCOUNT_CLASS_MATCH and
 * EC_CLASS_COURSE_MATCH, filled when content access loads).
 */
public class EcClassCourseProcessor extends EcBaseProcessor {

    public EcClassCourseProcessor(Context context, EcBaseManager ecBaseManager) {
        super(context, ecBaseManager);
    }

    /**
     * The page and pageSize values pass unchanged to the database query, and no language check is
     * made.
     */
    public List<EcCourse> loadClassCoursesMetadataFromCache(Context context, long accountId,
                                                            EcDialog.DifficultyLevel difficulty, int page, int pageSize) {
        return ecContentDb.loadClassCourses(accountId, difficulty, page, pageSize);
    }

    /**
     * The cached class courses, with those stored in another language reloaded in siteLanguage.
     */
    public List<EcCourse> loadClassCoursesMetadata(Context context, long accountId, EcDialog.DifficultyLevel difficulty,
                                                   String siteLanguage, int page, int pageSize) throws EcException {
        // The cache is read first, so only this page's rows go through the language check on the
        // next line.
        List<EcCourse> courses = loadClassCoursesMetadataFromCache(context, accountId, difficulty, page, pageSize);
        return checkAndLoadCoursesByLanguage(courses, siteLanguage);
    }

    /**
     * Both checks ask ecContentDb about the given account only.
     */
    public boolean hasClassCourses(long accountId) {
        return ecContentDb.hasClassCourses(accountId);
    }

    public boolean hasClassDialogs(long accountId) {
        return ecContentDb.hasClassDialogs(accountId);
    }
}
