// Stand-in for the routing web service (not part of this project): a small HTTP server on localhost
// that answers calculateroute.json with straight legs between the way points and
// calculateisoline.json with a ring around the start.
package com.velvorix.routing_service;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.ObjectNode;

public class RoutingService
{
	private static final double EARTH_RADIUS = 6371000;
	private static final int LINKS_PER_LEG = 4;
	private static final ObjectMapper MAPPER = new ObjectMapper();

	public static void main(String[] args) throws IOException
	{
		start(Integer.parseInt(args[0]));
		System.out.println("Routing service stand-in on http://localhost:" + args[0] + "/");
	}

	/** Port 0 takes a free port. */
	public static HttpServer start(int port) throws IOException
	{
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", new HttpHandler()
		{
			public void handle(HttpExchange exchange) throws IOException
			{
				String path = exchange.getRequestURI().getPath();
				int status = 200;
				ObjectNode answer;
				try
				{
					Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
					if (path.endsWith("calculateroute.json")) answer = route(query);
					else if (path.endsWith("calculateisoline.json")) answer = isoline(query);
					else throw new IllegalArgumentException("unknown request " + path);
				}
				catch (IllegalArgumentException e)
				{
					status = 400;
					answer = MAPPER.createObjectNode();
					answer.put("error", e.getMessage());
				}
				byte[] body = MAPPER.writeValueAsBytes(answer);
				exchange.getResponseHeaders().set("Content-Type", "application/json");
				exchange.sendResponseHeaders(status, body.length);
				try (OutputStream out = exchange.getResponseBody())
				{
					out.write(body);
				}
			}
		});
		server.start();
		return server;
	}

	private static Map<String, String> query(String rawQuery) throws IOException
	{
		Map<String, String> query = new HashMap<String, String>();
		for (String pair : (rawQuery == null ? "" : rawQuery).split("&"))
		{
			int eq = pair.indexOf('=');
			if (eq > 0) query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		return query;
	}

	private static double[] latLon(String text)
	{
		String[] split = text.split(",");
		return new double[] { Double.parseDouble(split[0]), Double.parseDouble(split[1]) };
	}

	/** The k-th of LINKS_PER_LEG + 1 points from one way point to the next, as "lat,lon". */
	private static String between(double[] from, double[] to, int k)
	{
		if (k == LINKS_PER_LEG) return to[0] + "," + to[1];
		return (from[0] + (to[0] - from[0]) * k / LINKS_PER_LEG) + "," + (from[1] + (to[1] - from[1]) * k / LINKS_PER_LEG);
	}

	private static double distance(double[] a, double[] b)
	{
		double dLat = Math.toRadians(b[0] - a[0]);
		double dLon = Math.toRadians(b[1] - a[1]);
		double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(a[0])) * Math.cos(Math.toRadians(b[0])) * Math.pow(Math.sin(dLon / 2), 2);
		return 2 * EARTH_RADIUS * Math.asin(Math.sqrt(h));
	}

	private static ObjectNode route(Map<String, String> query)
	{
		List<double[]> wayPoints = new ArrayList<double[]>();
		for (int i = 0; query.containsKey("waypoint" + i); i++)
			wayPoints.add(latLon(query.get("waypoint" + i)));
		if (wayPoints.size() < 2) throw new IllegalArgumentException("at least two way points are needed");
		if (!query.containsKey("mode0")) throw new IllegalArgumentException("no route mode given");

		ObjectNode answer = MAPPER.createObjectNode();
		ArrayNode routes = answer.putObject("response").putArray("Route");
		for (int m = 0; query.containsKey("mode" + m); m++)
		{
			ObjectNode route = routes.addObject();
			route.put("Mode", query.get("mode" + m));
			ArrayNode shape = route.putArray("Shape");
			shape.add(between(wayPoints.get(0), wayPoints.get(1), 0));
			ArrayNode legs = route.putArray("Leg");
			for (int w = 0; w + 1 < wayPoints.size(); w++)
			{
				double[] from = wayPoints.get(w);
				double[] to = wayPoints.get(w + 1);
				ObjectNode leg = legs.addObject();
				ArrayNode links = leg.putArray("Link");
				for (int k = 0; k < LINKS_PER_LEG; k++)
				{
					String start = between(from, to, k);
					String end = between(from, to, k + 1);
					ObjectNode link = links.addObject();
					link.put("LinkId", "+" + (Math.floorMod((start + ";" + end).hashCode(), 1000000000) + 1));
					ArrayNode linkShape = link.putArray("Shape");
					linkShape.add(start);
					linkShape.add(end);
					shape.add(end);
				}
				ArrayNode maneuvers = leg.putArray("Maneuver");
				maneuvers.addObject().put("Instruction",
						String.format(Locale.ROOT, "Head from way point %d to way point %d for %.2f km.", w, w + 1, distance(from, to) / 1000));
				if (w + 2 == wayPoints.size()) maneuvers.addObject().put("Instruction", "Arrive at way point " + (w + 1) + ".");
			}
		}
		return answer;
	}

	private static ObjectNode isoline(Map<String, String> query)
	{
		if (!query.containsKey("start") || !query.containsKey("mode")) throw new IllegalArgumentException("start and mode are needed");
		double[] start = latLon(query.get("start"));
		String[] mode = query.get("mode").split(";");
		double kmPerHour;
		switch (mode.length > 1 ? mode[1] : "")
		{
		case "car": kmPerHour = 50; break;
		case "truck": kmPerHour = 40; break;
		case "pedestrian": kmPerHour = 5; break;
		default: throw new IllegalArgumentException("unknown mode " + query.get("mode"));
		}

		double metres;
		if (query.containsKey("distance"))
		{
			metres = Double.parseDouble(query.get("distance"));
		}
		else
		{
			Matcher time = Pattern.compile("PT(\\d+)H(\\d+)M(\\d+)S").matcher(String.valueOf(query.get("time")));
			if (!time.matches()) throw new IllegalArgumentException("distance or time=PT<h>H<m>M<s>S is needed");
			double hours = Integer.parseInt(time.group(1)) + Integer.parseInt(time.group(2)) / 60.0 + Integer.parseInt(time.group(3)) / 3600.0;
			metres = kmPerHour * 1000 * hours;
		}

		ObjectNode answer = MAPPER.createObjectNode();
		ObjectNode isoline = answer.putObject("response").putArray("isolines").addObject();
		isoline.put("range", metres);
		ArrayNode ring = isoline.putArray("value");
		for (int degrees = 0; degrees < 360; degrees += 10)
		{
			double bearing = Math.toRadians(degrees);
			double lat = start[0] + Math.toDegrees(metres * Math.cos(bearing) / EARTH_RADIUS);
			double lon = start[1] + Math.toDegrees(metres * Math.sin(bearing) / (EARTH_RADIUS * Math.cos(Math.toRadians(start[0]))));
			ring.add(lat + "," + lon);
		}
		return answer;
	}
}
