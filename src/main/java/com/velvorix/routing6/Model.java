/*
 * Builds routing and isoline requests against the endpoint typed in the config panel and sends
 * them through the host's httpRequest. It parses the JSON reply with Jackson's tree model. Each
 * call first checks the app_id and app_code credentials. It then clears and refills the shared
 * results and colors lists that MapRenderer reads, so only the latest request is drawn. Route
 * requests also collect maneuver text and unique link ids. The link ids are handed back to the
 * Controller to publish. Isoline requests produce one polygon and no colors.
 */
package com.velvorix.routing6;

import com.velvorix.RDF_Viewer.RDFViewerProperties;
import com.velvorix.rdf_psf_lite.map_object.MapDisplayObject;
import com.velvorix.rdf_psf_lite.map_object.MapDisplayObjectPolygon;
import com.velvorix.rdf_psf_lite.map_object.MapDisplayObjectPolyline;

import java.awt.Color;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;

public class Model
{
    /**
     * Shown through the Controller when neither the fields nor the session properties hold both
     * credentials.
     */
    public final String NO_APP_CREDENTIAL_CONFIGURED_WARNING = "Please enter app_id & app_code in Options -> Settings";
    
    // routing types
    public String modes[] = new String[] {"Basic Routing", "Advanced Routing", "Isoline Routing"};

    // Application credentials
    public String app_code = null;
    /**
     * Empty session values are stored as null, so the checks below treat them as missing.
     */
    public String app_id = null;
    
    // Session properties holding the application credentials
    RDFViewerProperties userSessionState;
	
    // Plugin
    Controller controller;
    
    // View
	private List<MapDisplayObject> results = new ArrayList<MapDisplayObject>();
	/**
	 * Parallel to the route-type flags that were selected in the last request, in the order
	 * fastest, shortest, direct, economic, scenic. MapRenderer pairs entry j with results entry j.
	 */
	private List<Color> colors = new ArrayList<Color>();
	
	// Link ids of the computed route
	private int linkIds[] = null;

	// Route Maneuvers
	private String maneuvers = "";

	public Model(Controller controller1, Properties userSessionState1) throws Exception
	{
	    controller = controller1;
	    // The host must pass an RDFViewerProperties instance; a plain Properties object makes this
	    // cast throw.
	    userSessionState = (RDFViewerProperties)userSessionState1;
	    
	    if(userSessionState1.getProperty("nlp_app_id")!=null)
	    {
	        app_id = userSessionState.getProperty("nlp_app_id").isEmpty()?null:userSessionState.getProperty("nlp_app_id");
	        // Registers each key with the host's settings only when the property already exists in
	        // the session.
	        userSessionState.addToSettings( "nlp_app_id", "app_id", true);
	    }
	    if(userSessionState1.getProperty("nlp_app_code")!=null)
	    {
	        app_code = userSessionState.getProperty("nlp_app_code").isEmpty()?null:userSessionState1.getProperty("nlp_app_code");
	        userSessionState.addToSettings( "nlp_app_code", "app_code", true);
	    }
	}
	
	public boolean resultsEmpty()
	{
		return results.isEmpty();
	}
	
	public List<MapDisplayObject> getResults()
	{
		return results;
	}
	
	public List<Color> getColors()
	{
		return colors;
	}
	
	public String[]  getModes()
	{
		return modes;
	}
	
	public String  getManeuvers()
	{
		return maneuvers;
	}

	public void route(double startLat, double startLon, double destLat, double destLon, String mode, boolean fastest, boolean shortest, boolean direct, boolean economic, boolean scenic) throws Exception
	{
	    // The clearing of results comes after this check, so a failed credential check leaves the
	    // previous drawing in place.
	    if((app_code==null ||app_code.isEmpty()) || (app_id==null || app_id.isEmpty())) {
            if(!getConfiguration())
            {
                controller.showMessageBox(NO_APP_CREDENTIAL_CONFIGURED_WARNING, null);
                return;
            }
        }
        maneuvers = "";
	    results.clear();
		colors.clear();
		
		// The endpoint text is joined directly to the file name, so it must already end where
		// "calculateroute.json" belongs.
		String request = controller.configPanel.urlField.getText().trim()+"calculateroute.json?";
		
		request += "waypoint0="+URLEncoder.encode(startLat + "," + startLon, "UTF-8");
		request += "&waypoint1="+URLEncoder.encode(destLat + "," + destLon, "UTF-8");
		
		// Numbers the route types consecutively from 0. For example, shortest and scenic with mode
		// "car" give mode0=shortest;car and mode1=scenic;car.
		int i=-1;
		
		if (fastest)
		{
			++i;
			request += "&mode"+i+"=fastestNow;"+mode ;
			colors.add(new Color(0,0,255,125));
		}
		if (shortest)
		{
			++i;
			request += "&mode"+i+"=shortest;"+mode ;
			colors.add(new Color(0,0,0,125));
		}
		if (direct)
		{
			++i;
			request += "&mode"+i+"=directDrive;"+mode ;
			colors.add(new Color(255,0,255,125));
		}
		if (economic)
		{
			++i;
			request += "&mode"+i+"=economic;"+mode ;
			colors.add(new Color(255,255,255,125));
		}
		if (scenic)
		{
			++i;
			request += "&mode"+i+"=scenic;"+mode ;
			colors.add(new Color(255,255,0,125));
		}
		request += "&routeattributes=wp,sm,sc,sh,bb,lg,no&maneuverattributes=all&linkattributes=all&legattributes=all";
		
		// log the temporary url
		String toLog = request + "&app_id=***&app_code=***";
		
		// Add application credentials. Here we uses nlp_app_id and nlp_app_code settings in Options -> Settings
		request += "&app_id=" + userSessionState.getProperty("nlp_app_id") + "&app_code=" + userSessionState.getProperty("nlp_app_code");
		
		// Only the masked copy built before the credentials were appended reaches the log.
		controller.logger.info(toLog);

		controller.logger.info("-----------------------------");

		InputStream response = controller.mainComponent.httpRequest(request, null, null, new String[] { null }, new String[] { null });
		ObjectMapper mapper = new ObjectMapper();
          
		JsonNode root = mapper.readTree(response);
		// findValue returns the first field named "Route" anywhere in the reply; its elements are
		// walked as separate routes below.
		JsonNode routeNode = root.findValue("Route");

		ArrayList<String> linkIdStrings = new ArrayList<String>();
		List<JsonNode> linkIdNodes = routeNode.findValues("LinkId");
		
		for(JsonNode linkIdNode: linkIdNodes)
		{
			String val = linkIdNode.getTextValue();
			
			// A leading "+" is dropped before parsing. For example, "+123" and "123" both become
			// "123" and are kept once, in first-seen order.
			if(val.startsWith("+"))
				val = val.substring(1, val.length());
			
			if(!linkIdStrings.contains(val)) 
				linkIdStrings.add(val);
		}

		linkIds = new int[linkIdStrings.size()];
		
		for(int l=0; l<linkIds.length; ++l)
		{
			// A value outside the int range throws NumberFormatException, which reaches the
			// Controller's message box.
			linkIds[l] = Integer.parseInt(linkIdStrings.get(l));
		}		
		
		// Yields one polyline per route element, joining every Shape array found inside that
		// element.
		for(int j=0; j<routeNode.size(); ++j)
		{
			JsonNode cur = routeNode.get(j);
			
			List<JsonNode> shapeNodes = cur.findValues("Shape");
			
			ArrayList<Double> shapePoints = new ArrayList<Double>();

			for(JsonNode n : shapeNodes)
			{
				for(int k=0; k<n.size(); ++k)
				{
					String coordinate = n.get(k).getTextValue();
					
					String[] split = coordinate.split(",");
					
					// Each shape entry is a "first,second" string. For example, "52.5,13.4"
					// becomes the triple 52.5, 13.4, 0.0 with zero height.
					double first = Double.parseDouble(split[0]);
					double second = Double.parseDouble(split[1]);
					
					// A point is skipped only when the same point already stands in the list.
					if(!containsPoint(shapePoints, first, second)) 
					{
						shapePoints.add(first);
						shapePoints.add(second);
						shapePoints.add(0d);
					}
				}
			}
			
			double[] coords = new double[shapePoints.size()];
			
			for(int k=0; k<coords.length; ++k)
				coords[k] = shapePoints.get(k);
			
			MapDisplayObjectPolyline line = new MapDisplayObjectPolyline(coords, "RoutePolyline");
			
			results.add(line);
		}
		
		int instrNo = 1;
		List<JsonNode> maneuversNodes = routeNode.findValues("Instruction");
		
		for(JsonNode instr: maneuversNodes)
		{
			// Numbers instructions from 1, for example "1: Head north\n", across all routes in the
			// reply.
			maneuvers += instrNo + ": " + instr.getTextValue() + "\n";
			++instrNo;
		}

		// Runs only after parsing succeeds, so a failed parse leaves the Router plugin with the
		// previous link ids.
		controller.publishComputedRoute(linkIds);
	}

	public void routeAdvanced(ArrayList<double[]> viaPoints, String mode, boolean fastest, boolean shortest, boolean direct, boolean economic, boolean scenic, String modes, String departureTime) throws Exception
	{
	    if((app_code==null ||app_code.isEmpty()) || (app_id==null || app_id.isEmpty())) {
            if(!getConfiguration())
            {
                controller.showMessageBox(NO_APP_CREDENTIAL_CONFIGURED_WARNING, null);
                return;
            }
        }
        maneuvers = "";
		results.clear();
		colors.clear();
		
		String request = controller.configPanel.urlField.getText().trim()+"calculateroute.json?";
		
		int count=0;
		
		for(double[] viaPoint: viaPoints)
		{
			// Waypoints are numbered from 0 in list order, each as a URL-encoded "lat,lon" pair.
			request += "&waypoint"+count+"="+URLEncoder.encode(viaPoint[0] + "," + viaPoint[1], "UTF-8");
			++count;
		}
		
		int i=-1;
		
		if (fastest)
		{
			++i;
			// The modes string is appended right after the vehicle with no separator, so any
			// separator it needs must be inside it.
			request += "&mode"+i+"=fastestNow;"+mode + modes;
			colors.add(new Color(0,0,255,125));
		}
		if (shortest)
		{
			++i;
			request += "&mode"+i+"=shortest;"+mode + modes;
			colors.add(new Color(0,0,0,125));
		}
		if (direct)
		{
			++i;
			request += "&mode"+i+"=directDrive;"+mode + modes;
			colors.add(new Color(255,0,255,125));
		}
		if (economic)
		{
			++i;
			request += "&mode"+i+"=economic;"+mode + modes;
			colors.add(new Color(255,255,255,125));
		}
		if (scenic)
		{
			++i;
			request += "&mode"+i+"=scenic;"+mode + modes;
			colors.add(new Color(255,255,0,125));
		}
		
		// departureTime is URL-encoded as given; no format is checked here.
		request += "&departure="+URLEncoder.encode(departureTime, "UTF-8");
		
		request += "&routeattributes=wp,sm,sc,sh,bb,lg,no&maneuverattributes=all&linkattributes=all&legattributes=all";
		
		// log the temporary url
		String toLog = request + "&app_id=***&app_code=***";
		
		// Add application credentials. Here we uses nlp_app_id and nlp_app_code settings in Options -> Settings
		request += "&app_id=" + userSessionState.getProperty("nlp_app_id") + "&app_code=" + userSessionState.getProperty("nlp_app_code");
		
		controller.logger.info(toLog);

		controller.logger.info("-----------------------------");

		InputStream response = controller.mainComponent.httpRequest(request, null, null, new String[] { null }, new String[] { null });
		ObjectMapper mapper = new ObjectMapper();
          
		JsonNode root = mapper.readTree(response);
		JsonNode routeNode = root.findValue("Route");

		ArrayList<String> linkIdStrings = new ArrayList<String>();
		List<JsonNode> linkIdNodes = routeNode.findValues("LinkId");
		
		for(JsonNode linkIdNode: linkIdNodes)
		{
			String val = linkIdNode.getTextValue();
			
			if(val.startsWith("+"))
				val = val.substring(1, val.length());
			
			if(!linkIdStrings.contains(val)) 
				linkIdStrings.add(val);
		}

		linkIds = new int[linkIdStrings.size()];
		
		for(int l=0; l<linkIds.length; ++l)
		{
			linkIds[l] = Integer.parseInt(linkIdStrings.get(l));
		}		
		
		for(int j=0; j<routeNode.size(); ++j)
		{
			JsonNode cur = routeNode.get(j);
			
			List<JsonNode> shapeNodes = cur.findValues("Shape");
			
			ArrayList<Double> shapePoints = new ArrayList<Double>();

			for(JsonNode n : shapeNodes)
			{
				for(int k=0; k<n.size(); ++k)
				{
					String coordinate = n.get(k).getTextValue();
					
					String[] split = coordinate.split(",");
					
					double first = Double.parseDouble(split[0]);
					double second = Double.parseDouble(split[1]);
					
					if(!containsPoint(shapePoints, first, second)) 
					{
						shapePoints.add(first);
						shapePoints.add(second);
						shapePoints.add(0d);
					}
				}
			}
			
			double[] coords = new double[shapePoints.size()];
			
			for(int k=0; k<coords.length; ++k)
				coords[k] = shapePoints.get(k);
			
			MapDisplayObjectPolyline line = new MapDisplayObjectPolyline(coords, "RoutePolyline");
			
			results.add(line);
		}
		
		int instrNo = 1;
		List<JsonNode> maneuversNodes = routeNode.findValues("Instruction");
		
		for(JsonNode instr: maneuversNodes)
		{
			maneuvers += instrNo + ": " + instr.getTextValue() + "\n";
			++instrNo;
		}

		controller.publishComputedRoute(linkIds);
	}

	public void routeIsoline(double startLat, double startLon, boolean km, int value, int mode, boolean traffic) throws Exception
	{
	    if((app_code==null ||app_code.isEmpty()) || (app_id==null || app_id.isEmpty())) {
            if(!getConfiguration())
            {
                controller.showMessageBox(NO_APP_CREDENTIAL_CONFIGURED_WARNING, null);
                return;
            }
        }
        maneuvers = "";
		results.clear();
		colors.clear();
		
		String request = controller.configPanel.urlField.getText().trim()+"calculateisoline.json?";
		
		// Unlike the route requests, the isoline request always uses the fastest type and ignores
		// the route-type flags.
		request += "start="+URLEncoder.encode(startLat + "," + startLon, "UTF-8");
		request += "&mode=fastest;";
		
		switch(mode)
		{
		case 0: request += "car;"; break; 
		case 1: request += "truck;"; break; 
		case 2: request += "pedestrian;"; break;
		default : request += "car;"; 
		}
		
		request += "traffic:" + (traffic?"enabled":"disabled");
		
		// In kilometer mode the value is sent in meters, so 5 becomes distance=5000. Otherwise it
		// is sent as minutes, so 90 becomes time=PT0H90M0S.
		if(km)
			request += "&distance="+(value*1000);
		else{
		    request += "&time=PT0H" + value + "M0S";
		}
		
		// log the temporary url
        String toLog = request + "&app_code=***&app_id=***";
        
		// Add application credentials. Here we uses nlp_app_id and nlp_app_code settings in Options -> Settings
        request += "&app_code=" + userSessionState.getProperty("nlp_app_code") + "&app_id=" + userSessionState.getProperty("nlp_app_id");
		
        controller.logger.info(toLog);

        controller.logger.info("-----------------------------");

		InputStream response = controller.mainComponent.httpRequest(request, null, null, new String[] { null }, new String[] { null });
		ObjectMapper mapper = new ObjectMapper();
          
		JsonNode root = mapper.readTree(response);
		JsonNode routeNode = root.findValue("isolines");

		// Results were already cleared, so a reply without "isolines" leaves nothing to draw.
		if(routeNode == null)
			return;
		
		List<JsonNode> isolineNodes = routeNode.findValues("value");
		
		ArrayList<Double> polyPoints = new ArrayList<Double>();
		
		// Points from every array-valued "value" node are merged into one list, which forms a
		// single polygon.
		for(JsonNode isolineNode: isolineNodes)
		{
			if(isolineNode.isArray())
			{
				for(int k=0; k<isolineNode.size(); ++k)
				{
					String coordinate = isolineNode.get(k).getTextValue();
					
					String[] split = coordinate.split(",");
					
					double first = Double.parseDouble(split[0]);
					double second = Double.parseDouble(split[1]);
					
					if(!containsPoint(polyPoints, first, second)) 
					{
						polyPoints.add(first);
						polyPoints.add(second);
						polyPoints.add(0d);
					}
				}
			}
		}
		
		double[] coords = new double[polyPoints.size()];
		
		for(int k=0; k<coords.length; ++k)
			coords[k] = polyPoints.get(k);
		
		// No colors or link ids are produced, so the renderer uses its green fallback and the
		// Router plugin is not updated.
		MapDisplayObjectPolygon poly = new MapDisplayObjectPolygon(coords, "RoutePolygon");
		
		results.add(poly);
	}

    /*
     * True when the point stands among the first value, second value and height triples
     */

    private static boolean containsPoint(List<Double> points, double first, double second)
    {
        // Steps through the list in triples and compares only the first two values of each. The
        // Double entries are unboxed, so the comparison is by exact numeric value.
        for(int k=0; k+1<points.size(); k+=3)
            if(points.get(k)==first && points.get(k+1)==second) return true;
        return false;
    }

    /*
     * Reads app_id & app_code from the session properties
     */

    private boolean getConfiguration()
    {
        // Overwrites both fields from the session properties even when only one of them was
        // missing.
        app_id    = userSessionState.getProperty("nlp_app_id");
        app_code  = userSessionState.getProperty("nlp_app_code");
        return !(app_id==null || app_id.isEmpty() || app_code==null || app_code.isEmpty());
    }
}
