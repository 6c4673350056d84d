/*
 * Stand-in for Google Maps (Play services), a renderer that is not rebuilt here: the map is a
 * plain text view listing the camera and the markers as the app sets them.
 */
package com.google.android.gms.maps.model;

public final class LatLng {
	public final double latitude;
	public final double longitude;

	public LatLng(double latitude, double longitude) {
		// Stored unclamped; Maps clamps latitude and wraps longitude.
		this.latitude = latitude;
		this.longitude = longitude;
	}

	@Override
	public String toString() {
		return "lat/lng: (" + latitude + "," + longitude + ")";
	}
}
