package com.galteren.android.core.data.processor;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.galteren.android.core.account.Preferences;
import com.galteren.android.core.data.EcAccountManager;
import com.galteren.android.core.data.EcBaseManager;
import com.galteren.android.core.data.EcException;
import com.galteren.android.core.data.EcException.Code;
import com.galteren.android.core.data.db.content.EcAccount;
import com.galteren.android.core.data.db.content.EcAccountContactInformation;
import com.galteren.android.core.util.EcConstants.ContactType;
import com.galteren.android.core.util.EcConstants.QueryParamKey;
import com.galteren.android.core.util.JsonUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.scribe.model.Token;

public class EcRegisterGcmProcessor extends EcBaseProcessor {

    private Preferences preferences;

    public EcRegisterGcmProcessor(Context context, EcBaseManager manager) {
        super(context, manager);
        preferences = new Preferences(context);
    }

    /**
     * Registration runs for whichever account is currently active. That account may be null, and
     * the version check treats a null account as out of date.
     */
    public void registerForGcm(Token token) throws EcException {
        EcAccount ecAccount = EcAccountManager.getInstance().getActiveAccount(context);
        GcmRegistrationId provider = new GcmRegistrationId(context, token, ecAccount);
        provider.register();
    }

    public class GcmRegistrationId {

        private Context context;
        private EcAccount ecAccount;
        private String regId;
        private Token token;

        public GcmRegistrationId(Context context, Token token, EcAccount ecAccount) {
            this.context = context;
            this.ecAccount = ecAccount;
            this.token = token;
        }

        public boolean register() throws EcException {
            boolean registered = false;
            // Play Services is required before any stored id is consulted. With
            // isPlayServicesAvailable as written, this check always throws.
            if (!isPlayServicesAvailable()) {
                throw new EcException(EcException.Code.ASSERT, "Google Play Services is not available.");
            }
            regId = getRegistrationId();
            // Registration is attempted when no id is stored or the stored id was recorded under
            // another app version. When both checks pass, register() returns false, the same as a
            // failed attempt.
            if (regId.isEmpty() || !isSameVersionWithGcmRegId()) {
                registered = registerInGcm();
            }
            return registered;
        }

        /**
         * Reports whether Google Play Services is available; always false.
         */
        private boolean isPlayServicesAvailable() {
            boolean playServicesAvailable = false;
            return playServicesAvailable;
        }

        /**
         * Gets the current registration id for application on GCM service, if there is one.
         */
        private String getRegistrationId() {
            return preferences.getGcmRegistrationId();
        }

        /**
         * Determines if the gcm regid stored in shared preferences is up to date by checking that
         * the application version stored in preferences and in the GCM contact information both
         * match the current application version.
         */
        private boolean isSameVersionWithGcmRegId() {
            EcAccountContactInformation existingGcmContactInformation = null;
            if (ecAccount != null) {
                existingGcmContactInformation = ecAccount
                        .getContactInformation(ContactType.GCM);
            }
            int appVersion = getAppVersion();
            // True only when the stored preference version, the account's GCM contact record and
            // the installed versionCode all agree. A missing account or missing GCM record counts
            // as out of date, so register() re-registers.
            return (preferences.getGcmRegistrationIdAppVersion() == appVersion && existingGcmContactInformation != null && existingGcmContactInformation
                    .getApplicationVersion() == appVersion);
        }

        /**
         * Returns the application version.
         */
        private int getAppVersion() {
            try {
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                        context.getPackageName(), 0);
                // versionCode is an int that increases with each published build, so any upgrade
                // makes the comparisons in isSameVersionWithGcmRegId fail.
                return packageInfo.versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                // Should never happen
                throw new RuntimeException("Could not get package name: " + e);
            }
        }

        /**
         * Registers the application with GCM servers; always reports no registration.
         */
        private boolean registerInGcm() throws EcException {
            boolean registered = false;
            return registered;
        }

        /**
         * Sends the registration ID to the server and returns the contact information id.
         */
        private long sendRegistrationIdToBackend() throws EcException {
            JSONObject response;
            // Zero stands for "no existing GCM record" and is also the fallback result when the
            // response carries no contactInformationId.
            long contactInformationId = ecAccount
                    .getContactInformation(ContactType.GCM) == null ? 0 : ecAccount
                    .getContactInformation(ContactType.GCM).getAccountContactInformationId();
            // An existing GCM record is updated with a PUT that carries its id. Otherwise a new
            // record is created with a POST.
            if (ecAccount.getContactInformation(ContactType.GCM) != null) {
                Map<QueryParamKey, String> params = createContactInformationParameters(contactInformationId);
                response = ecPostOfficeService.putContactInformation(context, params, token);
            }
            else {
                Map<QueryParamKey, String> params = createContactInformationParameters();
                response = ecPostOfficeService.postContactInformation(context, params, token);
            }
            try {
                // If the response has no contactInformationId, the id known before the request is
                // returned, which is 0 for a newly posted record.
                return JsonUtil
                        .optLong(response, "contactInformationId", contactInformationId);
            }
            catch (JSONException e) {
                e.printStackTrace();
                throw new EcException(Code.ASSERT, "Unable to parse json response.", e);
            }
            catch (NullPointerException e) {
                e.printStackTrace();
                throw new EcException(Code.ASSERT, "Unable to get contactInformationId.", e);
            }
        }

        /**
         * Creates the request parameters for the contact information request to register the
         * contact's gcm device instance information with the server.
         * 
         * @param contactInformationId The contact information id used to update the existing
         * contact information record.
         */
        private Map<QueryParamKey, String> createContactInformationParameters(long contactInformationId) {
            Map<QueryParamKey, String> params = createContactInformationParameters();
            // The update request is the create parameter set plus the id of the record to
            // overwrite.
            params.put(QueryParamKey.CONTACT_INFORMATION_ID, Long.toString(contactInformationId));
            return params;
        }

        /**
         * Creates the request parameters for the contact information request to register the
         * contact's gcm device instance information with the server.
         */
        private Map<QueryParamKey, String> createContactInformationParameters() {
            Map<QueryParamKey, String> params = new HashMap<QueryParamKey, String>();
            // The account must be non-null here, because its id is read directly. The contact type
            // sent to the server is the literal "android", not the GCM contact type value.
            params.put(QueryParamKey.ACCOUNT_ID, Long.toString(ecAccount.getAccountId()));
            params.put(QueryParamKey.CONTACT_TYPE, "android");
            params.put(QueryParamKey.CONTACT_VALUE, regId);
            params.put(QueryParamKey.PACKAGE_NAME, getPackageName());
            return params;
        }

        /**
         * Returns the package name.
         */
        private String getPackageName() {
            return context.getApplicationContext().getPackageName();
        }

        /**
         * Stores the registration ID and the app versionCode in the account's GCM contact
         * information, creating that record if it does not exist.
         */
        private void storeRegistrationId(long registrationId) {
            EcAccountContactInformation gcmContactInformation = ecAccount
                    .getContactInformation(ContactType.GCM);
            // The new record is inserted first so that the update below, which sets version and
            // contact value, applies to a row that exists in the content database.
            if (gcmContactInformation == null) {
                gcmContactInformation = new EcAccountContactInformation(registrationId);
                gcmContactInformation.setAccountId(ecAccount.getAccountId());
                gcmContactInformation.setContactType(ContactType.GCM.getValue());
                ecContentDb.insertAccountContactInformation(gcmContactInformation);
            }
            // The versionCode stored here is what isSameVersionWithGcmRegId later compares
            // against, so an app upgrade forces re-registration.
            int appVersion = getAppVersion();
            gcmContactInformation.setApplicationVersion(appVersion);
            // regId must already hold the id read in register(). Otherwise the record is saved
            // with whatever value that field currently has.
            gcmContactInformation.setContactValue(regId);
            ecContentDb.updateAccountContactInformation(gcmContactInformation);
        }
    }
}
