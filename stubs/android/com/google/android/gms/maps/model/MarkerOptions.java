/*
 * Stand-in for Google Maps (Play services), a renderer that is not rebuilt here: the map is a
 * plain text view listing the camera and the markers as the app sets them.
 */
package com.google.android.gms.maps.model;

public final class MarkerOptions {
	private LatLng position;

	public MarkerOptions position(LatLng position) {
		// Accepts null; Maps rejects a null position.
		this.position = position;
		return this;
	}

	public LatLng getPosition() {
		return position;
	}
}
