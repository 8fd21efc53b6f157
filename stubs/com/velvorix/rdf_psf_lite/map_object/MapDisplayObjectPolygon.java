// Stand-in for the map viewer host (not part of this project).
package com.velvorix.rdf_psf_lite.map_object;

public class MapDisplayObjectPolygon extends MapDisplayObject
{
	public MapDisplayObjectPolygon(double[] latLonZ, String name)
	{
		super(latLonZ, name);
	}
}
