package com.talrabex.insight.oai;

import com.talrabex.insight.oai.iface.IRequestHandler;
import com.talrabex.insight.oai.iface.IResumptionToken;
import com.talrabex.insight.oai.util.InvalidTokenException;

import org.springframework.util.StringUtils;

/**
* This key thing that sits in the underlying data layer must be an object.
* It needs to have limit, offset, setSize, metaDataPrefix, &
* getTokenKey() method which combines them all.
*/
public class BasicResumptionToken implements IResumptionToken
{
    protected static final String TOKEN_PREFIX    = "resume";
    protected static final String TOKEN_SEPARATOR = "::";

    /**
     * setSize stays -1 until setSetSize is called.
     */
    protected int resumptionLimit     = UNINITIALIZED_MARKER;
    protected long resumptionOffset   = 0;
    protected long setSize            = UNINITIALIZED_MARKER;
    protected String metaPrefix       = "";

    // Segments of this token in the order: <tokenPre>TSEP<offset>TSEP<limit>TSEP<setSize>TSEP<metaPre>
    protected String[] tokenSegments  = new String[0];

    /**
    * Creates a new BasicResumptionToken object with the given limit and metadata
    * prefix values.
    * 
    * @param resumptionLimit The resumption limit to use for this token.
    * @param metaPrefix The metadata prefix to use for this token.
    */
    public BasicResumptionToken(int resumptionLimit, String metaPrefix) {

        this.resumptionLimit = resumptionLimit;
        this.metaPrefix      = metaPrefix;

        initializeTokenArray();
    }

    /**
     * An array is allocated only when none exists, so a subclass that supplies a longer array
     * first keeps it. This runs from the constructor, before any subclass field initializers.
     */
    protected void initializeTokenArray() {
        if (tokenSegments.length == 0)
            tokenSegments = new String[5];

        tokenSegments[0]  = TOKEN_PREFIX;
        tokenSegments[1]  = ""+resumptionOffset;
        tokenSegments[2]  = ""+resumptionLimit;
        tokenSegments[3]  = ""+setSize;
        tokenSegments[4]  = metaPrefix;
    }

    /**
    * Creates a new BasicResumptionToken object by using the token string provided to
    * initialize a handler-specific set of values for perusing a list of records.
    * 
    * @param oaiHandler The latest request handler performing all parameter validation.
    * @param resumptionToken The encoded resumption token parameters.
    * @throws InvalidTokenException If the given token is not a valid.
    *
    */
    public BasicResumptionToken(IRequestHandler oaiHandler, String resumptionToken) throws InvalidTokenException {

        // tokenizeToStringArray splits on each single delimiter character, so the two-character
        // separator is first mapped to one character. For example, "resume::0::10::-1::oai_dc"
        // yields five segments.
        resumptionToken = resumptionToken.replaceAll(TOKEN_SEPARATOR, "^");
        tokenSegments = StringUtils.tokenizeToStringArray(resumptionToken, "^");

        // Extra segments pass this check so subclasses can append their own. The Spring tokenizer
        // also trims segments and drops empty ones.
        if (tokenSegments.length < 5)
            throw new InvalidTokenException("Invalid token format");

        try {

            if (tokenSegments[0].equals(TOKEN_PREFIX)) {

                resumptionOffset = Long.parseLong(tokenSegments[1]);
                resumptionLimit = Integer.parseInt(tokenSegments[2]);
                setSize = Long.parseLong(tokenSegments[3]);
                metaPrefix = tokenSegments[4];

                if (!oaiHandler.isValidMetadataPrefix(metaPrefix))
                    throw new InvalidTokenException("Invalid metadata prefix");

            } else {
                throw new InvalidTokenException("Invalid token format");
            }

        } catch(NumberFormatException e) {
            // A non-numeric offset, limit or size is reported as InvalidTokenException.
            throw new InvalidTokenException("Invalid token format", e);
        }
    }

    /**
    * Gets the resumption list offset.
    *
    * @return The number of items to skip in going back to a resumption list.
    */
    public long getResumptionOffset() {
        return resumptionOffset;
    }

    /**
    * Increments offset.
    */
    public void incrementOffset() {
        // Advances by one page. For example, offset 20 with limit 10 becomes 30. The segment array
        // is updated to match.
        resumptionOffset += resumptionLimit;
        tokenSegments[1] = "" + resumptionOffset;
    }

    /**
    * Gets the resumption list size limit.
    *
    * @return The maximum number of items for each resumption list chunk.
    */
    public int getResumptionLimit() {
        return resumptionLimit;
    }

    /**
    * Gets the metadata prefix used in creating this resumption token.
    *
    * @return The metadata prefix used in creating this resumption token.
    */
    public String getMetadataPrefix() {
        return metaPrefix;
    }

    /**
    * Gets the resumption list set size.
    *
    * @return The size of the overall list.
    */
    public long getSetSize() {
        return setSize;
    }

    /**
    * Sets the resumption list set size.
    */
    public void setSetSize(long setSize) {
        this.setSize = setSize;
        tokenSegments[3]  = ""+setSize;
    }

    /**
    * Gets the resumption key to use to lookup the list value corresponding to this token.
    *
    * @return The "resume::offset::limit::setsize::metadataPrefix" string concatenation.
    */
    public String getTokenKey() {
        // Built from the fields rather than from tokenSegments. For example,
        // "resume::20::10::150::oai_dc" is produced, and the parsing constructor reads it back.
        return TOKEN_PREFIX+TOKEN_SEPARATOR+
        getResumptionOffset()+TOKEN_SEPARATOR+getResumptionLimit()+TOKEN_SEPARATOR+
        getSetSize()+TOKEN_SEPARATOR+getMetadataPrefix();
    }
}
