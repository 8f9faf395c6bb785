package com.galteren.android.core.newdesign.activity;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;

import com.galteren.android.core.account.Preferences;
import com.galteren.android.core.data.EcAccountManager;
import com.galteren.android.core.data.EcException;
import com.galteren.android.core.data.EcSessionManager;
import com.galteren.android.core.util.Config;
import com.galteren.android.core.util.NetworkHelper;

import java.util.Calendar;
import java.util.Date;

/**
 * Base activity which will verify the token validity of the user on resume and call
 * finishOnInvalidToken() in case of an invalid login
 * 
 */
public class EcBaseTokenValidationActivity extends ActionBarActivity {

  private EcSessionManager.TokenStateChangeListener tokenStateListener = new EcSessionManager.TokenStateChangeListener() {

    @Override
    public void tokenStateChanged(EcSessionManager.TOKEN_STATE newState) {
      // Only INVALID is acted on; the listener stays registered only while VALIDATING.
      if (newState == EcSessionManager.TOKEN_STATE.INVALID) {
        finishOnInvalidToken();
      }
      // The listener removes itself so later state changes cannot call finishOnInvalidToken a
      // second time.
      if (newState != EcSessionManager.TOKEN_STATE.VALIDATING) {
        EcSessionManager.getInstance().unregisterTokenStateChangeListener(this);
      }
    }
  };

  @Override
  protected void onPause() {
    super.onPause();
    EcSessionManager.getInstance().unregisterTokenStateChangeListener(tokenStateListener);
  }

  @Override
  protected void onResume() {
    super.onResume();

    Context context = getApplicationContext();
    EcSessionManager ecSessionManager = EcSessionManager.getInstance();

    if (EcAccountManager.getInstance().getActiveLogin(context) != null) {
      // Token state is shared through the EcSessionManager singleton, so a failure found by one
      // activity also finishes the next one that resumes.
      if (ecSessionManager.getTokenState() == EcSessionManager.TOKEN_STATE.INVALID) {
        // Token state already invalid
        finishOnInvalidToken();
      } else if ((ecSessionManager.getTokenState() != EcSessionManager.TOKEN_STATE.VALID) || isTokenforExpire()) {
        // The state is set to VALIDATING before the task starts, so other activities that resume
        // meanwhile also wait on the result.
        ecSessionManager.setTokenState(EcSessionManager.TOKEN_STATE.VALIDATING);
        ecSessionManager.registerTokenStateChangeListener(tokenStateListener);

        ValidateTokenAsync.validateToken(context);
      }

    } else {
      if (Config.getDisableLogin(context)) {
        // With login disabled and no account, the session is treated as valid and the activity is
        // not finished.
        EcSessionManager.getInstance().setTokenState(EcSessionManager.TOKEN_STATE.VALID);
      } else {
        // No active login
        finishOnInvalidToken();
      }
    }
  }

  private boolean isTokenforExpire() {
    Preferences prefs = new Preferences(getApplicationContext());
    Date loggedInDate = prefs.getLoggedInDate();
    Calendar calendar = Calendar.getInstance();
    // Throws NullPointerException if no login date has been stored.
    calendar.setTime(loggedInDate);

    if (!Config.getDisableLogin(getApplicationContext())) {
      // The expiry window is 7 days after login when login is enabled and 1 day when it is
      // disabled; for example, a login on day 10 expires after day 17.
      calendar.add(Calendar.DAY_OF_YEAR, 7);
    } else {
      calendar.add(Calendar.DAY_OF_YEAR, 1);
    }
    Date loggedInDateExpire = calendar.getTime();
    if (loggedInDateExpire.before(new Date())) {
      return true;
    }
    return false;
  }

  /**
   * Empty by default; subclasses override it to close or redirect the activity.
   */
  protected void finishOnInvalidToken() {
    Log.i(EcBaseTokenValidationActivity.class.getSimpleName(), "finish() called on inValidToken");
  }

  /**
   * Token Validation Async Task which will relogin if the token is not valid
   * 
   */
  public static class ValidateTokenAsync extends AsyncTask<Void, Void, Boolean> {

    private Context context = null;

    public static void validateToken(Context context) {
      ValidateTokenAsync validateTokenAsync = new ValidateTokenAsync(context);

      if (Build.VERSION.SDK_INT >= 11) {
        // From API 11 execute() runs tasks one at a time on a serial executor, so the thread pool
        // is requested explicitly.
        validateTokenAsync.executeOnExecutor(ValidateTokenAsync.THREAD_POOL_EXECUTOR, new Void[] {});
      } else {
        validateTokenAsync.execute(new Void[] {});
      }
    }

    public ValidateTokenAsync(Context context) {
      this.context = context;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
      boolean relogin = false;

      // The token is only checked while a network connection is available, so that a failed
      // login attempt without network does not mark the token invalid.
      boolean verifyConnection = NetworkHelper.verifyConnection(context);
      if (verifyConnection) {
        try {
          if (!EcAccountManager.getInstance().isActiveLoginTokenValid(context)) {
            // need to update the token
            relogin = EcAccountManager.getInstance().relogin(context);
          } else {
            relogin = true;
          }
        } catch (EcException e) {
          // An EcException leaves relogin false, so onPostExecute marks the token INVALID.
          e.printStackTrace();
        }
      } else {
        // Network not there so no relogin will happen as of now in this error case, token will be
        // considered as valid
        relogin = true;
      }
      return relogin;
    }

    @Override
    protected void onPostExecute(Boolean result) {
      super.onPostExecute(result);

      // Throws NullPointerException if the result is null, but doInBackground always returns a
      // value.
      if (result) {
        EcSessionManager.getInstance().setTokenState(EcSessionManager.TOKEN_STATE.VALID);
      } else {
        EcSessionManager.getInstance().setTokenState(EcSessionManager.TOKEN_STATE.INVALID);
      }
    }
  }

}
