package com.talrabex.insight.oai.iface;

/**
 * Adds offset, limit, prefix and set size to the base token.
 */
public interface IResumptionToken extends IToken {

	/**
	 * Negative, so it cannot collide with any offset or size counted from zero.
	 */
	public final static int UNINITIALIZED_MARKER = -1;

	// Returns the offset parameter.
	public long getResumptionOffset();

	/**
	 * Increments the offset.
	 */
	public void incrementOffset();

	/**
	 * Gets the fetch amount for the request.
	 * @return Returns the fetch size for the current request.
	 */
	public int getResumptionLimit();

	// Returns the metadataPrefix.
	public String getMetadataPrefix();

	/**
	 * Gets the total size of the result set represented by this token.
	 * @return The size of the set.
	 */
	public long getSetSize();

	/**
	 * Sets the total size of the represented result set.
	 * @param size The size of the set.
	 */
	public void setSetSize(long size);

	/** Get the externalized form of this token. */
	public String getTokenKey();
}
