package com.talrabex.insight.oai.iface;

/**
 *  Abstractly represent a writer of messages triggered by the app.
 */
public interface IMessageWriter {

	/**
	 * A shared instance that accepts every call and writes nothing. It serves where a writer is
	 * required but no output is wanted.
	 */
	public static IMessageWriter NULL_MESSAGE_WRITER = new NullMessageWriter();


	/** Get the message source in this writer. */
	public IMessageSource getMessageSource();


	/** Write an info message. */
	public void writeInfo(String message);

	/** Write an info message with extrinsic exception trace. */
	public void writeInfo(String message, Throwable ex);

	/** Write an i18nized included info message. */
	public void writeInfo(String messageKey, Object[] args);

	/** Write an i18nized included info message with extrinsic exception trace. */
	public void writeInfo(String messageKey, Object[] args, Throwable ex);

	/** Write a warning message. */
	public void writeWarning(String message);

	/** Write a warning message with extrinsic exception trace. */
	public void writeWarning(String message, Throwable ex);

	/** Write an i18nized included warning message. */
	public void writeWarning(String messageKey, Object[] args);

	/** Write an i18nized included warning message with extrinsic exception trace. */
	public void writeWarning(String messageKey, Object[] args, Throwable ex);

	/** Write an error message. */
	public void writeError(String message);

	/** Write an error message with extrinsic exception trace. */
	public void writeError(String message, Throwable ex);

	/** Write an i18nized included error message. */
	public void writeError(String messageKey, Object[] args);

	/** Write an i18nized included error message with extrinsic exception trace. */
	public void writeError(String messageKey, Object[] args, Throwable ex);

	/** Write a fatal error message. */
	public void writeFatal(String message);

	/** Write a fatal error message with extrinsic exception trace. */
	public void writeFatal(String message, Throwable ex);

	/** Write an i18nized included fatal error message. */
	public void writeFatal(String messageKey, Object[] args);

	/** Write an i18nized included fatal error message with extrinsic exception trace. */
	public void writeFatal(String messageKey, Object[] args, Throwable ex);



	/**
	 * Every write method has an empty body, so messages, arguments and exceptions are discarded.
	 * Null arguments and null exceptions are accepted without error. Only getMessageSource returns
	 * a value. The writer keeps no state, so one shared instance serves all callers.
	 */
	static class NullMessageWriter implements IMessageWriter {


		/** Get the message source in this writer. */
		public IMessageSource getMessageSource() {
			// Lookups through this writer yield the key itself, or the default message where one
			// is given, because the shared source never consults a bundle. Text produced this way
			// is the raw key rather than a translated message. Callers building output from it, as
			// the terminate page does, show the key unchanged.
			return IMessageSource.NULL_MESSAGE_SOURCE;
		}


		/** Write an info message. */
		public void writeInfo(String message) {
		}


		/** Write an info message with extrinsic exception trace. */
		public void writeInfo(String message, Throwable ex) {
		}


		/** Write an i18nized included info message. */
		public void writeInfo(String messageKey, Object[] args) {
		}


		/** Write an i18nized included info message with extrinsic exception trace. */
		public void writeInfo(String messageKey, Object[] args, Throwable ex) {
		}


		/** Write a warning message. */
		public void writeWarning(String message) {
		}


		/** Write a warning message with extrinsic exception trace. */
		public void writeWarning(String message, Throwable ex) {
		}


		/** Write an i18nized included warning message. */
		public void writeWarning(String messageKey, Object[] args) {
		}


		/** Write an i18nized included warning message with extrinsic exception trace. */
		public void writeWarning(String messageKey, Object[] args, Throwable ex) {
		}


		/** Write an error message. */
		public void writeError(String message) {
		}


		/** Write an error message with extrinsic exception trace. */
		public void writeError(String message, Throwable ex) {
		}


		/** Write an i18nized included error message. */
		public void writeError(String messageKey, Object[] args) {
		}


		/** Write an i18nized included error message with extrinsic exception trace. */
		public void writeError(String messageKey, Object[] args, Throwable ex) {
		}


		/** Write a fatal error message. */
		public void writeFatal(String message) {
		}


		/** Write a fatal error message with extrinsic exception trace. */
		public void writeFatal(String message, Throwable ex) {
		}


		/** Write an i18nized included fatal error message. */
		public void writeFatal(String messageKey, Object[] args) {
		}


		/** Write an i18nized included fatal error message with extrinsic exception trace. */
		public void writeFatal(String messageKey, Object[] args, Throwable ex) {
		}
	}
}
