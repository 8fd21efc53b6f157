package com.velvorix.routing6;

import com.velvorix.RDF_Viewer.RDFViewerComponent;

import java.awt.Component;
import java.awt.Container;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.function.Predicate;

/**
 * The host stand-in as the tests use it: it keeps the messages it would show and the URLs it is asked
 * for.
 */
class TestHost extends RDFViewerComponent
{
	private static final long serialVersionUID = 1L;

	final List<String> messages = new ArrayList<String>();
	final List<String> requests = new ArrayList<String>();

	/** The two stand-in plug-ins and the routing plug-in, started as the host starts them. */
	static TestHost start(Properties session) throws Exception
	{
		TestHost host = new TestHost();
		host.addPlugin("RDF Display", new com.velvorix.rdf_psf_lite_mapdisplay.Controller());
		host.addPlugin("Router", new com.velvorix.router_gui.Controller());
		host.addPlugin("Routing 6", new Controller());
		host.startPlugins(session);
		return host;
	}

	@Override
	public void showErrorMessageBox(String message, Throwable t)
	{
		messages.add(message);
	}

	@Override
	public InputStream httpRequest(String url, String user, String password, String[] headerNames, String[] headerValues) throws IOException
	{
		requests.add(url);
		return super.httpRequest(url, user, password, headerNames, headerValues);
	}

	static <T extends Component> T find(Container container, Class<T> type, Predicate<T> test)
	{
		for (Component child : container.getComponents())
		{
			if (type.isInstance(child) && test.test(type.cast(child))) return type.cast(child);
			if (child instanceof Container)
			{
				T found = find((Container) child, type, test);
				if (found != null) return found;
			}
		}
		return null;
	}
}
