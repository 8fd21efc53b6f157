// Stand-in for the map viewer host (not part of this project): the session state handed to init1.
package com.velvorix.RDF_Viewer;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

public class RDFViewerProperties extends Properties
{
	private static final long serialVersionUID = 1L;

	/** Keys offered in the host's settings, with their labels. */
	public final Map<String, String> settings = new LinkedHashMap<String, String>();

	public void addToSettings(String key, String label, boolean editable)
	{
		settings.put(key, label);
	}
}
