package com.talrabex.insight.oai.iface;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Writes the response to a request.
 */
public interface IViewRenderer {

	/** Render the response for the request into the servlet response. */
	public void render(Map urlMapping, HttpServletRequest request, HttpServletResponse response) throws Exception;
}
