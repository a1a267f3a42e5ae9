package com.talrabex.insight.oai.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A static repository file, fetched over HTTP from its url, and the document parsed from it.
 */
public class StaticRepository
{
	private final String url;
	private URLResponseResult responseResult;
	private Document repositoryDocument;
	private int recordCount;
	private int status = -1;

	StaticRepository(String url)
	{
		this.url = url;
	}

	/**
	 * Fetches the file again. After a fetch that gave a Last-Modified date it is sent as
	 * If-Modified-Since, and a 304 answer keeps the document. A 200 answer is parsed: status
	 * 0 when it holds the Identify, ListMetadataFormats and ListRecords sections, else 1.
	 * Any other answer, or a failed fetch, leaves no document and status 1.
	 */
	synchronized void refresh()
	{
		URLResponseResult result;
		try
		{
			HttpURLConnection conn = (HttpURLConnection)new URL(url).openConnection();
			if (responseResult != null && responseResult.getLastModifiedDate() > 0)
				conn.setIfModifiedSince(responseResult.getLastModifiedDate());
			int code = conn.getResponseCode();
			String body = null;
			if (code == HttpURLConnection.HTTP_OK)
			{
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				try (InputStream in = conn.getInputStream())
				{
					in.transferTo(bytes);
				}
				body = bytes.toString("UTF-8");
			}
			long lastModified = conn.getLastModified();
			if (code == HttpURLConnection.HTTP_NOT_MODIFIED && lastModified == 0)
				lastModified = responseResult.getLastModifiedDate();
			result = new URLResponseResult(code, lastModified, conn.getResponseMessage(), body);
			conn.disconnect();
		}
		catch (Exception e)
		{
			result = new URLResponseResult(e);
		}

		responseResult = result;
		if (result.isValidResponse() && result.getResponseCode() == HttpURLConnection.HTTP_NOT_MODIFIED
				&& repositoryDocument != null)
			return;

		repositoryDocument = null;
		recordCount = 0;
		status = 1;
		if (result.isValidResponse() && result.getResponseCode() == HttpURLConnection.HTTP_OK)
			parse(result.getUrlData());
	}

	private void parse(String data)
	{
		try
		{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setIgnoringComments(true);
			Document doc = factory.newDocumentBuilder().parse(new ByteArrayInputStream(data.getBytes("UTF-8")));
			removeWhitespace(doc.getDocumentElement());
			Element root = doc.getDocumentElement();
			Node records = root.getElementsByTagName("ListRecords").item(0);
			if (records == null || root.getElementsByTagName("Identify").getLength() == 0
					|| root.getElementsByTagName("ListMetadataFormats").getLength() == 0)
				return;
			repositoryDocument = doc;
			recordCount = records.getChildNodes().getLength();
			status = 0;
		}
		catch (Exception e)
		{
			// not XML: status stays 1
		}
	}

	/**
	 * Drops the text nodes that hold only white space, so the handlers find element children
	 * where the file is indented.
	 */
	private static void removeWhitespace(Node node)
	{
		Node child = node.getFirstChild();
		while (child != null)
		{
			Node next = child.getNextSibling();
			if (child.getNodeType() == Node.TEXT_NODE && child.getNodeValue().trim().length() == 0)
				node.removeChild(child);
			else
				removeWhitespace(child);
			child = next;
		}
	}

	public synchronized int getRecordCount()
	{
		return recordCount;
	}

	public synchronized Document getRepositoryDocument()
	{
		return repositoryDocument;
	}

	/**
	 * @return -1 while the first fetch isn't done, 1 when the fetch failed or the file isn't a
	 * static repository, 0 when it is.
	 */
	public synchronized int getStatus()
	{
		return status;
	}

	public synchronized URLResponseResult getResponseResult()
	{
		return responseResult;
	}
}
