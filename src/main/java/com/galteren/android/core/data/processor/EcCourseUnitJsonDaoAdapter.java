package com.galteren.android.core.data.processor;

import com.galteren.android.core.data.EcException;
import com.galteren.android.core.data.db.content.EcCourseUnit;
import com.galteren.android.core.util.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * jsonObject wrapper that ensures that a corresponding record in the dao layer
 * exists for access to dao properties.
 * <p/>
 * <p>Must be used, for the time being, within a transaction context or you will
 * possibly create duplicate records</p>
 */
public class EcCourseUnitJsonDaoAdapter {
    /**
     * json property names
     */
    private static final String UNIT_ID = "unitID";
    private static final String NAME = "name";
    private static final String MEDIA_LINK = "mediaLink";

    /**
     * corresponding database object
     */
    private EcCourseUnit ecCourseUnit;

    /**
     * json object to update
     */
    private JSONObject courseUnitJson;

    /**
     * database reference
     */
    private EcContentDb ecContentDb;


    /**
     * No database access happens until getEcCourseUnit is first called.
     */
    public EcCourseUnitJsonDaoAdapter(JSONObject courseUnitJson, EcContentDb ecContentDb) {
        this.courseUnitJson = courseUnitJson;
        this.ecContentDb = ecContentDb;
    }

    /**
     * return EcCourseUnit (if one doesn't exist, create and initialize it from json)
     *
     * @return EcCourseUnit
     * @throws EcException
     */
    public EcCourseUnit getEcCourseUnit() throws EcException {

        // only execute code first time
        if (ecCourseUnit == null) {
            // A missing or non-numeric unitID throws JSONException here, before any load, insert
            // or update touches the database.
            try {
                // initialize transactional keys
                long courseUnitId = courseUnitJson.getLong(UNIT_ID);

                // load or create entities into transactional scope
                ecCourseUnit = getOrCreateEcCourseUnit(courseUnitId);

                // update all entitles
                updateCourseUnitWithJson();

            } catch (JSONException e) {
                // Callers see only EcException; the JSON failure type is folded into the message
                // text.
                throw new EcException(EcException.Code.UNHANDLED, "JSONException: " + e.getMessage());
            }
        }

        // Later calls return the cached entity without re-reading json or the database until
        // setCourseUnitJson clears it.
        return ecCourseUnit;
    }

    /**
     * initialize courseUnit from json and persist
     *
     * @throws JSONException
     */
    private void updateCourseUnitWithJson() throws JSONException {
        // update set fields with json
        // careful not to default null to 0 (optLong)
        ecCourseUnit.setName(JsonUtil.optString(courseUnitJson, NAME, null));
        // Absent name or mediaLink keys leave the field null rather than an empty or default
        // value, and whatever the json holds overwrites the loaded record.
        ecCourseUnit.setMediaLink(JsonUtil.optString(courseUnitJson, MEDIA_LINK, null));

        // persist courseUnit
        ecContentDb.updateCourseUnit(ecCourseUnit);
    }


    /**
     * load or create EcCourseUnit
     *
     * @param courseUnitId
     * @return
     */
    private EcCourseUnit getOrCreateEcCourseUnit(long courseUnitId) {
        // Load and insert are separate calls, so two adapters for the same unit outside one
        // transaction can both miss and both insert.
        EcCourseUnit ecCourseUnit = ecContentDb.loadCourseUnit(courseUnitId);
        if (null == ecCourseUnit) {
            // doesn't exist, create and insert
            ecCourseUnit = new EcCourseUnit();
            ecCourseUnit.setCourseUnitId(courseUnitId);

            // The new record is inserted with only its id set; name and mediaLink arrive in the
            // update that follows.
            ecContentDb.insertCourseUnit(ecCourseUnit);
        }
        return ecCourseUnit;
    }

    /**
     * Return wrapped JSONObject
     *
     * @return
     */
    public JSONObject getCourseUnitJson() {
        return courseUnitJson;
    }

    /**
     * Set json, reset the database object association (the database
     * objects will be synced on getEcCourseUnit)
     *
     * @param courseUnitJson
     */
    public void setCourseUnitJson(JSONObject courseUnitJson) {
        this.courseUnitJson = courseUnitJson;

        // ensure we re-fetch the dao entity on next request
        ecCourseUnit = null;
    }


}
