/*
 * Displays one place on a Google map. onCreate reads the coordinates from the intent into
 * mPosition, then asks the map fragment for its map asynchronously. onMapReady is called later,
 * moves the camera there at a fixed zoom and drops a marker. A missing extra falls back to 0.
 */
package nl.galnorex.events;

import android.app.Activity;
import android.os.Bundle;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * Shows an event's place on a map: the camera is centred on the "latitude" and "longitude" extras
 * and a marker is put there.
 */
public class MapActivity extends Activity implements OnMapReadyCallback {
	private static final float ZOOM = 16;
	
	private LatLng mPosition;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map);
		
		// Set before getMapAsync, so onMapReady always finds a position to use.
		mPosition = new LatLng(getIntent().getDoubleExtra("latitude", 0),
				getIntent().getDoubleExtra("longitude", 0));
		((MapFragment) getFragmentManager().findFragmentById(R.id.map)).getMapAsync(this);
	}

	@Override
	public void onMapReady(GoogleMap map) {
		map.moveCamera(CameraUpdateFactory.newLatLngZoom(mPosition, ZOOM));
		map.addMarker(new MarkerOptions().position(mPosition));
	}
}
