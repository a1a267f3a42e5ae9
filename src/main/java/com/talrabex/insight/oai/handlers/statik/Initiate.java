/*
 * Lets a client ask the registry to refresh the static repository at a given URL, and reports the
 * outcome as an HTML fragment. The servlet response is taken from the $$response$$ object in the
 * properties, so failures can be sent as HTTP errors instead of page text. The repository's status
 * and its fetch result choose the outcome: a message, a warning, a 503 with Retry-After, or a 502.
 */
package com.talrabex.insight.oai.handlers.statik;

import com.talrabex.insight.oai.iface.IPropertySource;
import com.talrabex.insight.oai.iface.IRegistry;
import com.talrabex.insight.oai.iface.IRequestHandler;
import com.talrabex.insight.oai.util.Assert;
import com.talrabex.insight.oai.util.StaticRepository;
import com.talrabex.insight.oai.util.URLResponseResult;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

public class Initiate extends BaseHTMLVerbHandler {
    protected IRegistry urlRegistry;

    public Initiate(IRegistry registry) {
        super("initiate");
        Assert.notNull(registry);
        urlRegistry = registry;
    }

    /**
     * Besides the usual parameter checks, the initiate argument itself must be present, since its
     * value is the URL handed to the registry.
     */
    protected boolean isValidRequest(IRequestHandler handler, List errorList, Map queryArgs, IPropertySource props) {
        return checkValidParameters(
            queryArgs, INITIATE_REQUIRED_ARGS, INITIATE_OPTIONAL_ARGS, errorList)
            && queryArgs.get("initiate") != null;
    }

    protected boolean renderResponse(IRequestHandler handler, List errorList, Map queryArgs,
        IPropertySource props, PrintWriter out)
        throws IOException
    {
        String em;
        String url = (String)queryArgs.get("initiate");
        HttpServletResponse resp = (HttpServletResponse)props.getObject("$$response$$");
        // A null result skips both status checks and ends in the final 502 branch.
        StaticRepository repo = urlRegistry.refreshRegistryUrl(url);
        if (repo != null) {
            if (repo.getStatus() == -1) {
                // repository is still being tested, ask the client to retry later
                resp.setIntHeader("Retry-After", 600);
                // The Retry-After header of 600 seconds is set before sendError, because sendError
                // commits the response.
                resp.sendError(HttpServletResponse.SC_SERVICE_UNAVAILABLE, "Service unavailable");
            }
            else {
                URLResponseResult response = repo.getResponseResult();
                if (response.isValidResponse()) {
                    // Only a valid result reaches this switch. A 200 gives the error message when
                    // status is 1 and the ok message otherwise. A 304 gives a warning. Every other
                    // code, for example 404, becomes a 502.
                    switch (response.getResponseCode()) {
                        case HttpURLConnection.HTTP_OK:
                            if (repo.getStatus() == 1) {
                                em = logger.getMessageSource().getMessage("oai.request.initiate.error");
                                out.println("<p class='message'>" + em + "</p>");
                            }
                            else {
                                em = logger.getMessageSource().getMessage("oai.request.initiate.ok");
                                out.println("<p class='message'>" + em + "</p>");
                            }
                            break;

                        case HttpURLConnection.HTTP_NOT_MODIFIED:
                            em = logger.getMessageSource().getMessage("oai.request.initiate.notchanged");
                            out.println("<p class='warning'>" + em + "</p>");
                            break;

                        case HttpURLConnection.HTTP_NOT_FOUND:
                        case HttpURLConnection.HTTP_FORBIDDEN:
                        default:
                            resp.sendError(HttpServletResponse.SC_BAD_GATEWAY, "Bad Gateway");
                            break;
                        }
                    }
                else {
                    resp.sendError(HttpServletResponse.SC_BAD_GATEWAY, "Bad Gateway");
                }
            }
        }
        else {
            // the repo was missing, this is the catch-all
            resp.sendError(HttpServletResponse.SC_BAD_GATEWAY, "Bad Gateway");
        }

        // Returns true even after an HTTP error has been sent.
        return true;
    }
}
