package com.galteren.android.core.service.sync;

import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the Messengers of the bound clients and tells all of them what the sync service did. A
 * client whose Messenger fails (its process is gone) is dropped.
 */
class ClientMessengerHandler {

    private final List<Messenger> clients = new CopyOnWriteArrayList<Messenger>();

    void addClient(Messenger messenger) {
        // Null and duplicate Messengers are ignored, so each client gets each message once.
        if (messenger != null && !clients.contains(messenger)) {
            clients.add(messenger);
        }
    }

    void removeClient(Messenger messenger) {
        clients.remove(messenger);
    }

    void send(int what) {
        // The copy-on-write list is iterated over a snapshot, so a client can be removed inside
        // the loop without ConcurrentModificationException.
        for (Messenger client : clients) {
            try {
                client.send(Message.obtain(null, what));
            } catch (RemoteException e) {
                Log.w(ClientMessengerHandler.class.getSimpleName(), "Dropping a client that is gone.", e);
                clients.remove(client);
            }
        }
    }
}
