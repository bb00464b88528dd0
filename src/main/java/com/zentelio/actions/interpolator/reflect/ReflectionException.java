package com.zentelio.actions.interpolator.reflect;

/**
 * Checked exception for reflection helpers, so callers must catch or declare it.
 */
public class ReflectionException extends Exception {
	/**
	 * Constructs a ReflectionException with no detail message.
	 */
	public ReflectionException() {
		super();
	}

	/**
	 * Constructs a ReflectionException with the specified detail message.
	 * 
	 * @param s
	 *            the detail message
	 */
	public ReflectionException(String s) {
		super(s);
	}

	/**
	 * Keeps the underlying exception as the cause.
	 */
	public ReflectionException(String s, Throwable exception) {
		super(s, exception);
	}

	public ReflectionException(Throwable exception) {
		super(exception);
	}
}
