/*
 * Renders OAI verb responses as HTML pages instead of XML, for handlers that extend this class
 * rather than BaseVerbHandler directly. It overrides the content type, the page header and footer
 * and the error listing. It also adds a helper that echoes the request parameters back in a table.
 * Every heading comes from the logger's message source, so keys such as oai.request.params must be
 * defined there.
 */
package com.talrabex.insight.oai.handlers.statik;

import com.talrabex.insight.oai.handlers.BaseVerbHandler;
import com.talrabex.insight.oai.iface.IOAIConstants;
import com.talrabex.insight.oai.iface.IOAIError;

import java.io.PrintWriter;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public abstract class BaseHTMLVerbHandler
    extends BaseVerbHandler
    implements IOAIConstants
{

    protected BaseHTMLVerbHandler(String verb)
    {
        super(verb);
    }

    /**
     * Writes one two-column row per entry of queryArgs, in the map's iteration order. Keys and
     * values must be Strings, or the casts throw ClassCastException. Both are escaped, so a
     * character such as < in a parameter shows as text and does not become markup.
     */
    protected void insertRequestParameters(String verbName, Map queryArgs, PrintWriter out)
    {
        out.println("<table class='simple'>\n");
        out.println("<tr><th class='title' >" + logger.getMessageSource().getMessage("oai.request.params") +
            "</th></tr>");

        // print out form fields
        out.println("<tr><th width='20%'>" + logger.getMessageSource().getMessage("oai.request.param.key") +
            "</th><th width='80%'>" + logger.getMessageSource().getMessage("oai.request.param.value") +
            "</th></tr>");

        for (Iterator it = queryArgs.keySet().iterator(); it.hasNext();) {
            String key = (String)it.next();
            String value = (String)queryArgs.get(key);
            out.println("<tr class='simple'><td class='title' width='20%'>" + escapeHtml(key) +
                "</td><td class='value' width='80%'>" + escapeHtml(value) + "</td></tr>");
        }

        out.println("</table>\n");
    }

    /**
     * Replaces the five HTML-special characters with entities and copies every other character
     * unchanged; for example a'b<c becomes a&#39;b&lt;c. String.valueOf turns a null argument into
     * the text "null" instead of failing.
     */
    private static String escapeHtml(String text)
    {
        String s = String.valueOf(text);
        StringBuffer buf = new StringBuffer(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '<': buf.append("&lt;"); break;
                case '>': buf.append("&gt;"); break;
                case '&': buf.append("&amp;"); break;
                case '"': buf.append("&quot;"); break;
                case '\'': buf.append("&#39;"); break;
                default: buf.append(c);
            }
        }
        return buf.toString();
    }

    // need to override these functions to get the html versions

    public String getResponseContentType()
    {
        return "text/html; charset=UTF-8";
    }

    public void renderResponseFooter(PrintWriter out)
    {
        out.println("</body></html>");
    }

    /**
     * Opens the html and body elements that renderResponseFooter closes, so the two must be called
     * as a pair around the page body. The title message takes verbName as its single argument. The
     * stylesheet link is relative, so it resolves against the URL of the page.
     */
    public void renderResponseHeader(PrintWriter out)
    {
        out.println("<!DOCTYPE HTML PUBLIC '-//IETF//DTD HTML//EN'>");
        out.println("<html>\n<head>\n<meta http-equiv='Content-Type' " +
            "content='text/html; charset=UTF-8'>\n<link rel='stylesheet' " +
            "type='text/css' href='css/oai_styles.css' />\n");
        out.println("<title>" + logger.getMessageSource().getMessage("oai.response.title", new Object[] {verbName}) +
            "</title>\n");
        out.println("</head><body>");
    }

    /**
     * Each element of errorList must be an IOAIError, or the cast throws. Its code and message are
     * written into the cells as given.
     */
    public void renderErrorList(PrintWriter out, List errorList)
    {
        IOAIError error;
        Iterator iter = errorList.iterator();

        out.println("<table class='simple'>");
        out.println("<tr><th class='title'>" + logger.getMessageSource().getMessage("oai.request.errors") +
            "</th></tr>");

        // print out header
        out.println("<tr><th width='20%'>" + logger.getMessageSource().getMessage("oai.request.error.code") +
            "</th><th width='80%'>" + logger.getMessageSource().getMessage("oai.request.error.message") +
            "</th></tr>");
        while (iter.hasNext()) {
            error = (IOAIError)iter.next();
            out.println("<tr class='simple'>" + "<td class='title' width='20%'>" +
                error.getErrorCode() + "</td><td width='80%'>" +
                error.getErrorMessage() + "</td>" + "</tr>");
        }

        out.println("</table>");
    }

}
