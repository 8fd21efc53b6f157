/*
 * Draws the Model's current results on the map. The constructor registers this object with the map
 * component, passing the value 300, after which the map calls render. Each result's position in
 * the results list also indexes the Model's color list; without a color there, polygons fall back
 * to semi-transparent green and polylines to gray.
 */
package com.velvorix.routing6;

import com.velvorix.RDF_Viewer.RDFViewerComponent;
import com.velvorix.rdf_psf_lite.map_object.MapDisplayObject;
import com.velvorix.rdf_psf_lite.map_object.MapDisplayObjectPolygon;
import com.velvorix.rdf_psf_lite.map_object.MapDisplayObjectPolyline;
import com.velvorix.rdf_psf_lite.renderer.MDContext;
import com.velvorix.rdf_psf_lite.renderer.MDWorkflowElement;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Stroke;
import java.util.List;

public class MapRenderer implements MDWorkflowElement
{
    private RDFViewerComponent mainComponent;
    private Model model;
    
    /**
     * Wide stroke used for route polylines.
     */
    private static final Stroke POINT_STROKE = new BasicStroke(7.0f);
    private static final Stroke POLY_STROKE = new BasicStroke(1.0f);
    
    public MapRenderer(RDFViewerComponent mainComponent, Model model)
    {
        this.mainComponent = mainComponent;
        this.model = model;
        this.mainComponent.getMapComponent().addWorkflowElement(this, 300);
    }
    
    public void render(MDContext context)
    throws Exception
    {
        // Nothing is drawn before the first successful request or after an isoline response
        // without isolines.
        if (model.resultsEmpty()) return;
        
        List<MapDisplayObject> results = model.getResults();
        // Counts every result, not only polylines, so result i always pairs with color i.
        int i = 0;
        
        List<Color> colors = model.getColors();
       
        for(MapDisplayObject cur:results)
        {
            if(cur instanceof MapDisplayObjectPolygon)
            {
                Color curColor = null;
                if(colors.size()>i)
                    curColor = colors.get(i);
                
                // For example, an isoline request adds no colors, so its polygon gets the green
                // fallback.
                Color blackTransparent = new Color(0,0,0,128);
                Color greenTransparent = new Color(0,240,0,128);

                context.renderPolygon (  (MapDisplayObjectPolygon)cur, blackTransparent, curColor==null?greenTransparent:curColor, Color.BLACK, POLY_STROKE, "RouteIsoline", 0);
                
            }
            else if(cur instanceof MapDisplayObjectPolyline)
            {
                Color curColor = null;
                if(colors.size()>i)
                    curColor = colors.get(i);
                
                // Example: with shortest and scenic selected, the colors are black then yellow, so
                // the first route line is black, the second yellow, and a third would be gray.
                context.renderPolyLine(cur.latLonZ, curColor==null?Color.GRAY:curColor, Color.BLACK, POINT_STROKE, null, 0, false, 0d);
            }
            ++i;
        }
    }
}
