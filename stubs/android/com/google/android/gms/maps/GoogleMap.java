/*
 * Stand-in for Google Maps (Play services), a renderer that is not rebuilt here: the map is a
 * plain text view listing the camera and the markers as the app sets them.
 */
package com.google.android.gms.maps;

import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
	public static final int MAP_TYPE_NORMAL = 1;

	private int mapType;
	private CameraPosition camera;
	private final List<MarkerOptions> markers = new ArrayList<MarkerOptions>();
	private TextView view;

	public void setMapType(int type) {
		mapType = type;
		show();
	}

	public void moveCamera(CameraUpdate update) {
		camera = update.position;
		show();
	}

	public void animateCamera(CameraUpdate update) {
		// Jumps at once like moveCamera; the real map animates the move.
		moveCamera(update);
	}

	/**
	 * Returns nothing here; Maps returns the added Marker.
	 */
	public void addMarker(MarkerOptions options) {
		markers.add(options);
		show();
	}

	void showIn(TextView view) {
		this.view = view;
		show();
	}

	private void show() {
		if (view == null) return;
		StringBuilder sb = new StringBuilder("map type " + mapType);
		if (camera != null) sb.append("\ncamera " + camera.target + " zoom " + camera.zoom);
		for (MarkerOptions m : markers) sb.append("\nmarker " + m.getPosition());
		view.setText(sb);
	}
}
