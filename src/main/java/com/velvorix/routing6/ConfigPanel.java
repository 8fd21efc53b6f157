/*
 * Builds a Swing side panel for requesting routes: a combo box filled from the model's modes sits
 * above a routing area that is torn down and rebuilt each time a different mode index is chosen.
 * Each rebuild resets the controller's transport mode and route-type flags to the same defaults
 * the new controls show, and it reassigns the shared fields urlField and fastestNowCheckBox; the
 * advanced layout also reassigns avoidOptionBoxes. The controls write their choices into the
 * controller as they change. Each layout's Route button checks the map way points held by
 * controller.routingPlugin and the app_id and app_code stored in the controller's userSessionState
 * before it calls route, routeAdvanced or routeIsoline.
 */
package com.velvorix.routing6;

import com.velvorix.rdf_psf_lite.map_object.MapDisplayObjectRoadLink;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.border.BevelBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class ConfigPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	/**
	 * The index of each name is shared by its label, its combo box in avoidOptionBoxes and its
	 * position in the option string built by the advanced Route button, so reordering this array
	 * changes both the screen order and the request order.
	 */
	private static final String[] avoidOptions = { "tollroad", "motorway", "boatFerry", "railFerry", "publicTransport", "tunnel", "dirtRoad", "park", "HOVLane", "stairs" };

	private Controller controller;

	public JComboBox<String> modesComboBox;

	private JPanel routingPanel;

	private JCheckBox fastestNowCheckBox;

	/**
	 * Replaced by a new text field on every rebuild, so a reference held from an earlier layout
	 * points at a field that is no longer on screen.
	 */
	JTextField urlField;

	/**
	 * Filled only by the advanced layout, with one combo box per entry of avoidOptions, and read
	 * by that layout's Route button when it builds the option string.
	 */
	private JComboBox[] avoidOptionBoxes;

	public ConfigPanel(Controller controller1, final Model model) {
		final JPanel sPanel = new JPanel();
		// The controller must be stored before setSelectedIndex further down, because that call
		// runs changeLayout, which uses the controller at once.
		controller = controller1;

		final JPanel dataPanel = new JPanel();
		dataPanel.setLayout(new BorderLayout());
		routingPanel = new JPanel();

		final JComboBox modesComboBox = new JComboBox(model.getModes());
		// Container.add returns the component it was given, so the combo box itself is what gets
		// placed at North, not the new wrapper panel.
		dataPanel.add(new JPanel().add(modesComboBox), "North");
		modesComboBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The listener rebuilds routingPanel for the chosen index and then adds it to
				// dataPanel without a constraint, which BorderLayout treats as Center; adding the
				// same panel again only places it again.
				changeLayout(modesComboBox.getSelectedIndex());
				dataPanel.add(routingPanel);
				// Both this panel and dataPanel are validated so the freshly built children get
				// laid out and shown.
				validate();
				dataPanel.validate();
			}
		});
		// JComboBox fires its action listeners even when the index is already selected, so this
		// call builds the first routing layout while the panel is being constructed.
		modesComboBox.setSelectedIndex(0);
		sPanel.setLayout(new BorderLayout());
		sPanel.add(dataPanel, "North");
		// The whole content sits in a scroll pane because the advanced layout is taller than a
		// typical side panel.
		final JScrollPane scrollPane = new JScrollPane(sPanel);
		setLayout(new BorderLayout());
		add(scrollPane);

	}

	/**
	 * Rebuilds the whole routing panel for mode index 0 (two-point route), 1 (route with vias and
	 * options) or 2 (isoline). Every rebuild creates fresh controls with default selections, sets
	 * the controller to the same defaults and reassigns urlField and fastestNowCheckBox. Only
	 * index 1 reassigns avoidOptionBoxes. Any other index leaves routingPanel empty, because
	 * settingsPanel is only attached inside a case.
	 */
	private void changeLayout(int currentSelected) {
		// Old controls are dropped first; their listeners still hold references to the controller,
		// but they can no longer be clicked.
		routingPanel.removeAll();
		routingPanel.validate();
		validate();

		// The new controls show Car and Fastest Now alone, so earlier choices must not stay in the
		// controller.
		controller.setMode("car");
		controller.setFastest(true);
		controller.setShortest(false);
		controller.setDirect(false);
		controller.setEconomic(false);
		controller.setScenic(false);

		final JPanel settingsPanel = new JPanel();
		// Zero rows with one column lets the grid grow by one row for each component that is
		// added.
		settingsPanel.setLayout(new GridLayout(0, 1));

		settingsPanel.add(new JLabel("Set app_id & app_code in Options - Settings"));

		final JPanel urlPanel = new JPanel();
		urlPanel.add(new JLabel("URL"));

		// The endpoint is read from the model's session state; an absent or empty
		// routing6.endpoint property falls back to the built-in default address.
		String endPoint = controller.model.userSessionState.getProperty("routing6.endpoint");
		if (endPoint == null || endPoint.isEmpty())
			endPoint = "http://route.nlp.nokia.com/routing/6.2/";

		urlField = new JTextField(endPoint, 35);
		urlPanel.add(urlField);

		settingsPanel.add(urlPanel);

		settingsPanel.add(new JLabel("Clear URL + restart viewer -> reset to default"));

		switch (currentSelected) {
		case 0: {
			final JPanel allPanel = new JPanel();
			allPanel.setLayout(new BorderLayout());
			final JPanel modesPanel = new JPanel();
			modesPanel.setLayout(new GridLayout(1, 2));
			final JRadioButton carButton = new JRadioButton("Car");
			carButton.setSelected(true);
			// Each radio button's action command is the exact mode string handed to
			// controller.setMode, so the command text and the mode names the controller expects
			// must stay in step.
			carButton.setActionCommand("car");
			carButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					controller.setMode(e.getActionCommand());
				}
			});
			final JRadioButton pedestrianButton = new JRadioButton("Pedestrian");
			pedestrianButton.setActionCommand("pedestrian");
			pedestrianButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					controller.setMode(e.getActionCommand());
				}
			});
			final JRadioButton publicTransportButton = new JRadioButton("Public Transport");
			publicTransportButton.setActionCommand("publicTransport");
			publicTransportButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					controller.setMode(e.getActionCommand());
				}
			});
			final JRadioButton truckButton = new JRadioButton("Truck");
			truckButton.setActionCommand("truck");
			truckButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					controller.setMode(e.getActionCommand());
				}
			});
			final JRadioButton bicycleButton = new JRadioButton("Bicycle");
			bicycleButton.setActionCommand("bicycle");
			bicycleButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					controller.setMode(e.getActionCommand());
				}
			});
			// The group keeps the five mode buttons mutually exclusive, so exactly one mode is
			// shown as selected, starting with Car.
			final ButtonGroup group = new ButtonGroup();
			group.add(carButton);
			group.add(pedestrianButton);
			group.add(publicTransportButton);
			group.add(truckButton);
			group.add(bicycleButton);
			final JPanel modeButtonPanel = new JPanel();
			modeButtonPanel.setLayout(new GridLayout(5, 1));
			modeButtonPanel.add(carButton);
			modeButtonPanel.add(pedestrianButton);
			modeButtonPanel.add(publicTransportButton);
			modeButtonPanel.add(truckButton);
			modeButtonPanel.add(bicycleButton);
			modesPanel.add(modeButtonPanel);
			fastestNowCheckBox = new JCheckBox();
			fastestNowCheckBox.setSelected(true);
			fastestNowCheckBox.setText("Fastest Now");
			fastestNowCheckBox.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					controller.setFastest(fastestNowCheckBox.isSelected());
					// When anyTypeChecked() returns false, Fastest Now is ticked again, on screen
					// and in the controller.
					if (!controller.anyTypeChecked()) {
						fastestNowCheckBox.setSelected(true);
						controller.setFastest(true);
					}
				}
			});

			// The remaining four route types each store their own flag in the controller and then
			// apply the same fallback that re-ticks Fastest Now when no type at all is left
			// selected.
			final JCheckBox shortestCheckBox = new JCheckBox();
			shortestCheckBox.setText("Shortest");

			shortestCheckBox.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					controller.setShortest(shortestCheckBox.isSelected());
					if (!controller.anyTypeChecked()) {
						fastestNowCheckBox.setSelected(true);
						controller.setFastest(true);
					}
				}
			});
			final JCheckBox directDriveCheckBox = new JCheckBox();
			directDriveCheckBox.setText("Direct Drive");
			directDriveCheckBox.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					controller.setDirect(directDriveCheckBox.isSelected());
					if (!controller.anyTypeChecked()) {
						fastestNowCheckBox.setSelected(true);
						controller.setFastest(true);
					}
				}
			});
			final JCheckBox economicCheckBox = new JCheckBox();
			economicCheckBox.setText("Economic");
			economicCheckBox.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					controller.setEconomic(economicCheckBox.isSelected());
					if (!controller.anyTypeChecked()) {
						fastestNowCheckBox.setSelected(true);
						controller.setFastest(true);
					}
				}
			});
			final JCheckBox scenicCheckBox = new JCheckBox();
			scenicCheckBox.setText("Scenic");
			scenicCheckBox.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					controller.setScenic(scenicCheckBox.isSelected());
					if (!controller.anyTypeChecked()) {
						fastestNowCheckBox.setSelected(true);
						controller.setFastest(true);
					}
				}
			});
			final JPanel typeCheckBoxPanel = new JPanel();
			typeCheckBoxPanel.setLayout(new GridLayout(5, 1));
			typeCheckBoxPanel.add(fastestNowCheckBox);
			typeCheckBoxPanel.add(shortestCheckBox);
			typeCheckBoxPanel.add(directDriveCheckBox);
			typeCheckBoxPanel.add(economicCheckBox);
			typeCheckBoxPanel.add(scenicCheckBox);
			modesPanel.add(typeCheckBoxPanel);

			modesPanel.setBorder(BorderFactory.createEtchedBorder(BevelBorder.RAISED));

			final JPanel startDestModesPanel = new JPanel();
			startDestModesPanel.setLayout(new BorderLayout());

			startDestModesPanel.add(new JLabel("Choose start & destination via right-click in the map"), "North");
			startDestModesPanel.add(modesPanel, "Center");
			allPanel.add(startDestModesPanel, "North");

			final JPanel buttonsPanel = new JPanel();
			buttonsPanel.setLayout(new BorderLayout());

			JButton routeButton = new JButton("Route");

			routeButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Basic routing needs exactly two way points, a start and a destination; fewer
					// or more are rejected with a message and nothing is sent.
					if (controller.routingPlugin.getWayPoints().size() < 2) {
						controller.showMessageBox("no start or end point for Routing!", null);
					} else if (controller.routingPlugin.getWayPoints().size() > 2) {
						controller.showMessageBox("Basic routing doesn't accept way points", null);
					} else {
						// The null tests come first, so toString is reached only on non-null
						// values; both credentials must be present and non-empty before any
						// request is made.
						if (controller.userSessionState.get("nlp_app_code") == null || controller.userSessionState.get("nlp_app_id") == null || controller.userSessionState.get("nlp_app_code").toString().isEmpty()
								|| controller.userSessionState.get("nlp_app_id").toString().isEmpty()) {
							controller.showMessageBox("Please enter app_id & app_code in Options -> Settings", null);
						} else {
							// Both way points are cast to MapDisplayObjectRoadLink, and the first
							// two entries of latLonZ of the start point and then of the
							// destination are passed as four separate numbers.
							controller.route(((MapDisplayObjectRoadLink) controller.routingPlugin.getWayPoints().get(0)).latLonZ[0],
									((MapDisplayObjectRoadLink) controller.routingPlugin.getWayPoints().get(0)).latLonZ[1],

									((MapDisplayObjectRoadLink) controller.routingPlugin.getWayPoints().get(1)).latLonZ[0],
									((MapDisplayObjectRoadLink) controller.routingPlugin.getWayPoints().get(1)).latLonZ[1]);
						}
					}
				}
			});
			buttonsPanel.add(routeButton, "North");
			buttonsPanel.add(settingsPanel, "Center");
			allPanel.add(buttonsPanel, "Center");
			// routingPanel keeps JPanel's default FlowLayout, which ignores the Center constraint
			// given here.
			routingPanel.add(allPanel, "Center");
			break;
		}
		case 1: {
			final JPanel allPanel = new JPanel();
			allPanel.setLayout(new BorderLayout());
			final JPanel modesPanel = new JPanel();
			modesPanel.setLayout(new GridLayout(1, 2));
			final JRadioButton carButton = new JRadioButton("Car");
			carButton.setSelected(true);
			carButton.setActionCommand("car");
			carButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					controller.setMode(e.getActionCommand());
				}
			});
			final JRadioButton pedestrianButton = new JRadioButton("Pedestrian");
			pedestrianButton.setActionCommand("pedestrian");
			pedestrianButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					controller.setMode(e.getActionCommand());
				}
			});
			final JRadioButton publicTransportButton = new JRadioButton("Public Transport");
			publicTransportButton.setActionCommand("publicTransport");
			publicTransportButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					controller.setMode(e.getActionCommand());
				}
			});
			final JRadioButton truckButton = new JRadioButton("Truck");
			truckButton.setActionCommand("truck");
			truckButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					controller.setMode(e.getActionCommand());
				}
			});
			final JRadioButton bicycleButton = new JRadioButton("Bicycle");
			bicycleButton.setActionCommand("bicycle");
			bicycleButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					controller.setMode(e.getActionCommand());
				}
			});
			final ButtonGroup group = new ButtonGroup();
			group.add(carButton);
			group.add(pedestrianButton);
			group.add(publicTransportButton);
			group.add(truckButton);
			group.add(bicycleButton);
			final JPanel modeButtonPanel = new JPanel();
			modeButtonPanel.setLayout(new GridLayout(5, 1));
			modeButtonPanel.add(carButton);
			modeButtonPanel.add(pedestrianButton);
			modeButtonPanel.add(publicTransportButton);
			modeButtonPanel.add(truckButton);
			modeButtonPanel.add(bicycleButton);
			modesPanel.add(modeButtonPanel);

			fastestNowCheckBox = new JCheckBox();
			fastestNowCheckBox.setSelected(true);
			fastestNowCheckBox.setText("Fastest Now");
			fastestNowCheckBox.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					controller.setFastest(fastestNowCheckBox.isSelected());
					if (!controller.anyTypeChecked()) {
						fastestNowCheckBox.setSelected(true);
						controller.setFastest(true);
					}
				}
			});

			final JCheckBox shortestCheckBox = new JCheckBox();
			shortestCheckBox.setText("Shortest");

			shortestCheckBox.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					controller.setShortest(shortestCheckBox.isSelected());
					if (!controller.anyTypeChecked()) {
						fastestNowCheckBox.setSelected(true);
						controller.setFastest(true);
					}
				}
			});
			final JCheckBox directDriveCheckBox = new JCheckBox();
			directDriveCheckBox.setText("Direct Drive");
			directDriveCheckBox.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					controller.setDirect(directDriveCheckBox.isSelected());
					if (!controller.anyTypeChecked()) {
						fastestNowCheckBox.setSelected(true);
						controller.setFastest(true);
					}
				}
			});
			final JCheckBox economicCheckBox = new JCheckBox();
			economicCheckBox.setText("Economic");
			economicCheckBox.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					controller.setEconomic(economicCheckBox.isSelected());
					if (!controller.anyTypeChecked()) {
						fastestNowCheckBox.setSelected(true);
						controller.setFastest(true);
					}
				}
			});
			final JCheckBox scenicCheckBox = new JCheckBox();
			scenicCheckBox.setText("Scenic");
			scenicCheckBox.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					controller.setScenic(scenicCheckBox.isSelected());
					if (!controller.anyTypeChecked()) {
						fastestNowCheckBox.setSelected(true);
						controller.setFastest(true);
					}
				}
			});

			final JPanel typeCheckBoxPanel = new JPanel();
			// Zero rows with one column gives one row per check box, five rows in all, the same
			// shape as the basic layout's five-by-one grid.
			typeCheckBoxPanel.setLayout(new GridLayout(0, 1));
			typeCheckBoxPanel.add(fastestNowCheckBox);
			typeCheckBoxPanel.add(shortestCheckBox);
			typeCheckBoxPanel.add(directDriveCheckBox);
			typeCheckBoxPanel.add(economicCheckBox);
			typeCheckBoxPanel.add(scenicCheckBox);
			modesPanel.add(typeCheckBoxPanel);

			modesPanel.setBorder(BorderFactory.createEtchedBorder(BevelBorder.RAISED));

			final JPanel startDestModesPanel = new JPanel();
			startDestModesPanel.setLayout(new BorderLayout());

			startDestModesPanel.add(new JLabel("Choose start, vias & destination via right-click in the map"), "North");
			startDestModesPanel.add(modesPanel, "Center");
			allPanel.add(startDestModesPanel, "North");

			final JPanel depOptionsPanel = new JPanel();
			depOptionsPanel.setLayout(new BorderLayout());
			final JPanel departurePanel = new JPanel();
			departurePanel.setLayout(new BorderLayout());

			departurePanel.setBorder(BorderFactory.createEtchedBorder(BevelBorder.RAISED));

			final JTextField dateField;
			dateField = new JTextField();

			// This one scratch string is reused below for every hour, minute, second and zone
			// label.
			String add = "";
			// The fields show the time at the whole-hour offset that tzBox selects below, so in a
			// zone such as +5:30 they show the time at +5:00 and the sent instant is now.
			long now = System.currentTimeMillis();
			Date dt = new Date(now - TimeZone.getDefault().getOffset(now) % (60 * 60 * 1000));
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
			// The date field is plain text and is read back exactly as typed, with no parsing,
			// when the departure time is built.
			dateField.setText(df.format(dt));

			departurePanel.add(dateField, "North");

			final JPanel timePanel = new JPanel();
			timePanel.setLayout(new GridLayout(1, 4));

			final JComboBox hourBox;
			hourBox = new JComboBox();
			// The labels are two-digit, zero-padded strings from 00 to 23, so the index of each
			// label equals its numeric value.
			for (int i = 0; i < 24; i++) {
				if (i < 10)
					add = "0" + i;
				else
					add = String.valueOf(i);
				hourBox.addItem(add);
			}
			df = new SimpleDateFormat("HH");
			// The formatted hour of dt, for example "07", parses to 7 and selects index 7, which
			// shows "07"; minutes and seconds below follow the same rule over 00 to 59.
			hourBox.setSelectedIndex(Integer.parseInt(df.format(dt)));
			timePanel.add(hourBox);

			final JComboBox minutesBox;
			minutesBox = new JComboBox();
			for (int i = 0; i < 60; i++) {
				if (i < 10)
					add = "0" + i;
				else
					add = String.valueOf(i);
				minutesBox.addItem(add);
			}
			df = new SimpleDateFormat("mm");
			minutesBox.setSelectedIndex(Integer.parseInt(df.format(dt)));
			timePanel.add(minutesBox);

			final JComboBox secondsBox;
			secondsBox = new JComboBox();
			for (int i = 0; i < 60; i++) {
				if (i < 10)
					add = "0" + i;
				else
					add = String.valueOf(i);
				secondsBox.addItem(add);
			}
			df = new SimpleDateFormat("ss");
			secondsBox.setSelectedIndex(Integer.parseInt(df.format(dt)));
			timePanel.add(secondsBox);

			final JComboBox tzBox;
			tzBox = new JComboBox();
			// This builds 27 labels, for offsets -12 through +14 in order, so an offset's index is
			// offset + 12. Examples: -12 gives "-12:00", -9 gives "-09:00", 0 gives "Z", 5 gives
			// "+05:00". The label is appended directly after the seconds of the departure time.
			for (int i = -12; i < 15; i++) {
				if (i > -10 && i < 0)
					add = "-0" + (i * -1) + ":00";
				else if (i < 0)
					add = String.valueOf(i) + ":00";
				else if (i == 0)
					add = "Z";
				else if (i < 10 && i > 0)
					add = "+0" + i + ":00";
				else
					add = "+" + i + ":00";
				tzBox.addItem(add);
			}

			// The offset in force at the shown time, daylight saving time included, is in
			// milliseconds. Integer division drops fractional hours, so +5:30 gives 5, the offset
			// that dt was shifted to. Adding 12 maps -12..+14 onto indices 0..26 of tzBox.
			int sel = (TimeZone.getDefault().getOffset(dt.getTime())) / 60 / 60 / 1000;
			// For example, a default offset of one hour gives sel 1 and index 13, the "+01:00"
			// entry, while an offset of zero gives index 12, the "Z" entry.
			tzBox.setSelectedIndex(sel + 12);

			timePanel.add(tzBox);

			departurePanel.add(timePanel, "Center");

			final JCheckBox nowCheckBox = new JCheckBox();
			// Unticked by default, so the typed date and the selected time fields are sent unless
			// the user chooses now.
			nowCheckBox.setSelected(false);
			nowCheckBox.setText("now");
			departurePanel.add(nowCheckBox, "South");

			depOptionsPanel.add(departurePanel, "North");

			final JPanel optionsPanel = new JPanel();
			// Two columns hold one option each, so the ten avoid options fill five rows.
			optionsPanel.setLayout(new GridLayout(0, 2));
			optionsPanel.setBorder(BorderFactory.createEtchedBorder(BevelBorder.RAISED));

			// The values run from strict exclusion at -3 to preference at 1; index 3 selects "0",
			// so every option starts as normal.
			String[] avoidOptionValues = { "-3", "-2", "-1", "0", "1" };
			avoidOptionBoxes = new JComboBox[avoidOptions.length];
			JLabel[] avoidOptionTexts = new JLabel[avoidOptions.length];

			for (int i = 0; i < avoidOptions.length; i++) {
				JPanel op = new JPanel(new BorderLayout());
				avoidOptionTexts[i] = new JLabel(avoidOptions[i]);
				avoidOptionBoxes[i] = new JComboBox(avoidOptionValues);
				avoidOptionBoxes[i].setSelectedIndex(3);
				avoidOptionBoxes[i].setToolTipText("<html>-3 strict exclude<br/>-2 only if no other route possible<br/>-1 avoid (penalty)<br/>0 normal<br/>1 prefer</html>");
				// The label reuses the box's tooltip, so hovering over either the name or the
				// value shows the same legend.
				avoidOptionTexts[i].setToolTipText(avoidOptionBoxes[i].getToolTipText());
				op.add(avoidOptionBoxes[i], "West");
				op.add(avoidOptionTexts[i], "Center");
				optionsPanel.add(op);
			}

			depOptionsPanel.add(optionsPanel, "Center");

			allPanel.add(depOptionsPanel, "Center");

			final JPanel buttonsPanel = new JPanel();
			buttonsPanel.setLayout(new BorderLayout());

			JButton routeButton = new JButton("Route");

			routeButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Advanced routing needs at least a start and a destination; unlike the basic
					// button, it puts no upper limit on the number of via points.
					if (controller.routingPlugin.getWayPoints().size() < 2) {
						controller.showMessageBox("no start or end point for Routing!", null);
					} else {
						String modesString = "";
						// The first entry is prefixed with a semicolon and the rest with commas;
						// with all defaults the loop gives ";tollroad:0,motorway:0" and so on, up
						// to ",stairs:0". Parsing and re-joining the selected value turns "-3"
						// into -3, which is printed the same way.
						for (int i = 0; i < avoidOptionBoxes.length; i++) {
							modesString += (i == 0 ? ";" : ",") + avoidOptions[i] + ":"
									+ Integer.parseInt((String) avoidOptionBoxes[i].getSelectedItem());
						}

						String departureTime = "";

						if (nowCheckBox.isSelected()) {
							departureTime = "now";
						} else {
							// The departure time is the date text, a literal T, then hour, minute
							// and second joined by colons and followed directly by the zone label;
							// for example, 08, 30, 00 and index 17 give the date followed by
							// "T08:30:00+05:00".
							departureTime = dateField.getText() + "T" + hourBox.getSelectedItem().toString() + ":"
									+ minutesBox.getSelectedItem().toString() + ":" + secondsBox.getSelectedItem().toString()
									+ tzBox.getSelectedItem().toString();
						}

						if (controller.userSessionState.get("nlp_app_code") == null || controller.userSessionState.get("nlp_app_id") == null
								|| controller.userSessionState.get("nlp_app_code").toString().isEmpty() || controller.userSessionState.get("nlp_app_id").toString().isEmpty()) {
							controller.showMessageBox("Please enter app_id & app_code in Options -> Settings", null);
						} else {
							// The full way point list is passed on, together with the option
							// string and the departure text, whether that text is "now" or a full
							// timestamp.
							controller.routeAdvanced(controller.routingPlugin.getWayPoints(), modesString, departureTime);
						}

					}
				}
			});

			buttonsPanel.add(routeButton, "North");
			buttonsPanel.add(settingsPanel, "Center");
			// Unlike the basic layout, where buttons sit in Center, here Center holds the
			// departure and avoid options, so the Route button and the settings go to South.
			allPanel.add(buttonsPanel, "South");

			routingPanel.add(allPanel, "Center");
			break;
		}
		case 2: {

			final JPanel allPanel = new JPanel();
			allPanel.setLayout(new BorderLayout());
			final JPanel optionsPanel = new JPanel();
			optionsPanel.setLayout(new GridLayout(0, 2));
			optionsPanel.setBorder(BorderFactory.createEtchedBorder(BevelBorder.RAISED));

			JLabel unitLabel = new JLabel();
			unitLabel.setText("Unit");
			optionsPanel.add(unitLabel);

			final JLabel valueLabel = new JLabel();
			valueLabel.setText("Distance: 1 km");

			final JSlider valueSlider = new JSlider();

			final String[] units = { "km", "minutes" };

			final JComboBox unitCombo = new JComboBox(units);

			// Changing the unit resets the label text and moves the slider back to 1, so a value
			// chosen in one unit never carries over into the other.
			unitCombo.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					if (unitCombo.getSelectedIndex() == 0) {
						valueLabel.setText("Distance: 1 km");
					} else {
						valueLabel.setText("travel time: 1 min ");
					}
					// When the slider is already at 1 no change event fires, which is why the
					// label text is set directly just above.
					valueSlider.setValue(1);
				}
			});
			optionsPanel.add(unitCombo);

			optionsPanel.add(valueLabel);

			// The maximum is set before the minimum and the value, so the value always stays
			// within range while the limits change; the final range is 1 to 50 in steps of 1.
			valueSlider.setMaximum(50);
			valueSlider.setMinimum(1);
			valueSlider.setMinorTickSpacing(1);
			valueSlider.setMajorTickSpacing(10);
			valueSlider.setPaintTicks(true);
			// This runs before the change listener is attached, so the starting label is the one
			// set on valueLabel earlier.
			valueSlider.setValue(1);

			valueSlider.addChangeListener(new ChangeListener() {
				public void stateChanged(ChangeEvent e) {
					String t;
					// The unit combo decides both the prefix and the suffix; for example, index 1
					// with a slider value of 12 gives "travel time: 12 min".
					t = unitCombo.getSelectedIndex() == 0 ? "Distance: " : "travel time: ";
					t += ((JSlider) e.getSource()).getValue();
					t += unitCombo.getSelectedIndex() == 0 ? " km" : " min";
					valueLabel.setText(t);
				}
			});

			optionsPanel.add(valueSlider);

			JLabel modeLabel = new JLabel();
			modeLabel.setText("Mode: ");
			optionsPanel.add(modeLabel);
			// The isoline mode is passed to the controller as an index into this array, 0 car, 1
			// truck and 2 pedestrian, instead of going through controller.setMode, so the order of
			// this array matters.
			String[] modes = { "car", "truck", "pedestrian" };

			final JComboBox modeCombo = new JComboBox(modes);
			optionsPanel.add(modeCombo);

			// Traffic
			JLabel trafficLabel = new JLabel();
			trafficLabel.setText("enable traffic: ");
			optionsPanel.add(trafficLabel);

			final JCheckBox trafficEnabled = new JCheckBox();
			// Traffic starts enabled, and its current state is read only when the Route button is
			// pressed.
			trafficEnabled.setSelected(true);

			optionsPanel.add(trafficEnabled);

			allPanel.add(optionsPanel, "Center");

			final JPanel buttonsPanel = new JPanel();
			buttonsPanel.setLayout(new BorderLayout());
			buttonsPanel.add(new JLabel("Choose start via right-click in the map"), "North");
			JButton routeButton = new JButton("Route");

			routeButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// An isoline needs only a start point; when more way points exist, only the
					// first one is used.
					if (controller.routingPlugin.getWayPoints().size() < 1) {
						controller.showMessageBox("no start point chosen", null);
					} else {

						if (controller.userSessionState.get("nlp_app_code") == null || controller.userSessionState.get("nlp_app_id") == null
								|| controller.userSessionState.get("nlp_app_code").toString().isEmpty() || controller.userSessionState.get("nlp_app_id").toString().isEmpty()) {
							controller.showMessageBox("Please enter app_id & app_code in Options -> Settings", null);
						} else {
							// The start point's first two latLonZ entries are passed, then true
							// when km is the chosen unit, then the slider value, the mode index
							// and the traffic flag.
							controller.routeIsoline(((MapDisplayObjectRoadLink) controller.routingPlugin.getWayPoints().get(0)).latLonZ[0],
									((MapDisplayObjectRoadLink) controller.routingPlugin.getWayPoints().get(0)).latLonZ[1],

									unitCombo.getSelectedIndex() == 0, valueSlider.getValue(), modeCombo.getSelectedIndex(), trafficEnabled.isSelected());
						}
					}
				}
			});
			buttonsPanel.add(routeButton, "Center");
			buttonsPanel.add(settingsPanel, "South");
			allPanel.add(buttonsPanel, "South");

			routingPanel.add(allPanel, "Center");

			break;
		}

		}
		// The panel is validated again after the new layout is attached, so the controls built for
		// the chosen index are laid out before they are drawn.
		routingPanel.validate();
		validate();
	}

}
