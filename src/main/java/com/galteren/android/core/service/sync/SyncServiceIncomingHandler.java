/*
 * Dispatches the ServiceMessage codes posted to SyncService's Messenger, mostly by submitting
 * worker runnables to the service's current pool. It reads the pool on every submit because
 * restart can replace it. It reaches the service only through a WeakReference, so pending messages
 * don't hold it strongly. Workers that must not overlap are queued only when their class reports
 * no running instance. Messages that are null or have unknown codes fall through to the base
 * Handler, as do all messages that arrive while progress sync is disabled or after the service is
 * collected.
 */
package com.galteren.android.core.service.sync;

import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.util.Log;

import com.galteren.android.core.util.Config;
import com.galteren.android.core.util.EcConstants.ServiceMessage;

import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionException;

class SyncServiceIncomingHandler extends Handler {
    private WeakReference<SyncService> syncServiceReference = null;

    public SyncServiceIncomingHandler(SyncService syncService) {
        syncServiceReference = new WeakReference<SyncService>(syncService);
    }

    @Override
    public void handleMessage(Message msg) {
        SyncService syncService = syncServiceReference.get();

        boolean isMsgHandled = false;

        // While Config disables progress sync, every code is ignored here, including
        // REGISTER_CLIENT and PREPARE_FOR_TERMINATION.
        if (syncService != null && !Config.getDisableProgressSync(syncService) && msg != null) {
            ServiceMessage serviceMessage = ServiceMessage.fromInteger(msg.what);

            // A null result from fromInteger leaves the message unhandled.
            if (serviceMessage != null) {
                isMsgHandled = true;

                switch (serviceMessage) {
                    case START_SYNC:
                        syncService.startSync();
                        break;
                    case REGISTER_CLIENT:
                        // A client that registers after termination gets a fresh pool before it is
                        // added, so later work can be submitted.
                        if(syncService.isForTermination()){
                            syncService.restart();
                        }
                        // replyTo is the client's own Messenger, kept so the service can send
                        // replies to it.
                        registerClient(msg.replyTo);
                        break;
                    case UNREGISTER_CLIENT:
                        unregisterClient(msg.replyTo);
                        break;
                    case PULL_DIALOG_MICRO_PROGRESS:
                        // Passes msg.arg1 and the weak reference itself, not the service, to the
                        // task.
                        Runnable task = new LoadProgressRunnable(msg.arg1, syncServiceReference);
                        poolWork(task);
                        break;
                    case START_SYNC_COURSE_PROGRESS:
                        Runnable macro = new SyncCourseProgressMacroRunnable(
                                syncService);
                        // The runnable is built first but submitted only when hasWorkerRunning
                        // reports no active instance of its class, so repeated start messages
                        // don't stack duplicate runs.
                        if (!SyncCourseProgressMacroRunnable.hasWorkerRunning()) {
                            poolWork(macro);
                        }
                        break;
                    case START_SYNC_DIALOG_PROGRESS:
                        Runnable dialogProgressMacro = new SyncDialogProgressMacroRunnable(syncService);
                        if (!SyncDialogProgressMacroRunnable.hasWorkerRunning()) {
                            poolWork(dialogProgressMacro);
                        }
                        break;
                    // Both event codes submit the same SendEventsRunnable.
                    case START_SEND_EVENTS_TIME_OUTS:
                        sendEvents(syncService);
                        break;
                    case SEND_EVENTS:
                        sendEvents(syncService);
                        break;
                    case UPDATE_PURCHASE_LIST:
                        if(!UpdatePurchaseListRunnable.hasWorkerRunning()){
                            poolWork(new UpdatePurchaseListRunnable(syncService));
                        }
                        break;
                    case UPDATE_ROLE_TYPE:
                        if(!UpdateRoleTypeRunnable.hasWorkerRunning()){
                            poolWork(new UpdateRoleTypeRunnable(syncService));
                        }
                        break;
                    case PRE_LOAD_USER_CONTENT_METADATA:
                        if(!LoadContentCourseAccessRunnable.hasWorkerRunning()){
                            poolWork(new LoadContentCourseAccessRunnable(syncService));
                        }
                        break;
                    case UPDATE_ACCOUNT_INFO_AND_PURCHASE:
                        if(!UpdateAccountInfoAndPurchaseRunnable.hasWorkerRunning()){
                            poolWork(new UpdateAccountInfoAndPurchaseRunnable(syncService));
                        }
                        break;
                    case PREPARE_FOR_TERMINATION:
                        // The pool shuts down but this handler keeps running; a later
                        // REGISTER_CLIENT restarts the pool.
                        syncService.setForTermination(true);
                        syncService.signalThreadsToStop();
                        break;
                    default:
                        isMsgHandled = false;
                        break;
                }
            }
        }

        // The base Handler.handleMessage does nothing, so unhandled messages are dropped.
        if (!isMsgHandled) {
            super.handleMessage(msg);
        }
    }

    /**
     * Returns true only when the task was submitted. es is null only when the service is null, and
     * the first test short-circuits that case. A pool shut down between the test and submit raises
     * RejectedExecutionException, which is logged and yields false.
     */
    private boolean poolWork(Runnable task) {
        boolean rejected = false;
        SyncService syncService = syncServiceReference.get();

        ExecutorService es = syncService != null ? syncService.getExecutorService() : null;

        if (syncService != null && !es.isShutdown() && !es.isTerminated()) {
            try {
                es.submit(task);
                rejected = true;
            } catch (RejectedExecutionException e) {
                e.printStackTrace();
            }
        }

        return rejected;
    }

    private void sendEvents(SyncService syncService) {
        Runnable task = new SendEventsRunnable(syncService, true);
        poolWork(task);
    }

    /**
     * If the service was already collected, the client is only logged and never added.
     */
    private void registerClient(Messenger messenger) {
        SyncService syncService = syncServiceReference.get();

        if (syncService != null) {
            syncService.getClientMessengerHandler().addClient(messenger);
        } else {
            Log.w(SyncServiceIncomingHandler.class.getSimpleName(), "Adding client messenger when SyncService was already GC'ed");
        }
    }

    private void unregisterClient(Messenger messenger) {
        SyncService syncService = syncServiceReference.get();

        if (syncService != null) {
            syncService.getClientMessengerHandler().removeClient(messenger);
        } else {
            Log.w(SyncServiceIncomingHandler.class.getSimpleName(), "Removing client messenger when SyncService was already GC'ed");
        }
    }
}
