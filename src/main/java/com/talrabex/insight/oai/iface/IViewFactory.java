package com.talrabex.insight.oai.iface;

import javax.servlet.http.HttpServletRequest;

/**
 *  Hands out views that render a request with the given verb handler.
 */
public interface IViewFactory {

	/** Get a view that renders the request with the verb handler given. */
	public IView getViewInstance(HttpServletRequest request, IVerbHandler verbHandler) throws Exception;
}
