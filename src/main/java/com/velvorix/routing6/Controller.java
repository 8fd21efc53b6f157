/*
 * Connects a routing service to the host viewer as a plugin. The host calls init1 first, then
 * init2, which needs the name and session properties stored by init1. init2 requires the 'RDF
 * Display' and 'Router' plugins, builds the Model, its map renderer and the config panel, and
 * registers the panel as a window. The route-type flags and the vehicle mode live here and go to
 * the Model on each request. The three routing entry points show any exception in the host's error
 * box and do not rethrow it.
 */
package com.velvorix.routing6;

import com.velvorix.RDF_Viewer.Plugin;
import com.velvorix.RDF_Viewer.RDFViewerComponent;
import com.velvorix.rdf_psf_lite.map_object.MapDisplayObjectRoadLink;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.JScrollPane;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.w3c.dom.Element;

public class Controller implements Plugin
{
	RDFViewerComponent mainComponent;
	public Model       model;
	public ConfigPanel configPanel;
					   
	/**
	 * Looked up in init2 only to require that the 'RDF Display' plugin is loaded; no other code
	 * here reads it.
	 */
	private com.velvorix.rdf_psf_lite_mapdisplay.Controller mapDisplayPlugin;

	private String  name;
	
	/**
	 * Vehicle string that the Model appends after each route type, such as "fastestNow;car". It is
	 * "car" after init1.
	 */
	private String  mode;
	/**
	 * Fastest is switched on at the end of init2; the other four flags start false.
	 */
	private boolean fastest;
	private boolean shortest;
	private boolean direct;
	private boolean economic;
	private boolean scenic;
	
	public   Properties userSessionState;
	private  JScrollPane configScrollPane;
	
	com.velvorix.router_gui.Controller routingPlugin;
	
	public Logger logger;
	
	/*
	 * Plugin entry
	 */

	public void init1(String name, Element config, Properties userSessionState1) throws Exception
	{
		this.name  = name;
		this.userSessionState = userSessionState1;
		mode = "car";
		logger = Logger.getLogger(getClass());
		// Level.ALL lets the request URLs and maneuver lists logged below always pass this
		// logger's own level check.
		logger.setLevel(Level.ALL);
	}

	public void init2(RDFViewerComponent mainComponent1) throws Exception
	{
		this.mainComponent  = mainComponent1;

		mapDisplayPlugin    = (com.velvorix.rdf_psf_lite_mapdisplay.Controller) this.mainComponent.getPluginByName("RDF Display");
		if (mapDisplayPlugin == null) throw new Exception(name + " plugin requires 'RDF Display' plugin");

		routingPlugin = (com.velvorix.router_gui.Controller) this.mainComponent.getPluginByName("Router");
		if (routingPlugin == null) throw new Exception("Plugin " + name + " requires 'Router' plugin");

		// Built before MapRenderer and ConfigPanel because both take the model.
		model        = new Model(this, userSessionState);
		
		// The renderer registers itself with the map component in its constructor, so no reference
		// to it is kept.
		new MapRenderer(mainComponent, model);
		
		configPanel  = new ConfigPanel(this, model);
		
		configScrollPane = new JScrollPane(configPanel);
		configScrollPane.setName(name);
		this.mainComponent.pluginWindowRegister(configScrollPane, "Live Services");

		fastest = true;
	}
	
	/*
	 * Redraw a map
	 */
	
	public void redraw()
	{
		mainComponent.getMapComponent().repaint();
	}

	/*
	 * Stores the endpoint URL in the session state
	 */

	public void shutdown()
	{
		// configPanel stays null if init2 threw before building it, so shutdown then stores
		// nothing.
		if (configPanel != null && configPanel.urlField!=null)
		{
			userSessionState.setProperty("routing6.endpoint", configPanel.urlField.getText().trim());
		}
	}

	/*
	 * Pop up a message Can be used to display any errors occured
	 * 
	 * @param messageString
	 *            The message displayed in the message box
	 * @param t
	 *            Origin error
	 */

	public void showMessageBox(String messageString, Throwable t)
	{
		mainComponent.showErrorMessageBox(messageString, t);
	}
	public void setMode(String mode)
	{
		this.mode = mode;
	}
	
	public String getMode()
	{
		return mode;
	}
	public void setFastest(boolean fastest)
	{
		this.fastest = fastest;
	}
	public boolean getFastest()
	{
		return fastest;
	}
	public void setShortest(boolean shortest)
	{
		this.shortest = shortest;
	}
	public boolean getShortest()
	{
		return shortest;
	}
	public void setDirect(boolean direct)
	{
		this.direct = direct;
	}
	public boolean getDirect()
	{
		return direct;
	}
	public void setEconomic(boolean economic)
	{
		this.economic = economic;
	}
	public boolean getEconomic()
	{
		return economic;
	}
	public void setScenic(boolean scenic)
	{
		this.scenic = scenic;
	}
	public boolean getScenic()
	{
		return scenic;
	}
	
	/**
	 * True when at least one of the five route types is selected.
	 */
	public boolean anyTypeChecked()
	{
		return fastest || shortest || direct || economic || scenic;
	}

	/**
	 * Hands the deduplicated link ids of the last computed route to the 'Router' plugin.
	 */
	public void publishComputedRoute(int[] linkIds) throws Exception
	{
		routingPlugin.routeComputedExternally(linkIds);
	}
	
	public void route(double startLat, double startLon, double destLat, double destLon)
	{
		try
		{
			// If the credentials are missing, the Model shows its own warning and returns without
			// routing, but the centering and logging below still run.
			model.route(startLat, startLon, destLat, destLon, mode, fastest, shortest, direct, economic, scenic);
			
			// centerMap takes longitude before latitude, so the arguments are swapped relative to
			// this method's parameters.
			mainComponent.getMapComponent().centerMap(startLon, startLat, false, true);
			
			logger.info(model.getManeuvers());
		}
		catch(Exception e)
		{
			showMessageBox(e.toString(), e);
		}
	}
	
	public void routeAdvanced(List<MapDisplayObjectRoadLink> wayPoints, String modes, String departureTime)
	{
		try
		{
			ArrayList<double[]> viaPoints = new ArrayList<double[]>();
			
			for(MapDisplayObjectRoadLink roadLink: wayPoints)
			{
                // Takes the first two entries of each road link's latLonZ array; any third value
                // is dropped.
                viaPoints.add(new double[]  {
                                                roadLink.latLonZ[0], roadLink.latLonZ[1]
                                            });					
			}
			
			model.routeAdvanced(viaPoints, mode, fastest, shortest, direct, economic, scenic, modes, departureTime);
			
			// Zooms through the Router plugin, which received the link ids from
			// publishComputedRoute.
			routingPlugin.zoomToRoute();
			
			logger.info(model.getManeuvers());
		}
		catch(Exception e)
		{
			showMessageBox(e.toString(), e);
		}
	}

	/**
	 * This int mode selects the vehicle for the isoline (0 car, 1 truck, 2 pedestrian, otherwise
	 * car) and is separate from the string mode field.
	 */
	public void routeIsoline(double startLat, double startLon, boolean km, int value, int mode, boolean traffic)
	{
		try
		{
			model.routeIsoline(startLat, startLon, km, value, mode, traffic);
			
			mainComponent.getMapComponent().centerMap(startLon, startLat, false, true);
		
			logger.info("RouteIsoline finished");
		}
		catch(Exception e)
		{
			showMessageBox(e.toString(), e);
		}
	}

}
