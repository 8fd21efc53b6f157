// Stand-in for the map viewer host (not part of this project): a step of the map's drawing.
package com.velvorix.rdf_psf_lite.renderer;

public interface MDWorkflowElement
{
	void render(MDContext context) throws Exception;
}
