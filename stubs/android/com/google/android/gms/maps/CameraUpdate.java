/*
 * Stand-in for Google Maps (Play services), a renderer that is not rebuilt here: the map is a
 * plain text view listing the camera and the markers as the app sets them.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {
	final CameraPosition position;

	CameraUpdate(CameraPosition position) {
		this.position = position;
	}
}
