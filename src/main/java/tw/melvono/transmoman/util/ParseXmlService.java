package tw.melvono.transmoman.util;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Reads the recommendation list: each child of the root element is one entry, and each of its
 * child elements gives a value under its tag name (package, name, content, icon, url).
 */
public class ParseXmlService {

    public List<HashMap<String, String>> parseRecommendXml(InputStream inStream) throws Exception {
        List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(inStream, "UTF-8");
        HashMap<String, String> entry = null;
        for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
            if (type != XmlPullParser.START_TAG) {
                continue;
            }
            // Depth 2 is a child of the root, one entry; depth 3 is a value inside it. Deeper
            // elements are ignored.
            if (parser.getDepth() == 2) {
                entry = new HashMap<String, String>();
                list.add(entry);
            } else if (parser.getDepth() == 3 && entry != null) {
                String tag = parser.getName();
                // nextText needs plain text in the element and throws on a nested one. A repeated
                // tag keeps the last value.
                entry.put(tag, parser.nextText().trim());
            }
        }
        return list;
    }
}
