package com.galteren.android.core.data;

/**
 * The outcome of a background task: a result, or the exception that stopped it (then the result is
 * usually null).
 *
 * @param <R> the result type
 * @param <E> the exception type
 */
public class EcResult<R, E> {

	private final R result;
	private final E exception;

	/**
	 * The exception is null here. Use getException, not a null result, to tell a failure.
	 */
	public EcResult(R result) {
		this(result, null);
	}

	public EcResult(R result, E exception) {
		this.result = result;
		this.exception = exception;
	}

	public R getResult() {
		return result;
	}

	public E getException() {
		return exception;
	}
}
