// Stand-in for the map viewer host (not part of this project): draws map objects on the map's
// Graphics2D.
package com.velvorix.rdf_psf_lite.renderer;

import com.velvorix.RDF_Viewer.MapComponent;
import com.velvorix.rdf_psf_lite.map_object.MapDisplayObjectPolygon;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;

public class MDContext
{
	private final Graphics2D graphics;
	private final MapComponent map;

	public MDContext(Graphics2D graphics, MapComponent map)
	{
		this.graphics = graphics;
		this.map = map;
	}

	private Path2D path(double[] latLonZ)
	{
		Path2D path = new Path2D.Double();
		for (int i = 0; i + 1 < latLonZ.length; i += 3)
		{
			Point2D p = map.toPixel(latLonZ[i], latLonZ[i + 1]);
			if (i == 0) path.moveTo(p.getX(), p.getY());
			else path.lineTo(p.getX(), p.getY());
		}
		return path;
	}

	public void renderPolygon(MapDisplayObjectPolygon polygon, Color color, Color fillColor, Color outlineColor, Stroke stroke, String label, int layer)
	{
		Path2D path = path(polygon.latLonZ);
		path.closePath();
		graphics.setColor(fillColor);
		graphics.fill(path);
		graphics.setColor(outlineColor);
		graphics.setStroke(stroke);
		graphics.draw(path);
	}

	/** Draws the lat/lon/height triples as a line, with the label at its first point. */
	public void renderPolyLine(double[] latLonZ, Color color, Color outlineColor, Stroke stroke, String label, int layer, boolean arrows, double offset)
	{
		graphics.setColor(color);
		graphics.setStroke(stroke);
		graphics.draw(path(latLonZ));
		if (label != null && latLonZ.length >= 2)
		{
			Point2D p = map.toPixel(latLonZ[0], latLonZ[1]);
			graphics.setColor(outlineColor);
			graphics.drawString(label, (float) p.getX() + 8, (float) p.getY() - 8);
		}
	}
}
