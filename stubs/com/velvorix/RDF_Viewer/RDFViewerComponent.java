// Stand-in for the map viewer host (not part of this project): keeps the plug-ins, the map and the
// plug-in windows, and serves the plug-ins' HTTP requests.
package com.velvorix.RDF_Viewer;

import java.awt.BorderLayout;
import java.awt.Component;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class RDFViewerComponent extends JPanel
{
	private static final long serialVersionUID = 1L;

	private final Map<String, Plugin> plugins = new LinkedHashMap<String, Plugin>();

	private final MapComponent mapComponent = new MapComponent();

	/** One tab per plug-in window, titled by the window's name, with its group as tool tip. */
	public final JTabbedPane pluginWindows = new JTabbedPane();

	public RDFViewerComponent()
	{
		super(new BorderLayout());
		add(mapComponent, BorderLayout.CENTER);
		add(pluginWindows, BorderLayout.EAST);
	}

	public void addPlugin(String name, Plugin plugin)
	{
		plugins.put(name, plugin);
	}

	/** As the host does: init1 on every plug-in, then init2 on every plug-in. */
	public void startPlugins(Properties userSessionState) throws Exception
	{
		for (Map.Entry<String, Plugin> entry : plugins.entrySet())
			entry.getValue().init1(entry.getKey(), null, userSessionState);
		for (Plugin plugin : plugins.values())
			plugin.init2(this);
	}

	public void shutdownPlugins()
	{
		for (Plugin plugin : plugins.values())
			plugin.shutdown();
	}

	public Plugin getPluginByName(String name)
	{
		return plugins.get(name);
	}

	public void pluginWindowRegister(Component window, String group)
	{
		pluginWindows.addTab(window.getName(), null, window, group);
	}

	public MapComponent getMapComponent()
	{
		return mapComponent;
	}

	public void showErrorMessageBox(String message, Throwable t)
	{
		if (t != null) t.printStackTrace();
		JOptionPane.showMessageDialog(this, message, "Error", JOptionPane.ERROR_MESSAGE);
	}

	/** HTTP GET of the URL; the stand-in sends no credentials or headers. */
	public InputStream httpRequest(String url, String user, String password, String[] headerNames, String[] headerValues) throws IOException
	{
		return new URL(url).openStream();
	}
}
