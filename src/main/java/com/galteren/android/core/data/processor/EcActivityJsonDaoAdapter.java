package com.galteren.android.core.data.processor;

import com.galteren.android.core.data.EcException;
import com.galteren.android.core.data.db.content.EcActivity;
import com.galteren.android.core.util.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

//TODO: change name to EcActivityDaoJsonAdapter (adapts json to DB), unit test class
public class EcActivityJsonDaoAdapter {
	private JSONObject activityJson;
	private EcActivity ecActivity;
	private EcContentDb ecContentDb;

	/**
	 * Adapts the JSONObject to an EcActivity; getEcActivity creates the EcActivity in the DB if it
	 * doesn't exist yet and updates its properties with the values from the JSONObject.
	 */
	public EcActivityJsonDaoAdapter(JSONObject activityJson, EcContentDb ecContentDb) {
		this.activityJson = activityJson;
		this.ecContentDb = ecContentDb;
	}

	public JSONObject getActivityJson() {
		return activityJson;
	}

	public void setActivityJson(JSONObject activityJson) {
		this.activityJson = activityJson;
		// The cached activity is dropped so the next getEcActivity call rebuilds it from the new
		// JSON.
		this.ecActivity = null;
	}

	/**
	 * The activity is built and written to the DB only on the first call after construction or
	 * setActivityJson; later calls return the cached object without touching the DB.
	 */
	public EcActivity getEcActivity() throws EcException {
		if (ecActivity == null) {
			try { //TODO: should this try catch block be around the whole block?
				// Both IDs are required; a missing one becomes an EcException and leaves the cache
				// empty.
				long activityId = activityJson.getLong("activityID");
				int activityTypeId = activityJson.getInt("activityTypeID");

				ecActivity = getOrCreateActivity(activityId, activityTypeId);

				updateActivityWithJson();

			} catch (JSONException e) {
				ecActivity = null;
				throw new EcException(EcException.Code.UNHANDLED, "JSONException: " + e.getMessage());
			}
		}
		return ecActivity;
	}
	
	private void updateActivityWithJson() throws JSONException {
		// Points are updated and persisted on every build, including for an activity that was just
		// inserted.
		ecActivity.setPoints(JsonUtil.optInt(activityJson, "activityPoints", null)); 
		ecContentDb.updateActivity(ecActivity);
	}
	
	private EcActivity getOrCreateActivity(long activityId, int activityTypeId) {
		EcActivity ecActivity = ecContentDb.loadActivity(activityId);
		if (ecActivity == null) {
			ecActivity = new EcActivity();
			ecActivity.setActivityId(activityId);
			ecActivity.setTypeId(activityTypeId);
			ecContentDb.insertActivity(ecActivity);
		}
		return ecActivity;
	}
}
