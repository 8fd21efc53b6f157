// Stand-in for the map viewer host (not part of this project): the map, a plain lat/lon-to-pixel
// view that draws its workflow elements in order.
package com.velvorix.RDF_Viewer;

import com.velvorix.rdf_psf_lite.renderer.MDContext;
import com.velvorix.rdf_psf_lite.renderer.MDWorkflowElement;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import javax.swing.JPanel;

public class MapComponent extends JPanel
{
	private static final long serialVersionUID = 1L;

	private static final double PIXELS_PER_DEGREE = 2000;

	private final TreeMap<Integer, List<MDWorkflowElement>> workflow = new TreeMap<Integer, List<MDWorkflowElement>>();

	private double centerLat = 52.52;
	private double centerLon = 13.40;

	public MapComponent()
	{
		setBackground(Color.WHITE);
	}

	public void addWorkflowElement(MDWorkflowElement element, int order)
	{
		if (!workflow.containsKey(order)) workflow.put(order, new ArrayList<MDWorkflowElement>());
		workflow.get(order).add(element);
	}

	public List<MDWorkflowElement> getWorkflowElements()
	{
		List<MDWorkflowElement> elements = new ArrayList<MDWorkflowElement>();
		for (List<MDWorkflowElement> sameOrder : workflow.values()) elements.addAll(sameOrder);
		return elements;
	}

	/** Longitude first. */
	public void centerMap(double lon, double lat, boolean animated, boolean redraw)
	{
		centerLon = lon;
		centerLat = lat;
		repaint();
	}

	public Point2D toPixel(double lat, double lon)
	{
		return new Point2D.Double(getWidth() / 2.0 + (lon - centerLon) * PIXELS_PER_DEGREE * Math.cos(Math.toRadians(centerLat)),
				getHeight() / 2.0 - (lat - centerLat) * PIXELS_PER_DEGREE);
	}

	/** Latitude and longitude of a pixel. */
	public double[] toLatLon(int x, int y)
	{
		return new double[] { centerLat - (y - getHeight() / 2.0) / PIXELS_PER_DEGREE,
				centerLon + (x - getWidth() / 2.0) / PIXELS_PER_DEGREE / Math.cos(Math.toRadians(centerLat)) };
	}

	@Override
	protected void paintComponent(Graphics g)
	{
		super.paintComponent(g);
		Graphics2D g2 = (Graphics2D) g;
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		MDContext context = new MDContext(g2, this);
		for (MDWorkflowElement element : getWorkflowElements())
		{
			try
			{
				element.render(context);
			}
			catch (Exception e)
			{
				throw new IllegalStateException(e);
			}
		}
	}
}
