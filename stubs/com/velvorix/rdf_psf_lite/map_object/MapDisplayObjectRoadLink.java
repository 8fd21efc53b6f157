// Stand-in for the map viewer host (not part of this project).
package com.velvorix.rdf_psf_lite.map_object;

public class MapDisplayObjectRoadLink extends MapDisplayObject
{
	public MapDisplayObjectRoadLink(double[] latLonZ, String name)
	{
		super(latLonZ, name);
	}
}
