package com.talrabex.insight.oai;

import com.talrabex.insight.oai.iface.IMessageWriter;
import com.talrabex.insight.oai.iface.IOAIConstants;
import com.talrabex.insight.oai.iface.IPropertySource;
import com.talrabex.insight.oai.iface.IRequestHandler;
import com.talrabex.insight.oai.iface.IVerbHandler;
import com.talrabex.insight.oai.iface.IViewRenderer;

import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.xml.sax.EntityResolver;
import org.xml.sax.SAXException;

/**
* Provides base functionality for request handler implementations.
*/
public class BaseRequestHandler implements IViewRenderer, IPropertySource,
																					IOAIConstants, IRequestHandler {

	/**
	 * Stays null until setVerbHandler is called, and render needs it to be set.
	 */
	protected IVerbHandler verbHandler;
	protected HttpServletRequest activeRequest;
	protected HttpServletResponse activeResponse;
	protected Properties configProps;
	protected IMessageWriter logger = IMessageWriter.NULL_MESSAGE_WRITER;
	protected HashMap requestContextMap;
	protected String parserClassName;
	protected EntityResolver resolver;

	/**
	* Creates a new <code>BaseRequestHandler</code> object with the notable exception of
	* not initializing any <code>IVerbHandler</code> reference.  This reference must be
	* set before attempting to process a request.
	*
	* @param logger The logger to use for this handler.
	* @param configProps The properties to use for configuration of the handler.
	* @param parserClassName The SAX parser implementation class name.
	* @param resolver The SAX EntityResolver instance to use.
	*/
	BaseRequestHandler(IMessageWriter logger, Properties configProps, String
														parserClassName, EntityResolver resolver) throws SAXException{

		this.logger = logger;
		this.configProps = configProps;
		this.parserClassName = parserClassName;
		this.resolver = resolver;
	}

	/**
	* Sets the reference to the active verb handler, and performs other initialization
	* for processing a request.
	*/
	public void setVerbHandler(IVerbHandler verbHandler) {

		this.verbHandler = verbHandler;
		// A new map on each call keeps objects registered during one request out of the next.
		// getRequestObject and setRequestObject have no map until this has run.
		requestContextMap = new HashMap();
	}

	/**
	* Process the given request and write the results into the output stream provided.
	*
	* @param urlMapping The URL string substitution mappings (not used).
	* @param request The request to process.
	* @param response The <code>HttpServletResponse</code> receiving the output
	* stream directly. 
	* 
	* @throws Exception If any error occurs during parsing/processing/output.
	*/
	public void render(Map urlMapping, HttpServletRequest request, HttpServletResponse response) throws Exception {

		long stTime = System.currentTimeMillis();
		// These are kept in fields so getProperty and getObject can reach them while the verb
		// handler is rendering.
		activeRequest = request;
		activeResponse = response;
		// The content type is set before getWriter, because the servlet API ignores a charset that
		// is set after the writer has been obtained.
		response.setContentType(verbHandler.getResponseContentType());
		PrintWriter out = response.getWriter();
		verbHandler.renderResponseHeader(out);
		// The body is rendered into memory first. A write error is then replaced by the error
		// list, and no partial body is sent. A request turned away keeps the request element
		// written before validation, followed by the error list. Header and footer are written in
		// every case.
		ByteArrayOutputStream bOut = new ByteArrayOutputStream(4096);
		PrintWriter tempOut = new PrintWriter(bOut);

		Map params = new HashMap();

		// Only the first value of a repeated parameter is kept, because getParameter returns the
		// first one.
		for (Enumeration e = request.getParameterNames(); e.hasMoreElements();) {

			String param = (String) e.nextElement();
			params.put(param, request.getParameter(param));
		}

		Vector errorList = new Vector();

		if (verbHandler.render(this, errorList, params, this, tempOut)) {

			tempOut.flush();

			// PrintWriter does not throw on a write failure; checkError is the only way to detect
			// it.
			if (!tempOut.checkError()) {

				out.print(bOut.toString());
				tempOut.close();

			} else {

				verbHandler.renderErrorList(out, errorList);
			}

		} else {

			tempOut.flush();
			out.print(bOut.toString());
			verbHandler.renderErrorList(out, errorList);
		}

		verbHandler.renderResponseFooter(out);

		// The elapsed time is logged in milliseconds.
		logger.writeInfo("oai.process.result.timing", new Object[]{"" + (System.currentTimeMillis() - stTime)});
	}


	////// IPropertySource interface implementation

	/**
	* Gets the property value in the OAI property file or servlet request
	* for the key specified.
	*
	* @param key The key for the property value being requested.
	* @return The property value in the OAI property file or servlet request, or
	* <code>null</code> if the key given doesn't exist as a property.
	*/
	public String getProperty(String key) {

		return getProperty(key, null);
	}

	/**
	* Gets the property value in the OAI property file or servlet request
	* for the key specified.
	*
	* @param key The key for the property value being requested.
	* @param defaultValue The default value to use for the property if it doesn't exist.
	* @return The property value in the OAI property file or servlet request, or the
	* given default value if the key provided doesn't exist as a property.
	*/
	public String getProperty(String key, String defaultValue) {

		// A null key returns the default instead of failing.
		if (key == null) {

			return defaultValue;

		} else if (key.equals("$$requesturl$$")) {

			return activeRequest.getRequestURL().toString();

		} else {

			// A request parameter with the same name takes precedence over the configured
			// property.
			String value = activeRequest.getParameter(key);

			if (value == null) {

				value = configProps.getProperty(key, defaultValue);
			}

			return value;
		}
	}

	/**
	* Gets an Object in the IPropertySource object map based on the key specified.
	*
	* @param key The key for the object being requested.
	* @return The object in this property source object map for the key specified.
	* Currently the only objects available are for keys "$$requesthandler$$",
	* "$$request$$", and "$$response$$"; any other key returns <code>null</code>.
	*/
	public Object getObject(String key) {

		// The key must be non-null.
		if (key.equals("$$requesthandler$$")) {

			return this;

		} else if (key.equals("$$request$$")) {

			return activeRequest;

		} else if (key.equals("$$response$$")) {

			return activeResponse;

		} else {

			return null;
		}
	}

	/**
	* Get an enumeration of properties available for retrieval.
	*/
	public Enumeration propertyNames() {

		return null;
	}

	/**
	* Set the properties to be used for retrieving configuration data.
	*
	* @param props The properties to use for this request.
	*/
	public void setConfigurationProperties(Properties props) {

		configProps = props;
	}


	////// IRequestHandler interface implementation

	/**
	* Gets a request scoped object that has been registered in this request handler.
	*
	* @param key The key associated with the requested object.
	* @return The requested object, or null it has not been registered under the key
	* requested.
	*/
	public Object getRequestObject(String key) {

		return requestContextMap.get(key);
	}

	/**
	* Registers an object in this request handler for retrieval later under the key
	* specified.
	*
	* @param key The key associated with the registered object.
	* @param obj The object being registered with a handler instance.
	* @return The previously registered object instance under the same key, or null.
	*/
	public Object setRequestObject(String key, Object obj) {

		return requestContextMap.put(key, obj);
	}

	/**
	* A stub method to implement the more appropriate version in the subclass.
	*
	* @param prefix The metadata prefix to be validated.
	* @return <code>true</code> if the metadata prefix is one supported by
	* this OAI server.
	*/
	public boolean isValidMetadataPrefix(String prefix) {

		// Only "oai_dc" and "insight" are accepted, and the case must match. A null prefix gives
		// false.
		return (prefix != null && (prefix.equals("oai_dc") || prefix.equals("insight")));
	}

	/**
	* A stub method to implement the more appropriate version in the subclass.
	* 
	* @return The current earliest datestamp for this OAI server.
	*/
	public String getEarliestDatestamp() {

		String startTime = "99991231";

		return (startTime.equals("99991231") ? "19700101" : startTime);
	}
}
