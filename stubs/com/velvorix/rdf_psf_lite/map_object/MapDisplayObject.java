// Stand-in for the map viewer host (not part of this project): an object shown on the map.
package com.velvorix.rdf_psf_lite.map_object;

public class MapDisplayObject
{
	/** Latitude, longitude, height triples. */
	public double[] latLonZ;

	public String name;

	public MapDisplayObject(double[] latLonZ, String name)
	{
		this.latLonZ = latLonZ;
		this.name = name;
	}
}
