// Stand-in for the host's "RDF Display" plug-in (not part of this project): only its presence is
// checked.
package com.velvorix.rdf_psf_lite_mapdisplay;

import com.velvorix.RDF_Viewer.Plugin;
import com.velvorix.RDF_Viewer.RDFViewerComponent;

import java.util.Properties;

import org.w3c.dom.Element;

public class Controller implements Plugin
{
	public void init1(String name, Element config, Properties userSessionState)
	{
	}

	public void init2(RDFViewerComponent mainComponent)
	{
	}

	public void shutdown()
	{
	}
}
