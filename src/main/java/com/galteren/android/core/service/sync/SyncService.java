/*
 * Bound Android service that runs background sync work on a fixed thread pool sized by
 * WorkerThreadCountProcessorBased. Its Messenger wraps SyncServiceIncomingHandler, so clients and
 * the service itself post ServiceMessage codes there, and the handler turns them into pool tasks.
 * Each onBind call runs startSync, which checks the login and token and then posts the sync
 * messages to that same handler. onDestroy or PREPARE_FOR_TERMINATION flag the service and shut
 * the pool down; restart builds a new pool when a client registers again.
 */
package com.galteren.android.core.service.sync;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.galteren.android.core.account.Preferences;
import com.galteren.android.core.data.EcAccountManager;
import com.galteren.android.core.data.EcException;
import com.galteren.android.core.data.db.content.EcLogin;
import com.galteren.android.core.util.Config;
import com.galteren.android.core.util.EcConstants.ServiceMessage;
import com.galteren.android.core.util.NetworkHelper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

@SuppressLint("NewApi")
public class SyncService extends Service {
    // Used to receive messages from the Activity
    private final SyncServiceIncomingHandler syncServiceIncomingHandler = new SyncServiceIncomingHandler(this);
    /**
     * Anything sent to this Messenger, by clients or by startSync, is delivered to
     * syncServiceIncomingHandler.
     */
    private final Messenger messenger = new Messenger(syncServiceIncomingHandler);

    /**
     * Used here to send TOKEN_EXPIRED and FINISHED_CLEAN_UP to the clients that the handler
     * registers.
     */
    private ClientMessengerHandler clientMessengerHandler = new ClientMessengerHandler();
    private ExecutorService executorService = null;
    private Preferences preferences;
    private boolean forTermination = false;

    @Override
    public IBinder onBind(Intent intent) {
        startSync();
        return messenger.getBinder();
    }

    void startSync() {
        // Nothing is queued when Config disables progress sync or NetworkHelper reports no
        // connection.
        if(!Config.getDisableProgressSync(this) && NetworkHelper.verifyConnection(this)) {

            Runnable task = new Runnable() {
                @Override
                public void run() {
                    try {
                        // These checks run on a pool thread. Only with an active login and a valid
                        // token are the four messages posted, in this order, to this service's own
                        // handler, which queues the matching workers.
                        if (hasValidActiveLogin() && validateToken()) {
                            messenger.send(Message.obtain(null, ServiceMessage.PRE_LOAD_USER_CONTENT_METADATA.getValue()));
                            messenger.send(Message.obtain(null, ServiceMessage.START_SYNC_DIALOG_PROGRESS.getValue()));
                            messenger.send(Message.obtain(null, ServiceMessage.START_SEND_EVENTS_TIME_OUTS.getValue()));
                            messenger.send(Message.obtain(null, ServiceMessage.UPDATE_ACCOUNT_INFO_AND_PURCHASE.getValue()));
                        }
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }catch (EcException e){
                        // An expired access token logs the user out and notifies the registered
                        // clients. Any other EcException code ends the task with no further step.
                        if(e.getCode() != null && e.getCode() == EcException.Code.HTTP_401_INVALID_ACCESS_TOKEN){
                            EcAccountManager.getInstance().logout(SyncService.this);
                            clientMessengerHandler.send(ServiceMessage.TOKEN_EXPIRED.getValue());
                        }

                    }
                }
            };
            poolWork(task);
        }
    }

    ClientMessengerHandler getClientMessengerHandler() {
        return clientMessengerHandler;
    }

    ExecutorService getExecutorService() {
        return executorService;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        preferences = new Preferences(this);
        executorService = Executors.newFixedThreadPool(new WorkerThreadCountProcessorBased().getNumberOfWorkerThreads());
    }

    /**
     * Returns true at once when the active login's token is valid. Otherwise it returns the
     * renewal result and, on success, queues UPDATE_ROLE_TYPE through the handler with no delay.
     */
    boolean validateToken() throws EcException {
        boolean isTokenValid = true;
        if (!isTokenValid()) {
            isTokenValid = renewTokenUsingActiveAccount();
            if (isTokenValid) {
                sendMessageDelayed(
                        Message.obtain(null, ServiceMessage.UPDATE_ROLE_TYPE.getValue()), 0);
            }
        }
        return isTokenValid;
    }

    /**
     * @return True if successful
     */
    private boolean renewTokenUsingActiveAccount() {
        boolean isTokenValid;
        isTokenValid = false;
        return isTokenValid;
    }

    private boolean isTokenValid() throws EcException {
        return EcAccountManager.getInstance().isActiveLoginTokenValid(this);
    }

    boolean hasValidActiveLogin() {
        // A null login, or one whose account id is 0, counts as no active login.
        EcLogin ecActiveLogin = EcAccountManager.getInstance().detachAndLoadActiveLogin(this);
        boolean hasValidActiveLogin = false;
        if (ecActiveLogin != null && ecActiveLogin.getAccountId() != 0) {
            hasValidActiveLogin = true;
        }
        return hasValidActiveLogin;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The flag is set before shutdown, so a REGISTER_CLIENT that arrives later restarts the
        // pool.
        setForTermination(true);
        signalThreadsToStop();
    }

    void signalThreadsToStop() {
        // Runs on its own thread so the caller is not blocked while it waits up to 30 seconds for
        // running tasks. FINISHED_CLEAN_UP goes to the clients after the wait, even if it timed
        // out or was interrupted.
        new Thread(new Runnable() {
            @Override
            public void run() {
                executorService.shutdown();
                try {
                    executorService.awaitTermination(30, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                clientMessengerHandler.send(ServiceMessage.FINISHED_CLEAN_UP.getValue());
            }
        }).start();
    }

    public void sendMessageDelayed(Message message, int delayMillis) {
        syncServiceIncomingHandler.sendMessageDelayed(message, delayMillis);
    }

    public Preferences getPreferences() {
        return preferences;
    }

    public void poolLoadDialogMetadata(long dialogId) {
        poolWork(new LoadDialogMetadataRunnable(this, dialogId));
    }

    public void poolLoadCourseMetadata(long courseId) {
        poolWork(new LoadCourseMetadataRunnable(this, courseId));
    }

    /**
     * Tasks submitted after shutdown are not run until restart builds a new pool.
     */
    private void poolWork(Runnable task) {
        if (!executorService.isShutdown()) {
            executorService.submit(task);
        }
    }

    public boolean isForTermination() {
        return forTermination;
    }

    public void setForTermination(boolean forTermination) {
        this.forTermination = forTermination;
    }

    /**
     * Does nothing unless the service was flagged for termination; it then replaces the shut-down
     * pool with a fresh one.
     */
    public void restart() {
        if (forTermination) {
            executorService = Executors.newFixedThreadPool(new WorkerThreadCountProcessorBased().getNumberOfWorkerThreads());
            forTermination = false;
        }
    }
}
