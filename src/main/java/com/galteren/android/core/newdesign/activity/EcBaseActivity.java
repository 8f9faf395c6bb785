/*
 * Base activity that, while being created, forces English for the zh_TW and zh_HK device locales,
 * locks the orientation chosen by Config, styles the action bar and binds to SyncService unless
 * progress sync or login is disabled. Once the service connects, the activity registers its own
 * reply messenger and asks for a sync. Every pause unregisters from EventBus, asks the service to
 * preload user content metadata and stores this class's name in Preferences. On a recreate with
 * saved state, that stored name decides whether NewRelic is started again.
 */
package com.galteren.android.core.newdesign.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.galteren.android.core.R;
import com.galteren.android.core.account.Preferences;
import com.galteren.android.core.ga.util.EcGaEventsUtil;
import com.galteren.android.core.ga.util.EcGaManager;
import com.galteren.android.core.service.sync.SyncService;
import com.galteren.android.core.util.Config;
import com.galteren.android.core.util.EcConstants;
import com.galteren.android.core.util.NetworkHelper;
import com.newrelic.agent.android.NewRelic;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.Locale;

/**
 * Base activity will be parent of all activities which will contain common stuff
 * 
 */
public class EcBaseActivity extends EcBaseTokenValidationActivity {
  /**
   * Receives each exception after unCaughtHandler has logged it and finished the activity.
   */
  protected Thread.UncaughtExceptionHandler androidDefaultUEH;

  /**
   * Messenger handed to the sync service for replies, backed by the IncomingHandler (not
   * handling any messages as of now)
   */
  private final Messenger messenger = new Messenger(new IncomingHandler(this));

  /**
   * After binding to the service this messenger is used to send messages to the service.
   */
  private Messenger serviceMessenger = null;

  /**
   * Service Connection Instance
   */
  private ServiceConnection serviceConnection = new ServiceConnection() {
    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
      // Wraps the service's binder so that later messages are delivered to the service's handler.
      serviceMessenger = new Messenger(service);
      try {
        // register the activity
        Message msg = Message.obtain(null, EcConstants.ServiceMessage.REGISTER_CLIENT.getValue());
        // replyTo lets the service answer through IncomingHandler; REGISTER_CLIENT is sent before
        // START_SYNC through the same messenger.
        msg.replyTo = messenger;
        serviceMessenger.send(msg);

        // start sync commands
        msg = Message.obtain(null, EcConstants.ServiceMessage.START_SYNC.getValue());
        serviceMessenger.send(msg);
      } catch (RemoteException e) {
        // RemoteException means the service side is gone; serviceMessenger stays set until
        // onServiceDisconnected clears it.
        e.printStackTrace();
      }
    }

    @Override
    public void onServiceDisconnected(ComponentName className) {
      // With the messenger cleared, sendMessageToSyncService and onDestroy skip the service.
      serviceMessenger = null;
    }
  };

  /**
   * Incoming handler for sync service
   */
  private static class IncomingHandler extends Handler {
    /**
     * A weak reference lets the activity be collected even while messages for this handler are
     * still queued.
     */
    private WeakReference<EcBaseActivity> baseActivityRef = null;

    public IncomingHandler(EcBaseActivity baseActivity) {
      this.baseActivityRef = new WeakReference<EcBaseActivity>(baseActivity);
    }

    @Override
    public void handleMessage(Message msg) {
      EcBaseActivity baseActivity = baseActivityRef.get();
      super.handleMessage(msg);
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // Interactions are named after the concrete subclass, not this base class.
    NewRelic.setInteractionName(this.getClass().getSimpleName());
    // The locale and orientation are set before super.onCreate, so the views built afterwards use
    // them.
    setLanguage();
    if (Config.isOrientationPortrait(getApplicationContext())) {
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    } else {
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }
    super.onCreate(savedInstanceState);
    getSupportActionBar().setDisplayHomeAsUpEnabled(false);
    getSupportActionBar().setDisplayShowHomeEnabled(true);

    getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.action_bar_bg));
    getSupportActionBar().setIcon(R.drawable.ico_back);

    // The same condition guards the unbind in onDestroy.
    if (!Config.getDisableProgressSync(this) && !Config.getDisableLogin(this)) {
      Intent intent = new Intent(this, SyncService.class);
      bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    // Saved state means the activity is being recreated; NewRelic is restarted only when this
    // class was the last one paused.
    if (savedInstanceState != null) {
      if (isLastActivity() != false) {
        Config.startNewRelic(this);
      }
    }

  }

  private void setLanguage() {
    String deviceCountryLanguage = java.util.Locale.getDefault().toString();
    // Locale.toString gives language_COUNTRY, so "zh_TW" and "zh_HK" switch to English, while
    // "zh_CN" or "en_US" keep the device locale.
    if (deviceCountryLanguage.equalsIgnoreCase("zh_TW") || deviceCountryLanguage.equalsIgnoreCase("zh_HK")) {
      setLocale("en");
    }
  }

  private void setLocale(String language) {
    Locale locale = new Locale(language);
    // Locale.setDefault changes the default for the whole process, not only this activity.
    Locale.setDefault(locale);
    Configuration config = new Configuration();
    config.locale = locale;
    getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
  }

  /**
   * Before the service connects, or when sync is disabled, serviceMessenger is null and the
   * message is silently dropped.
   */
  protected void sendMessageToSyncService(Message msg) {
    if (serviceMessenger != null) {
      try {
        serviceMessenger.send(msg);
      } catch (RemoteException e) {
        e.printStackTrace();
      }
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    // The isRegistered check avoids a second registration, which EventBus rejects with an
    // exception.
    if (!EventBus.getDefault().isRegistered(this)) {
      EventBus.getDefault().register(this);
    }
  }

  @Override
  protected void onPause() {
    super.onPause();

    if (EventBus.getDefault().isRegistered(this)) {
      EventBus.getDefault().unregister(this);
    }
    // This preload request is sent on every pause, but only if the service is connected.
    sendMessageToSyncService(Message.obtain(null, EcConstants.ServiceMessage.PRE_LOAD_USER_CONTENT_METADATA.getValue()));
    // isLastActivity compares this stored name in a later onCreate.
    saveLastActivity();
  }

  private void saveLastActivity() {
    Preferences preferences = new Preferences(this);
    preferences.setLastActivity(this.getClass().getCanonicalName());
  }

  private boolean isLastActivity() {
    Preferences preferences = new Preferences(this);
    String lastActivity = preferences.getLastActivity();
    // The comparison uses canonical class names and ignores case.
    return (lastActivity.equalsIgnoreCase(this.getClass().getCanonicalName()));
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();

    if (!Config.getDisableProgressSync(this) && !Config.getDisableLogin(this)) {
      if (serviceMessenger != null) {
        // Unbinding happens only once a connection has set serviceMessenger.
        unbindService(serviceConnection);
      }
    }
  }

  @Override
  public void onLowMemory() {
    super.onLowMemory();

    // The event is tagged with this screen's simple class name, the current connectivity type and
    // a timestamp.
    EcGaManager.getInstance().sendGaEvent(this.getClass().getSimpleName(), "Application", "Memory",
        EcGaEventsUtil.getGaOnLowMemoryEvent(NetworkHelper.getConnectivityType(this)),
        EcGaEventsUtil.getGaEventTimeStamp());
  }

  /**
   * Uncaught exception handler which logs the exception, finishes the activity as cancelled and
   * passes the exception on to the default handler
   */
  protected Thread.UncaughtExceptionHandler unCaughtHandler = new Thread.UncaughtExceptionHandler() {
    @Override
    public void uncaughtException(Thread thread, Throwable ex) {

      // The crash is logged first, then any caller waiting on a result gets RESULT_CANCELED, and
      // only then is the exception passed on.
      Crashlytics.logException(ex);
      Intent result = new Intent();
      setResult(RESULT_CANCELED, result);
      finish();

      androidDefaultUEH.uncaughtException(thread, ex);
    }

  };

  /**
   * Method to Display Toast Message
   * 
   * @param text
   */
  public void showToast(String text) {
    Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
  }
}
