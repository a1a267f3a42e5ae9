package com.talrabex.insight.oai.iface;

/**
 *  Abstractly represent a source of configuration values and request scoped objects.
 */
public interface IPropertySource {

	/** Get the property value for the key, or null. */
	public String getProperty(String key);

	/** Get the property value for the key, or the default value. */
	public String getProperty(String key, String defaultValue);

	/** Get the object registered under the key, or null. */
	public Object getObject(String key);
}
