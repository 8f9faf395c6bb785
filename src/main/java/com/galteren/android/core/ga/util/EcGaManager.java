package com.galteren.android.core.ga.util;

import android.content.Context;
import android.util.Log;

import com.galteren.android.core.data.EcException;
import com.galteren.android.core.util.Config;
import com.galteren.android.core.util.NetworkHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
* The EcGaManager class acts as the manager for the GA event service.
*/
public class EcGaManager {
	/**
	 * Lazy singleton with no locking, so two threads calling getInstance at once can create two
	 * instances.
	 */
	private static EcGaManager instance;
	
	private static final String TAG = "GoogleAnalyticsService";
	
	// Holds all the measurement events for the Speed Measurement that is currently active.
	private static List<EcGaSpeedTrackMeasurementMetric> speedTrackMetricList;
	
	/**
	 * Static, so every instance shares the same tracking id and context.
	 */
	private static String trackingID = null;
	private static Context context = null;
		
	/**
	 * Index numbers for custom dimensions: account 1, role type 2, arrival 3.
	 */
	private static final int CUSTOM_DIMENSION_INDEX_ACCOUNT_ID = 1;
	private static final int CUSTOM_DIMENSION_INDEX_ROLETYPE_ID = 2;
	private static final int CUSTOM_DIMENSION_INDEX_ARRIVAL_ID = 3;
	
	private String accountId = null;
	private String roleTypeIds = null;
	private String arrivalId = null;
	// Contains the Id of the current dialog that is viewed. Null if not.
	public String ecGaDialogId;
	
	/**
	* Private constructor; use getInstance().
	*/
	private EcGaManager() {
		
	}
	
	/**
	* Provides the instance to the EcGaManager class.
	* If there is no instance, it will instantiate it and then return it.
	* 
	* @return instance 	Instance to the EcGaManager using the singleton pattern.
	*/
	public static EcGaManager getInstance() {		
		if (instance == null) instance = new EcGaManager();	
		return instance;
	}

	/**
	* Stores the context of the App and the tracking id, and creates a new list
	* for the speed measurements.
	*
	* @param appContext 		The context of the App running
	* @param trackerId 			The GA tracking id
	*/
	public void init(Context appContext, String trackerId) {
		// Pass the application context; the static field keeps it alive for the whole process.
		context = appContext;
		trackingID = trackerId;
		
		initGA();
		initTracker();
		
		// Create a new list to store the speed measurements
		speedTrackMetricList = new ArrayList<EcGaSpeedTrackMeasurementMetric>(); 
		// Log.e throws if trackingID is null.
		Log.e("GA trackingID: ", trackingID);
	}
	
	private void initGA() {
		if (context == null) {
			return;
		}
	}
	
	private boolean isGAInitialized() {
		// Always false, so every caller treats GA as not initialized.
		return false;
	}
	
	private static void initTracker() {
	}
	
	/**
	* Returns the connectivity type, or an empty string when there is no context.
	*/
	public String getNetworkType() {
		if (context == null) {
			return "";
		}
		
		return NetworkHelper.getConnectivityType(context);
	}
	
	public void sendGaEvent(String screenName, String eventCategory, String eventAction, String eventLabel, long eventValue) {
		// Ends early for the China CDN region. Other regions also send nothing here.
		if (Config.isRegionCDNChina(context)) {
			return;
		}
	}
		
	/************************************************************************************
	 ******************************** TIMING TRACKING ***********************************
	 ************************************************************************************/
	
	/**
	 * Starts to track measurement of the start of a GA event. 
	 * @param measurementName			Name of the speed measurement
	 * @param category					Event Category Label
	 * @param label						Event Label that we are currently tracking 
	 */
	public void startSpeedGaTrackingEvent(String measurementName, String category, String label) {		
		if (context == null) {
			return;
		}
	}
	
	/**
	 * Stops the speed measurement with the given name.
	 * @param eventName 				Name of the speed measurement
	 * @param timeElapsed 				Currently active account Id
	 */
	public synchronized void stopSpeedGaTrackingEvent(String eventName, long timeElapsed) {
		if (context == null) {
			return;
		}
	}

	/**
	 * Stops the speed measurement with the given name.
	 * @param eventName 				Name of the speed measurement
	 */
	public synchronized void stopSpeedGaTrackingEvent(String eventName) {
		if (context == null) {
			return;
		}
	}
	
	/**
	 * 
	 * @param eventName				Event name
	 */
	public synchronized void stopSpeedGaTrackingEvent(JSONObject json, String eventName) {
		if (context == null) {
			return;
		}
	}
	
	/**
	 * Stops the speed measurement with the given name.
	 * @param measurementEvent 	The measurement event that is currently running
	 * @param errorCode 		The error code of the event.
	 */
	public synchronized void stopSpeedGaTrackingEvent(String measurementEvent, EcException.Code errorCode) {
		if (context == null) {
			return;
		}
	}
	
	private void sendSpeedTrackedEvent(EcGaSpeedTrackMeasurementMetric speedTrackMetric, String eventLabel) {
		if (context == null) {
			return;
		}
	}
	
	/**
	 * Cancels current GA event 
	 * @param measurementEvent 	Name of the measurement that is cancelled.
	 */
	public synchronized void cancelSpeedGaTrackingEvent(String measurementEvent) {
		// Before init the context is null and nothing is cancelled.
		if (context == null) {
			return;
		}
		
		// Nothing to cancel in an empty list
		if (speedTrackMetricList == null || speedTrackMetricList.size() == 0) {
			return;
		}
		
		EcGaSpeedTrackMeasurementMetric thisMetric = null;
		
		// Stops at the first match, so a repeated measurement name is removed one entry at a time.
		for (int i = 0; speedTrackMetricList != null && i < speedTrackMetricList.size(); i++) {
			EcGaSpeedTrackMeasurementMetric candidate = speedTrackMetricList.get(i);
			// Compares with ==, so only the same String instance matches, not equal text. Without
			// a match remove(null) leaves the list unchanged.
			if (candidate.getEventSpeedMeasurementName() == measurementEvent) {
				thisMetric = candidate;
				break;
			}
		}
		
		// Remove this event from the List
		speedTrackMetricList.remove(thisMetric);
	}
	
	/**
	 * Logs the details of a GA event.
	 */
	private static void LogSendEvents(String screenName, String eventCategory, String eventAction, long eventLabel) {
		Log.d(TAG, "Screen Name: " + screenName + " Category : " + eventCategory + " Action : " + eventAction + " Time : " + eventLabel);
	}
	
	/**
	 * Logs the account, role type and arrival ids of a session.
	 */
	private static void LogStartNewSession(String accountId, String roleTypeIds, String arrivalId) {
		Log.d(TAG, "Account ID : " + accountId + " Roletype IDs : " + roleTypeIds + " Arrival ID: " + arrivalId); 
	}
	
	/**
	 * Logs a sent speed measurement.
	 */
	private static void LogTimings(String eventCategory, String eventAction, long eventLabel) {
		Log.d(TAG, "Speed tracking sent.\nCategory : " + eventCategory + " Label : " + eventAction + " Time : " + eventLabel);
	}	

	// Returns the device orientation as a GA label.
	public String getEcGaOrientation() {
		// Any state that is not portrait reports "Landscape".
		return Config.isOrientationPortrait(context) ? "Portrait" : "Landscape";
	}	
		  
	public String getEcGaDialogId() {
		return ecGaDialogId;
	}
	
	public void setEcGaDialogId(String ecGaDialogId) {
		this.ecGaDialogId = ecGaDialogId;
	}

	// Holds the metrics and their data for which event is currently in process.
	private static class EcGaSpeedTrackMeasurementMetric {
		// Holds the Speed Measurement
		private String eventSpeedMeasurementName;
		// Holds the Category
		private String eventCategory;
		// Holds the label
		private String eventLabel;
		// Holds the time that the event measurement was started. Can be subtracted from now to get the time elapsed.
		private long timeStarted;
		
		public EcGaSpeedTrackMeasurementMetric(String eventSpeedMeasurementName, String eventCategory, String eventLabel, long timeStarted) {
			this.eventSpeedMeasurementName = eventSpeedMeasurementName;
			this.eventCategory = eventCategory;
			this.eventLabel = eventLabel;
			this.timeStarted = timeStarted;
		}
		
		private String getEventSpeedMeasurementName() {
			return eventSpeedMeasurementName;
		}
		
		private String getEventCategory() {
			return eventCategory; 	
		}
		
		private String getEventLabel() {
			return eventLabel;
		}
		
		private long getEventTimeStarted() {
			return timeStarted;
		}
	}
}
