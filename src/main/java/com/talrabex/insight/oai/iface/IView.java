package com.talrabex.insight.oai.iface;

/**
 * A view handed out by a view factory for one request.
 */
public interface IView extends IViewRenderer {
}
