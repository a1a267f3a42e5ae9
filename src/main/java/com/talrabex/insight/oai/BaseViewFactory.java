package com.talrabex.insight.oai;

import com.talrabex.insight.oai.iface.IOAIConstants;
import com.talrabex.insight.oai.iface.IViewFactory;

import org.xml.sax.EntityResolver;

/**
 * Base View Factory, implements a ViewFactory
 * This class would be used for Factories that product instances of 
 * classes that can be reused.
 */
public abstract class BaseViewFactory extends BaseReusableObjectFactory
    implements IViewFactory, IOAIConstants
{
    // instance variables
	protected String parserClassName;
	protected String wirelessCompatMode;
	protected String invalidXMLReplacement;
	protected EntityResolver resolver;

    public BaseViewFactory(EntityResolver resolver) {
        super();
		this.resolver = resolver;
    }

    /**
     * Ininitialization of this class.
     */
    public boolean init() throws Exception
    {
        // Configuration problems are logged and recorded in inited rather than thrown, so every
        // setting is read before the result is returned.
        boolean inited = true;

        wirelessCompatMode = configProps.getProperty("wireless_compatibility_mode");
        parserClassName = configProps.getProperty("parser_classname");
		if (parserClassName == null || parserClassName.equals("")) {
			inited = false;
			logger.writeWarning("oai.config.missing_parameter",
				new Object[]{"parser_classname"});
		} else {
			try {
				// This only checks that the class can be loaded. A missing class marks init as
				// failed, but setup continues.
				Class.forName(parserClassName);
				logger.writeInfo("oai.config.param_valid",
					new Object[]{"parser_classname", parserClassName});
			} catch (ClassNotFoundException e) {
				inited = false;
				logger.writeWarning("oai.config.bad_class",
					new Object[]{parserClassName});
			}
		}

        invalidXMLReplacement = configProps.getProperty("invalid_xml_replacement");
        // The literal configuration value "null" means no replacement.
        if (invalidXMLReplacement != null && invalidXMLReplacement.equals("null")) {
            invalidXMLReplacement = null;
        }

        // call the base class init() in every case
        inited = super.init() && inited;

        return inited;
    }
}
