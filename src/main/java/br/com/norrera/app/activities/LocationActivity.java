/*
 * Keeps a Play Services location client connected while the activity is visible. The client is
 * built and connected in onCreate, reconnected in onStart, disconnected in onStop, and handed to
 * the parent as its Play Services client.
 */
package br.com.norrera.app.activities;

import android.os.Bundle;

import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.LocationClient;

public abstract class LocationActivity extends PlayServicesActivity implements GooglePlayServicesClient.ConnectionCallbacks {

	protected LocationClient locationClient;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The activity is passed as the context, the connection callbacks and the failure
		// listener.
		locationClient = new LocationClient(this, this, this);

		locationClient.connect();
	}

	public LocationClient getLocationClient() {
		return locationClient;
	}

	@Override
	protected GooglePlayServicesClient getPlayServicesClient() {
		return locationClient;
	}

	@Override
	protected void onStart() {
		super.onStart();

		if (locationClient != null) {
			// Avoids a second connect while the connect from onCreate is still pending or already
			// done.
			if (!locationClient.isConnected() && !locationClient.isConnecting()) {
				locationClient.connect();
			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();

		if (locationClient != null) {
			if (locationClient.isConnected() || locationClient.isConnecting()) {
				locationClient.disconnect();
			}
		}
	}

}
