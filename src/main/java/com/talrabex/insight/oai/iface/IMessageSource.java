package com.talrabex.insight.oai.iface;

import java.util.Locale;

/**
 *  Abstractly represent a source of messages triggered by the app.
 */
public interface IMessageSource {

	/**
	 * A shared fallback instance. Interface fields are implicitly public, static and final.
	 */
	public static IMessageSource NULL_MESSAGE_SOURCE = new InternalMessageSource();


	/** Get the message for the key. */
	public String getMessage(String key);



	/** Get the message for the key, or the default message. */
	public String getMessage(String key, String defaultMessage);



	/** Get the message for the key with the given arguments. */
	public String getMessage(String key, Object[] args);



	/** Get the message for the key with the given arguments, or the default message. */
	public String getMessage(String key, Object[] args, String defaultMessage);



	/** Get the localized message for the key with the given arguments, or the default message. */
	public String getMessage(String key, Object[] args, String defaultMessage, Locale locale);



	/** Get the localized message for the key with the given arguments. */
	public String getMessage(String key, Object[] args, Locale locale) throws Exception;


	/**
	 * Never formats arguments and ignores locale. It returns the default message where the call
	 * supplies one, and the key otherwise.
	 */
	static class InternalMessageSource implements IMessageSource {

		/** Return key. */
		public String getMessage(String key) {
			return key;
		}


		/** Return defaultMessage. */
		public String getMessage(String key, String defaultMessage) {
			return defaultMessage;
		}


		/** Return key. */
		public String getMessage(String key, Object[] args) {
			return key;
		}


		/** Return defaultMessage. */
		public String getMessage(String key, Object[] args, String defaultMessage) {
			return defaultMessage;
		}


		/** Return defaultMessage. */
		public String getMessage(String key, Object[] args, String defaultMessage, Locale locale) {
			return defaultMessage;
		}


		/** Return key. */
		public String getMessage(String key, Object[] args, Locale locale) throws Exception {
			// Declared to throw, but this implementation never does.
			return key;
		}
	}
}
