package com.galteren.android.core.data;

import android.content.Context;

import com.galteren.android.core.account.Preferences;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the token state in Preferences and weakly tracks listeners. All reads and writes of the
 * state go through tokenStateChangeListenersMutex.
 */
public class EcSessionManager {	
	private static EcSessionManager instance = null;
	
	public enum TOKEN_STATE{
		INVALID(0),
		VALIDATING(1),
		VALID(2),
		EXPIRED(3);
		
		private int value;
		
		private TOKEN_STATE(int value){
			this.value = value;
		}
		
		public int getValue(){
			return this.value;
		}
		
		/**
		 * Only 0 to 3 are accepted. Any other value throws an ASSERT EcException, which is also
		 * sent to Crashlytics.
		 */
		public static TOKEN_STATE fromInt(int state) throws EcException{
			TOKEN_STATE tokenState;
			
			switch(state){
			case 0:
				tokenState = INVALID;
				break;
				
			case 1:
				tokenState = VALIDATING;
				break;

			case 2:
				tokenState = VALID;
				break;
				
			case 3:
				tokenState = EXPIRED;
				break;
				
			default:
				throw new EcException(EcException.Code.ASSERT, "Not supported value for TOKEN_STATE.");
			}
			
			return tokenState;
		}
	}
	
	private Context context;
	private List<WeakReference<TokenStateChangeListener>> tokenStateChangeListeners = new ArrayList<WeakReference<TokenStateChangeListener>>();
	private Object tokenStateChangeListenersMutex = new Object();
	
	/**
	 * Guarded by its own mutex, separate from the token state. Nothing stops it from going below
	 * zero.
	 */
	private long tokenUserCount = 0;
	private Object tokenUserCountMutex = new Object();

	private Preferences preferences;
	
	private EcSessionManager(){
		
	}
	
	/**
	 * Synchronized so two threads cannot each create an instance.
	 */
	public static synchronized EcSessionManager getInstance(){
		if(null == EcSessionManager.instance){
			EcSessionManager.instance = new EcSessionManager();
		}
		return EcSessionManager.instance;
	}

	public void init(Context context) {
		this.context = context;
		
		//context and preferences not being null is pre-condition for proper functionality of get/setTokenState methods
		preferences = new Preferences(context);
	}
	
	/*
	 * Returns true if the token is already in expectedState. Otherwise, if the token is in registerIfState,
	 * the listener is registered (once) and false is returned.
	 * The check and the registration happen under the same lock, so no state transition can happen in between.
	 * Parameter listener is weakly referenced.
	 */
	public boolean registerTokenStateChangeListenerIfNot(TOKEN_STATE expectedState, TOKEN_STATE registerIfState, TokenStateChangeListener listener){
		synchronized (tokenStateChangeListenersMutex) {
			TOKEN_STATE currentState = getTokenState();
			if(expectedState == currentState){
				return true;
			}
			
			if (registerIfState == currentState){
				boolean found = false;
				for(WeakReference<TokenStateChangeListener> listenerReference : this.tokenStateChangeListeners){
					if (listenerReference.get() == listener){
						found = true;
						break;
					}
				}
				
				if(!found){
					this.tokenStateChangeListeners.add(new WeakReference<EcSessionManager.TokenStateChangeListener>(listener));
				}
			}
			
			return false;
		}
	}
	
	/*
	 * Note: listener is weakly referenced, hence it should remain valid until unregister of it is performed.
	 */
	public void registerTokenStateChangeListener(TokenStateChangeListener listener){
		synchronized (tokenStateChangeListenersMutex) {
			// Does not check for duplicates, unlike registerTokenStateChangeListenerIfNot, so the
			// same listener can be added twice.
			this.tokenStateChangeListeners.add(new WeakReference<EcSessionManager.TokenStateChangeListener>(listener));
		}
	}
	
	public void unregisterTokenStateChangeListener(TokenStateChangeListener listenerForRemoval){
		synchronized (tokenStateChangeListenersMutex) {
			for(WeakReference<TokenStateChangeListener> listenerReference : this.tokenStateChangeListeners){
				TokenStateChangeListener listener = listenerReference.get();
				if(listener == listenerForRemoval){
					// Removing and then breaking at once avoids a ConcurrentModificationException
					// from the foreach iterator. Only the first matching entry is removed.
					this.tokenStateChangeListeners.remove(listenerReference);
					break;
				}
			}
		}
	}
	
	/*
	 * tokenState is preference and can be changed only within locked tokenStateChangeListenersMutex mutex.
	 * Listeners are notified in the calling thread after the lock is released.
	 * They always should check if token state they are waiting for is reached.
	 */
	public void setTokenState(TOKEN_STATE tokenState){		
		List<WeakReference<TokenStateChangeListener>> destinationTokenStateChangeListeners = new ArrayList<WeakReference<TokenStateChangeListener>>();
		
		synchronized (tokenStateChangeListenersMutex) {
			TOKEN_STATE currentState = this.preferences.getTokenState();
			// Setting the same state again returns early without notifying anyone.
			if(currentState != tokenState){
				this.preferences.setTokenState(tokenState);
			}else{
				return;
			}
		
			//Listeners that have already been garbage collected are removed.
			List<WeakReference<TokenStateChangeListener>> forRemoval = new ArrayList<WeakReference<TokenStateChangeListener>>();
			for(WeakReference<TokenStateChangeListener> tokenStateChangeListenerRef : this.tokenStateChangeListeners){
				TokenStateChangeListener listener = tokenStateChangeListenerRef.get();
				if(listener != null){
					destinationTokenStateChangeListeners.add(tokenStateChangeListenerRef);
				}else{
					forRemoval.add(tokenStateChangeListenerRef);
				}
			}
			this.tokenStateChangeListeners.removeAll(forRemoval);
		}
		
		//Notify listeners for tokenState change.
		for(WeakReference<TokenStateChangeListener> tokenStateChangeListenerRef : destinationTokenStateChangeListeners){
			TokenStateChangeListener listener = tokenStateChangeListenerRef.get();
			if(listener != null){
				listener.tokenStateChanged(tokenState);
			}
		}
	}
	
	public TOKEN_STATE getTokenState(){
		synchronized (tokenStateChangeListenersMutex) {
			return this.preferences.getTokenState();
		}
	}
	
	public interface TokenStateChangeListener{
		public void tokenStateChanged(TOKEN_STATE newTokenState);
	}
	
	/**
	 * Reads under the same mutex as the writes, so it sees the latest count.
	 */
	public long getTokenUserCount(){
		synchronized(tokenUserCountMutex){
			return this.tokenUserCount;
		}
	}
	
	public void addTokenUserCount(long delta){
		synchronized (tokenUserCountMutex) {
			this.tokenUserCount += delta;
		}
	}
	
	public void incrementTokenUserCount(){
		addTokenUserCount(1);
	}
	
	public void decrementTokenUserCount(){
		addTokenUserCount(-1);
	}
}
