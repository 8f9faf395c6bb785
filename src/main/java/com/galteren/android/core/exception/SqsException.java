package com.galteren.android.core.exception;

/**
 * Sending progress events to the event queue (SQS) failed.
 */
public class SqsException extends Exception {

	/**
	 * Exception is Serializable; a fixed id keeps the serialized form stable across builds.
	 */
	private static final long serialVersionUID = 1L;

	public SqsException(String message) {
		super(message);
	}

	public SqsException(String message, Throwable cause) {
		super(message, cause);
	}
}
