package com.talrabex.insight.oai;

import com.talrabex.insight.core.util.CoreUtilities;
import com.talrabex.insight.oai.iface.IOAIConstants;
import com.talrabex.insight.oai.iface.IOAISkeletonManager;
import com.talrabex.insight.oai.util.Assert;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/**
* Manages the portions of a pre-constructed XML document marked with subsitution or
* insert markers.
* <p>
* The current implimentation assumes the following format of the template file:
*<br>Text outside of the "{markername}" enclosure will be added to the
* resultset verbatim at retrieval time.
*<br>Text between the "{" & "}", non greedy,
* will be substituted by the call to the <code> prepare()</code> method with the value
* corresponding to the position of that marker.  The marker name is matched against
* the zero-based index into the array of values passed into the <code>prepare()</code> method.
*/

public class OAIRequestSkeletonManager implements IOAISkeletonManager, IOAIConstants
{
    public static final String NL = System.getProperty("line.separator");

    //
    // Instance variables
    //

    // contains list of TextElement
    protected Vector skeletonList  = new Vector();
    protected Map markerMap        = new HashMap();

    /**
     * Holds literal template text. An InsertMarker starts out empty and receives its text from
     * prepare.
     */
    private class TextElement {
        String line;

        TextElement(String line) {
            setLine(line);
        }

        void setLine(String line) {
            this.line = line;
        }
    }

    private class InsertMarker extends TextElement {

        InsertMarker() {
            super("");
        }
    }

    OAIRequestSkeletonManager(String skeletonResPath) throws Exception {
        Assert.notNull(skeletonResPath);

        BufferedReader br;

        // The classpath: prefix is added when it is missing, so plain resource paths also resolve
        // from the classpath.
        if (!skeletonResPath.startsWith("classpath:"))
            skeletonResPath = "classpath:" + skeletonResPath;

        br = new BufferedReader(new InputStreamReader(CoreUtilities.getInputStream(this, skeletonResPath)));

        String line;
        int posInLine;
        int endPos;

        StringBuffer stringBuf = new StringBuffer();

        while ((line = br.readLine()) != null) {
        processLine:
            for (;line != null;) {
                posInLine = line.indexOf("{");

                // A line with no "{" is kept together with a line separator. Text builds up across
                // lines until the next marker flushes it.
                if (posInLine < 0) {

                    stringBuf.append(line + NL);
                    line = null;
                    break processLine;
                }

                stringBuf.append(line.substring(0, posInLine));

                if (stringBuf.length() > 0) {
                    skeletonList.add(new TextElement(stringBuf.toString()));
                    stringBuf.setLength(0);
                }

                String afterBrace = line.substring(posInLine+1);
                endPos = afterBrace.indexOf("}");

                // endPos > 0 requires a non-empty name. For "{}", or a "{" with no "}" on the same
                // line, only the "{" is dropped and scanning resumes after it.
                if (endPos > 0) {
                    String markerNumString = afterBrace.substring(0, endPos);
                    // Skips past the closing brace. For "a{0}b", posInLine 1 and endPos 1 leave
                    // "b".
                    line = line.substring(posInLine+endPos+1 + 1);

                    // Add an InsertMarker in place of the marker
                    InsertMarker insertMarker = new InsertMarker();

                    skeletonList.add(insertMarker);

                    // Markers with the same name share one list, so prepare fills every
                    // occurrence.
                    Vector pattern = (Vector)markerMap.get(markerNumString.intern());

                    if (pattern == null) {
                        markerMap.put(markerNumString.intern(),
                            pattern = new Vector());
                    }
                    pattern.add(insertMarker);
                } else {
                    line = line.substring(posInLine+1);
                }
            }
        }
        br.close();

        // add anything left over in the buffer to the skeleton
        if (stringBuf.length() > 0) {
            skeletonList.add(new TextElement(stringBuf.toString()));
        }
    }

    /**
    * Performs the subsitutions for the template file represented by this object.
    * Each marker encountered in the associated template file will be filled with the
    * corresponding entry in the array of objects given.
    *
    * @param contents The array of values to use in replacing marker tags in the
    * associated template document.
    * @return The document generation based off the underlying template file.
    */
    public synchronized String prepare(Object[] contents) {
        // Synchronized because values are written into the shared marker elements before the text
        // is joined. Without it, concurrent calls could mix their values.
        String value;
        Vector markerVector;

        // Only markers named by a decimal index such as "0" or "1" are filled, and a null element
        // throws. Markers past contents.length keep the previous call's value, or "" if they were
        // never set.
        for (int i=0; i < contents.length; i++) {
            value = contents[i].toString();

            if ((markerVector = (Vector)markerMap.get(""+i)) != null) {
                for (int j=0; j < markerVector.size(); j++) {
                    ((InsertMarker)markerVector.elementAt(j)).setLine(value);
                }
            }
        }

        StringBuffer response = new StringBuffer();

        for (int i=0; i < skeletonList.size(); i++) {
            response.append(((TextElement)skeletonList.elementAt(i)).line);
        }

        return response.toString();
    }
}
