/*
 * Checks how the routing plug-in starts in the host. Beside the display and router plug-ins, it
 * must put its config panel in a scroll-pane tab "Routing 6" in group "Live Services" and add a
 * MapRenderer to the map. Without the router plug-in, starting must throw.
 */
package com.velvorix.routing6;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.velvorix.RDF_Viewer.RDFViewerProperties;

import javax.swing.JScrollPane;

import org.junit.Test;

public class PluginStartTest
{
	@Test
	public void startRegistersThePanelAsLiveServicesWindowAndTheRendererOnTheMap() throws Exception
	{
		TestHost host = TestHost.start(new RDFViewerProperties());
		Controller controller = (Controller) host.getPluginByName("Routing 6");

		int tab = host.pluginWindows.indexOfTab("Routing 6");
		assertEquals("Live Services", host.pluginWindows.getToolTipTextAt(tab));
		// assertSame checks that the tab's scroll pane shows the controller's own panel object.
		assertSame(controller.configPanel, ((JScrollPane) host.pluginWindows.getComponentAt(tab)).getViewport().getView());
		assertTrue(host.getMapComponent().getWorkflowElements().stream().anyMatch(e -> e instanceof MapRenderer));
	}

	@Test
	public void startFailsWithoutTheRouterPlugin() throws Exception
	{
		TestHost host = new TestHost();
		host.addPlugin("RDF Display", new com.velvorix.rdf_psf_lite_mapdisplay.Controller());
		host.addPlugin("Routing 6", new Controller());
		try
		{
			host.startPlugins(new RDFViewerProperties());
			// fail throws an AssertionError, which the catch of Exception below does not catch, so
			// the test fails if nothing was thrown.
			fail("init2 must fail without a Router plugin");
		}
		catch (Exception e)
		{
			assertEquals("Plugin Routing 6 requires 'Router' plugin", e.getMessage());
		}
	}
}
