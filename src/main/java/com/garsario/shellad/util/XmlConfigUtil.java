/*
 * Parses the more-games XML into a version, a title, numbered style names and per-style app lists.
 * init builds everything in local maps and assigns the fields only after the whole document has
 * been read. A parse error therefore keeps what the last successful init produced. The getters
 * return the fields themselves, not copies.
 */
package com.garsario.shellad.util;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import com.garsario.shellad.entity.AppData;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Reads a more-games list:
 * &lt;moregame version title&gt;&lt;style name&gt;&lt;app name icon link/&gt;...&lt;/style&gt;...&lt;/moregame&gt;.
 * An empty or broken list leaves it empty, with the version "".
 */
public class XmlConfigUtil {
	private static final String TAG = "XmlConfigUtil";

	private String version = "";
	private String title = "";
	/** 分组名，按出现顺序编号 */
	private HashMap<Integer, String> styles = new HashMap<Integer, String>();
	/** 每个分组的应用 */
	private HashMap<String, ArrayList<AppData>> allApps = new HashMap<String, ArrayList<AppData>>();

	public XmlConfigUtil(Context context) {
	}

	public void init(InputStream is) {
		HashMap<Integer, String> newStyles = new HashMap<Integer, String>();
		HashMap<String, ArrayList<AppData>> newApps = new HashMap<String, ArrayList<AppData>>();
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(is, "UTF-8");
			ArrayList<AppData> apps = null;
			String newVersion = "";
			String newTitle = "";
			// Only start tags matter and nesting is not tracked, so an app after a closing style
			// tag still joins the most recent style.
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				if (event != XmlPullParser.START_TAG) {
					continue;
				}
				if ("moregame".equals(parser.getName())) {
					newVersion = attribute(parser, "version");
					newTitle = attribute(parser, "title");
				} else if ("style".equals(parser.getName())) {
					// Each style gets a fresh list for later app tags to fill; apps before any
					// style are dropped because apps is still null.
					apps = new ArrayList<AppData>();
					// Numbering by the current size gives 0, 1, 2 in document order. A repeated
					// name gets a new number, but its list replaces the earlier one in newApps.
					newStyles.put(newStyles.size(), attribute(parser, "name"));
					newApps.put(attribute(parser, "name"), apps);
				} else if ("app".equals(parser.getName()) && apps != null) {
					apps.add(new AppData(attribute(parser, "name"), attribute(parser, "icon"), attribute(parser, "link")));
				}
			}
			version = newVersion;
			title = newTitle;
			styles = newStyles;
			allApps = newApps;
			is.close();
		} catch (Exception e) {
			Log.e(TAG, "Unreadable more-games list: " + e);
		}
	}

	private static String attribute(XmlPullParser parser, String name) {
		String value = parser.getAttributeValue(null, name);
		// A missing attribute reads as an empty string, never null.
		return value == null ? "" : value;
	}

	public String getVersion() {
		return version;
	}

	public String getTitle() {
		return title;
	}

	public HashMap<Integer, String> getStyles() {
		return styles;
	}

	public HashMap<String, ArrayList<AppData>> getAllApps() {
		return allApps;
	}
}
