/*
 * Clicks the routing plug-in's panel buttons as a user would. Way points go straight into the
 * router plug-in's list and buttons are pressed with doClick. Results are read from the
 * controller's model, the host's collected error messages and the URLs the host fetched. One local
 * HTTP service is shared by the whole class, while each test gets a fresh session and host pointed
 * at its port.
 */
package com.velvorix.routing6;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.velvorix.RDF_Viewer.RDFViewerProperties;
import com.velvorix.RDF_Viewer.MapComponent;
import com.velvorix.rdf_psf_lite.map_object.MapDisplayObjectPolygon;
import com.velvorix.rdf_psf_lite.map_object.MapDisplayObjectPolyline;
import com.velvorix.rdf_psf_lite.map_object.MapDisplayObjectRoadLink;
import com.velvorix.routing_service.RoutingService;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.TimeZone;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JSlider;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The panel's Route buttons as a user clicks them, against the routing service stand-in. */
public class RoutingTest
{
	private static HttpServer service;

	private RDFViewerProperties session;
	private TestHost host;
	private Controller controller;

	@BeforeClass
	public static void startService() throws Exception
	{
		// Port 0 lets the system pick a free port, which startHost reads back from the server's
		// address.
		service = RoutingService.start(0);
	}

	@AfterClass
	public static void stopService()
	{
		service.stop(0);
	}

	@Before
	public void startHost() throws Exception
	{
		session = new RDFViewerProperties();
		session.setProperty("routing6.endpoint", "http://localhost:" + service.getAddress().getPort() + "/");
		session.setProperty("nlp_app_id", "id");
		session.setProperty("nlp_app_code", "code");
		host = TestHost.start(session);
		controller = (Controller) host.getPluginByName("Routing 6");
	}

	private void layout(int index)
	{
		// The layout chooser is the combo box whose first item is "Basic Routing"; index 1 is the
		// route layout that sends a departure, and index 2 gives isolines.
		TestHost.find(controller.configPanel, JComboBox.class, c -> "Basic Routing".equals(c.getItemAt(0))).setSelectedIndex(index);
	}

	private void wayPoints(double... latLon)
	{
		// Takes latitude, longitude pairs and appends a height of 0 to make triples; an odd count
		// throws on the missing longitude.
		for (int i = 0; i < latLon.length; i += 2)
			controller.routingPlugin.getWayPoints().add(new MapDisplayObjectRoadLink(new double[] { latLon[i], latLon[i + 1], 0 }, "WayPoint"));
	}

	private AbstractButton button(String text)
	{
		// First button with exactly this text in a depth-first search, or null, on which the
		// caller's doClick throws.
		return TestHost.find(controller.configPanel, AbstractButton.class, b -> text.equals(b.getText()));
	}

	private String lastRequest()
	{
		return host.requests.get(host.requests.size() - 1);
	}

	private static double km(double lat1, double lon1, double lat2, double lon2)
	{
		// 111.195 km per degree is 6371 km times pi/180, the radius the service uses; the
		// longitude difference is shortened by the cosine of the first latitude.
		return 111.195 * Math.hypot(lat2 - lat1, (lon2 - lon1) * Math.cos(Math.toRadians(lat1)));
	}

	@Test
	public void basicRouteDrawsOneLinePerTypeAndHandsTheLinksToTheRouter()
	{
		wayPoints(52.5, 13.4, 52.6, 13.6);
		button("Shortest").doClick();
		button("Route").doClick();

		assertEquals("[]", host.messages.toString());
		assertEquals(2, controller.model.getResults().size());
		assertTrue(controller.model.getResults().get(1) instanceof MapDisplayObjectPolyline);
		assertEquals(Arrays.asList(new Color(0, 0, 255, 125), new Color(0, 0, 0, 125)), controller.model.getColors());
		// The service cuts each leg into four links, and two way points make one leg, so four ids
		// reach the router.
		assertEquals(4, controller.routingPlugin.routeLinkIds.length);
		// 17.51 km is the service's haversine distance: 0.1° of latitude is 11.12 km, and 0.2° of
		// longitude near 52.55° is 13.52 km.
		assertTrue(controller.model.getManeuvers(), controller.model.getManeuvers().startsWith("1: Head from way point 0 to way point 1 for 17.51 km."));
		assertTrue(controller.model.getManeuvers(), controller.model.getManeuvers().contains("\n4: Arrive at way point 1."));
	}

	@Test
	public void basicRouteRefusesViasAndMissingCredentials()
	{
		wayPoints(52.5, 13.4, 52.55, 13.5, 52.6, 13.6);
		button("Route").doClick();
		assertEquals("Basic routing doesn't accept way points", host.messages.get(0));

		controller.routingPlugin.getWayPoints().remove(1);
		// Blanking only the app code is enough to get the credentials message.
		session.setProperty("nlp_app_code", "");
		button("Route").doClick();
		assertEquals("Please enter app_id & app_code in Options -> Settings", host.messages.get(1));
		assertTrue(host.requests.isEmpty());
	}

	@Test
	public void advancedRoutePassesTheViaAndSendsDepartureAndOption()
	{
		layout(1);
		wayPoints(52.5, 13.4, 52.55, 13.5, 52.5, 13.6);
		JLabel motorway = TestHost.find(controller.configPanel, JLabel.class, l -> "motorway".equals(l.getText()));
		// The first combo box in the motorway label's container is taken as that option's box.
		TestHost.find(motorway.getParent(), JComboBox.class, c -> true).setSelectedItem("-1");
		button("Route").doClick();

		assertEquals("[]", host.messages.toString());
		assertEquals(1, controller.model.getResults().size());
		double[] line = controller.model.getResults().get(0).latLonZ;
		// Exact == holds because the service returns each way point verbatim as a leg's end point.
		boolean passesVia = false;
		for (int i = 0; i < line.length; i += 3)
			passesVia |= line[i] == 52.55 && line[i + 1] == 13.5;
		assertTrue(passesVia);
		assertTrue(lastRequest(), lastRequest().contains(",motorway:-1,"));
		// The departure is URL-encoded ISO 8601: %3A for each colon, %2B for a plus, and an offset
		// of Z or whole hours.
		assertTrue(lastRequest(), lastRequest().matches(".*&departure=\\d{4}-\\d\\d-\\d\\dT\\d\\d%3A\\d\\d%3A\\d\\d(Z|%2B\\d\\d%3A00|-\\d\\d%3A00)&.*"));
	}

	@Test
	public void isolineOfFiveKilometresByCarSurroundsTheStart()
	{
		layout(2);
		wayPoints(52.5, 13.4);
		TestHost.find(controller.configPanel, JSlider.class, s -> true).setValue(5);
		button("Route").doClick();

		assertEquals("[]", host.messages.toString());
		assertEquals(1, controller.model.getResults().size());
		double[] ring = controller.model.getResults().get(0).latLonZ;
		assertTrue(controller.model.getResults().get(0) instanceof MapDisplayObjectPolygon);
		for (int i = 0; i < ring.length; i += 3)
			assertEquals(5, km(52.5, 13.4, ring[i], ring[i + 1]), 0.1);
	}

	@Test
	public void paintingTheMapDrawsTheRouteInItsColour()
	{
		wayPoints(52.5, 13.4, 52.5, 13.6);
		button("Route").doClick();

		MapComponent map = host.getMapComponent();
		map.setSize(800, 600);
		BufferedImage image = new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB);
		map.paint(image.getGraphics());
		// The map is centred on the start; the route runs east from the middle.
		Color onRoute = new Color(image.getRGB(500, 300));
		// Blue at alpha 125 over white blends to about (130, 130, 255). The line runs from x 400
		// to about 643, since 0.2° × 2000 × cos 52.5° ≈ 243 pixels. Pixel (500, 200) lies 100
		// pixels north of it and stays white.
		assertTrue(onRoute.toString(), onRoute.getBlue() > 200 && onRoute.getRed() < 180);
		assertEquals(Color.WHITE, new Color(image.getRGB(500, 200)));
	}

	@Test
	public void aShapePointIsSkippedOnlyWhenTheSamePointStandsBefore()
	{
		wayPoints(52.5, 13.4, 52.5, 13.6);
		button("Route").doClick();
		// Start, three points between and destination, all on one latitude.
		assertEquals(15, controller.model.getResults().get(0).latLonZ.length);

		layout(1);
		button("Route").doClick();
		assertEquals(15, controller.model.getResults().get(0).latLonZ.length);

		layout(2);
		button("Route").doClick();
		// 36 ring points, one per 10 degrees, none equal to the one before, so none is skipped.
		assertEquals(36 * 3, controller.model.getResults().get(0).latLonZ.length);
	}

	@Test
	public void untickingTheLastRouteTypeSelectsFastestAgainInBothRouteLayouts()
	{
		// A layout switch sets the controller back to the Car and Fastest Now that it shows.
		button("Pedestrian").doClick();
		button("Shortest").doClick();
		for (int index = 0; index < 2; index++)
		{
			layout(index);
			// After the switch, Fastest Now is the only ticked type, so this click tries to untick
			// the last one.
			button("Fastest Now").doClick();
			assertTrue(button("Fastest Now").isSelected());
			assertTrue(controller.getFastest());
		}
		wayPoints(52.5, 13.4, 52.6, 13.6);
		button("Route").doClick();
		// The Pedestrian and Shortest clicks made before the switches are gone from the request.
		assertTrue(lastRequest(), lastRequest().contains("&mode0=fastestNow;car;"));
	}

	@Test
	public void departureIsSentAsNowInTheShownOffset() throws Exception
	{
		TimeZone saved = TimeZone.getDefault();
		// Daylight saving time (one of the first two keeps it on any day), a half-hour offset and +14.
		String[] zones = { "Australia/Sydney", "Europe/Berlin", "Asia/Kolkata", "Pacific/Kiritimati" };
		wayPoints(52.5, 13.4, 52.6, 13.6);
		try
		{
			for (String zone : zones)
			{
				TimeZone.setDefault(TimeZone.getTimeZone(zone));
				layout(1);
				button("Route").doClick();
				String departure = URLDecoder.decode(lastRequest().replaceAll(".*&departure=([^&]*)&.*", "$1"), "UTF-8");
				// XXX reads Z or a ±hh:mm offset, so the parsed instant does not depend on the
				// zone that formatted it.
				long sent = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX").parse(departure).getTime();
				assertEquals(zone + " " + departure, System.currentTimeMillis(), sent, 60000);
			}
		}
		finally
		{
			// Restores the default zone so later tests in the same JVM see the original one.
			TimeZone.setDefault(saved);
		}
	}
}
