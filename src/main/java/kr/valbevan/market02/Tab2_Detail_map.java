/*
 * Shows one location on a map inside a tab. The coordinates come from the fragment's arguments as
 * the strings "latitude" and "longitude". onCreateView inflates the layout and updates the host's
 * top bar. onActivityCreated attaches a child SupportMapFragment to map_frame, or reuses one
 * already there. onResume then takes the GoogleMap from that child, so it depends on
 * onActivityCreated having run first. It centres the camera, zooms in and drops a marker.
 */
package kr.valbevan.market02;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

public class Tab2_Detail_map extends Fragment {
	/**
	 * Taken from the child map fragment on the first resume and kept for later resumes.
	 */
	private GoogleMap mMap;
	private SupportMapFragment mMapFragment;
	/**
	 * Kept as text and parsed with Double.parseDouble at each use, so a non-numeric argument
	 * throws NumberFormatException there.
	 */
	private String longitude;
	private String latitude;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.tab2_detail_map, container, false);
		
		setTopBarHeight(1, "지도보기");
		
		return v;
	}
	

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);	
		FragmentManager fm = getChildFragmentManager();
		// Looking for an existing child first lets a map fragment restored by the child manager be
		// reused instead of a second one being added.
		mMapFragment = (SupportMapFragment) fm.findFragmentById(R.id.map_frame);
		if (mMapFragment == null) {
			mMapFragment = SupportMapFragment.newInstance();
			fm.beginTransaction().replace(R.id.map_frame, mMapFragment).commit();
		}
	}
	
	/************************ set topBar Height ***************************************************************/
	private void setTopBarHeight(int i, String title) {
        // Hosts other than MainActivity are left untouched.
        Activity a = getActivity();
        if (a instanceof MainActivity) {
            ((MainActivity)a).setTopBar(i, title);
        }
    }
	
	@Override
	public void onResume() {
		super.onResume();
		
		if(mMap == null){
			mMap = mMapFragment.getMap();
		}
		mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
		// Runs on every resume, so each resume re-centres the camera and adds one more marker at
		// the same point.
		setDefaultCameraLocation();
		
	}
	
	
	private void setDefaultCameraLocation(){
		Bundle args = getArguments();
		// Both keys must be present in the arguments, which must themselves be set.
		longitude = args.getString("longitude");
		latitude = args.getString("latitude");
		
		// Jumps without animation to zoom 5 around the point, then animates to zoom 17, so the
		// user sees a zoom-in from a wide view.
		CameraPosition cameraPosition = new CameraPosition.Builder()
								.target(new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude))).zoom(5f).build();
		
		mMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
		
		CameraPosition cameraPositionZoomIn = new CameraPosition.Builder()
								.target(new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude))).zoom(17f).build();
		mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPositionZoomIn));
		
		LatLng officeLoc = new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude));
		mMap.addMarker(new MarkerOptions().position(officeLoc));

	}
	

}
