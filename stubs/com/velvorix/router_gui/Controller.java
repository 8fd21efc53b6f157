// Stand-in for the host's "Router" plug-in (not part of this project): keeps the way points picked
// by right-clicks on the map, draws them, and keeps and shows the link ids of a computed route.
package com.velvorix.router_gui;

import com.velvorix.RDF_Viewer.MapComponent;
import com.velvorix.RDF_Viewer.Plugin;
import com.velvorix.RDF_Viewer.RDFViewerComponent;
import com.velvorix.rdf_psf_lite.map_object.MapDisplayObjectRoadLink;
import com.velvorix.rdf_psf_lite.renderer.MDContext;
import com.velvorix.rdf_psf_lite.renderer.MDWorkflowElement;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Stroke;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.w3c.dom.Element;

public class Controller implements Plugin, MDWorkflowElement
{
	private static final Stroke WAY_POINT_STROKE = new BasicStroke(12f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);

	private final List<MapDisplayObjectRoadLink> wayPoints = new ArrayList<MapDisplayObjectRoadLink>();

	/** Link ids of the last route computed by another plug-in. */
	public int[] routeLinkIds = new int[0];

	private final JTextArea stateText = new JTextArea(10, 24);

	private MapComponent map;

	public void init1(String name, Element config, Properties userSessionState)
	{
	}

	public void init2(RDFViewerComponent mainComponent)
	{
		map = mainComponent.getMapComponent();
		map.addWorkflowElement(this, 400);
		map.addMouseListener(new MouseAdapter()
		{
			public void mouseClicked(MouseEvent e)
			{
				if (!SwingUtilities.isRightMouseButton(e)) return;
				double[] latLon = map.toLatLon(e.getX(), e.getY());
				wayPoints.add(new MapDisplayObjectRoadLink(new double[] { latLon[0], latLon[1], 0 }, "WayPoint"));
				showState();
			}
		});

		JButton clearButton = new JButton("Clear way points");
		clearButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				wayPoints.clear();
				showState();
			}
		});
		stateText.setEditable(false);
		stateText.setLineWrap(true);
		JPanel window = new JPanel(new BorderLayout());
		window.setName("Router");
		window.add(clearButton, BorderLayout.NORTH);
		window.add(new JScrollPane(stateText), BorderLayout.CENTER);
		mainComponent.pluginWindowRegister(window, "Router");
		showState();
	}

	public void shutdown()
	{
	}

	private void showState()
	{
		stateText.setText("Way points (right-click in the map): " + wayPoints.size() + "\nRoute link ids: " + Arrays.toString(routeLinkIds));
		map.repaint();
	}

	public List<MapDisplayObjectRoadLink> getWayPoints()
	{
		return wayPoints;
	}

	public void routeComputedExternally(int[] linkIds)
	{
		routeLinkIds = linkIds;
		showState();
	}

	public void zoomToRoute()
	{
		map.repaint();
	}

	public void render(MDContext context)
	{
		for (int i = 0; i < wayPoints.size(); i++)
		{
			double[] p = wayPoints.get(i).latLonZ;
			context.renderPolyLine(new double[] { p[0], p[1], 0, p[0], p[1], 0 }, Color.RED, Color.BLACK, WAY_POINT_STROKE, String.valueOf(i), 0, false, 0d);
		}
	}
}
