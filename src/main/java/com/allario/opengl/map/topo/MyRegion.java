package com.allario.opengl.map.topo;

import android.graphics.Region;

/**
 * Hit region of one ring of an area, in topo coordinates, with the area's code.
 */
public class MyRegion {

	private final String code;
	private final Region region;

	public MyRegion(String code, Region region) {
		this.code = code;
		this.region = region;
	}

	public String getCode() {
		return code;
	}

	public Region getRegion() {
		return region;
	}
}
