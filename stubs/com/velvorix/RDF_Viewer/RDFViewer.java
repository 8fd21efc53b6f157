// Stand-in for the map viewer host (not part of this project): its start. Loads the session file
// named by the argument, starts the "RDF Display" and "Router" stand-ins and the routing plug-in,
// and on closing shuts them down and stores the session file.
package com.velvorix.RDF_Viewer;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.swing.JFrame;

import org.apache.log4j.BasicConfigurator;

public class RDFViewer
{
	public static void main(final String[] args) throws Exception
	{
		BasicConfigurator.configure();
		final RDFViewerProperties session = new RDFViewerProperties();
		try (InputStream in = new FileInputStream(args[0]))
		{
			session.load(in);
		}

		final RDFViewerComponent viewer = new RDFViewerComponent();
		viewer.addPlugin("RDF Display", new com.velvorix.rdf_psf_lite_mapdisplay.Controller());
		viewer.addPlugin("Router", new com.velvorix.router_gui.Controller());
		viewer.addPlugin("Routing 6", new com.velvorix.routing6.Controller());
		viewer.startPlugins(session);

		JFrame frame = new JFrame("Map viewer");
		frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		frame.addWindowListener(new WindowAdapter()
		{
			public void windowClosing(WindowEvent e)
			{
				viewer.shutdownPlugins();
				try (OutputStream out = new FileOutputStream(args[0]))
				{
					session.store(out, "map viewer session");
				}
				catch (IOException ex)
				{
					ex.printStackTrace();
				}
			}
		});
		frame.add(viewer);
		frame.setSize(1300, 850);
		frame.setVisible(true);
	}
}
