package com.talrabex.insight.oai.iface;

/**
 * An OAI-PMH error: the code of the error element and its message.
 */
public interface IOAIError {

	/** Get the OAI-PMH error code, such as "badArgument". */
	public String getErrorCode();

	/** Get the text of the error. */
	public String getErrorMessage();
}
