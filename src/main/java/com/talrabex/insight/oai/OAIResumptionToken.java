package com.talrabex.insight.oai;

import com.talrabex.insight.oai.iface.IOAIRequestHandler;
import com.talrabex.insight.oai.util.InvalidTokenException;

/**
* Extends BasicResumptionToken and adds setSpec.
*/
public class OAIResumptionToken extends BasicResumptionToken
{
    protected String setSpec = "";

    public OAIResumptionToken(int resumptionLimit, String metaPrefix, String setSpec) {

        super(resumptionLimit, metaPrefix);

        // Drops the first 11 characters, which is the length of "collection:". For example,
        // "collection:a:b" gives "a:b". Shorter input throws.
        this.setSpec = setSpec.substring(11);
    }

    /**
    * Creates a new OAIResumptionToken object by using the token string provided to
    * initialize a OAI request-specific set of values for perusing a list of records.
    * 
    * @param oaiHandler The latest request handler performing all parameter validation.
    * @param resumptionToken The encoded resumption token parameters.
    * @throws InvalidTokenException If the given resumption token string is not a valid
    * resumption token key format.
    */
    public OAIResumptionToken(IOAIRequestHandler oaiHandler, String resumptionToken) throws InvalidTokenException {

        super(oaiHandler, resumptionToken);

        // Exactly six segments are required. A setSpec that contains "::" splits further and is
        // rejected.
        if (tokenSegments.length != 6)
            throw new InvalidTokenException("Invalid token format");

        setSpec = tokenSegments[5];

        // The all-collections set of a listing without a set is taken as it is; any other set
        // must name a collection of oaiHandler.
        if (!setSpec.equals("-1:ALL:-1:-1") && !oaiHandler.isValidCollectionID(setSpec))
            throw new InvalidTokenException("Invalid setSpec");
    }
    
    protected void initializeTokenArray()
    {
    	// Allocated before calling super, so the base method finds a non-empty array and keeps
    	// this six-slot one.
    	tokenSegments = new String[6];
    	
    	super.initializeTokenArray();
    	
    	tokenSegments[5] = setSpec;
    }

    /**
    * Gets the set specifier used in constructing this resumption token.
    *
    * @return The set specifier used in constructing this resumption token.
    */
    public String getSetSpec() {

        return setSpec;
    }

    /**
    * Gets the resumption key
    * @return The "resume::offset::limit::setsize::metadataPrefix::setSpec" string concatenation.
    */
    public String getTokenKey() {

        // Appends the setSpec segment. For example, "resume::20::10::150::oai_dc::a::b" is
        // produced for the cid "a::b".
        return super.getTokenKey()+TOKEN_SEPARATOR+getSetSpec();
    }

}
