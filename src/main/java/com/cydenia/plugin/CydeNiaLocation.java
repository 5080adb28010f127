/*
 * Listens for Android location updates and forwards each fix, as a JSON object with latitude and
 * longitude, to the callback contexts stored by start. initialize must run before start or get,
 * because it obtains the LocationManager and a fine-accuracy, low-power Criteria. Start requests
 * updates only when tracking is not already running, replies with the last known fix, and arms a
 * 60-second timeout; get replies the same way and re-arms the timeout while tracking. Stop and the
 * timeout both call reset, which answers and empties the stored callbacks and removes updates, and
 * then set the manager to null.
 */
package com.cydenia.plugin;

import android.annotation.TargetApi;
import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;

import com.cydenia.util.ListUtil;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tracks the device location and reports it to the registered callbacks.
 */
public final class CydeNiaLocation extends CydeNiaPlugin implements LocationListener {
	/**
	 * Set to null by stop and by the timeout; initialize fetches it again only when it is null.
	 */
	private LocationManager locationManager;
	/**
	 * Consulted only below KitKat, where getBestProvider picks among enabled providers.
	 */
	private Criteria		criteria;
	/**
	 * Holds the pending timeoutTask; removing it before each postDelayed keeps at most one
	 * pending.
	 */
	private Handler			handler = new Handler();
	/**
	 * One object is reused for every fix: each update overwrites both keys, and the same instance
	 * goes to all callbacks.
	 */
	private JSONObject		latestLocation = new JSONObject();
	/**
	 * Set by start and cleared by reset; while true, start neither stores the caller nor requests
	 * updates again.
	 */
	private boolean			isRunning = false;
	private ArrayList<CydeNiaCallbackContext> callbacks = new ArrayList<CydeNiaCallbackContext>(4);
	
	@Override
	public final void initialize(Context activity) {
		super.initialize(activity);
		
		if (locationManager == null) {
			// get location manager
			locationManager = (LocationManager) super.activity.getSystemService(Context.LOCATION_SERVICE);
		}
		
		if (criteria == null) {
			// define best criteria
			criteria = new Criteria();
			criteria.setAccuracy(Criteria.ACCURACY_FINE);
			criteria.setAltitudeRequired(false);
			criteria.setBearingRequired(false);
			criteria.setCostAllowed(true);
			criteria.setPowerRequirement(Criteria.POWER_LOW);
		}
		
	}
	
	/**
	 * reset callback
	 */
	@Override
	public final void reset() {
		super.reset();
		// Each stored callback receives STATUS_OK before the list is emptied.
		for (CydeNiaCallbackContext context : callbacks) {
			context.sendResult(STATUS_OK);
		}
		isRunning = false;
		int size = callbacks.size();
		// Removing from the front size times empties the list.
		for(int i=0; i<size; i++){
			callbacks.remove(0);
		}
		// Cancels a pending timeout so that it cannot run reset again later.
		this.handler.removeCallbacks(timeoutTask);
		// The manager may already be null after an earlier stop or timeout.
		if (locationManager != null) {
			locationManager.removeUpdates(this);
		}
		
		ListUtil.clear(this.callbacks);
	}
	
	/**
	 * add callback
	 * @param context the callback to register once
	 */
	private void addCallback(CydeNiaCallbackContext context) {
		boolean has = false;
		// A linear equals scan, so a context that is already stored is not added again and
		// receives each fix once.
		for(CydeNiaCallbackContext callback : callbacks){
			if (callback.equals(context)) {
				has = true;
				break;
			}
		}
		if (!has) {
			callbacks.add(context);
		}
	}
	
	/**
	 * {"latitude":433484584,"longitude":356738855}
	 */
	@TargetApi(android.os.Build.VERSION_CODES.KITKAT)
	@Override
	public final void execute(String action, String data, CydeNiaCallbackContext context) {
		try {
			if ("start".equals(action)) {
				
				// get the best provider
				String provider = null;
				// From KitKat on, GPS is chosen only if it already has a last known fix and
				// network otherwise; for example, a device whose GPS has never fixed gets
				// NETWORK_PROVIDER.
				if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT) {
					provider = this.locationManager.getBestProvider(this.criteria, true);
				}else{
			        provider = LocationManager.GPS_PROVIDER;
			        Location location = this.locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			        if (location == null) {
			        	provider = LocationManager.NETWORK_PROVIDER;
			        }
				}
				
				// data is parsed only here, so a repeated start while running ignores its
				// arguments and does not store its context, although it still gets the reply
				// below.
				if (!isRunning) {
					// register the callback unless the caller opts out
					JSONObject jsonObject = new JSONObject(data);
					boolean keepCallback = jsonObject.optBoolean("keepCallback", true); 
					if (keepCallback) {
						addCallback(context);
					}
					
					// Minimum interval of 1000 ms and minimum distance of 0 m, so updates are not
					// filtered by movement.
					this.locationManager.requestLocationUpdates(provider, 1000, 0, this);
				}
				
		        // report the last known location
		        Location location = this.locationManager.getLastKnownLocation(provider);
		        // Stays empty when the provider has no last known fix, so the reply can be {}.
		        JSONObject object = new JSONObject();
		        if (location != null) {
		        	object.put("latitude", location.getLatitude());
		        	object.put("longitude", location.getLongitude());
		        }
		        context.sendResult(1, object, true);
				
				// Start the trackTimeout timer
				this.handler.removeCallbacks(this.timeoutTask);
				// Removing first means each start moves the deadline to 60000 ms from now instead
				// of queuing a second timeout.
				this.handler.postDelayed(this.timeoutTask, 60000);
				
				isRunning = true;
			} else if ("stop".equals(action)) {
				
				// The caller gets STATUS_OK here, and reset then sends STATUS_OK to every stored
				// callback, so a caller that is also stored is answered twice.
				context.sendResult(STATUS_OK);
				
				// Stop the trackTimeout timer
				reset();
				// After this, initialize has to run again before start or get can use the manager.
				this.locationManager = null;
				
			} else if ("get".equals(action)) {
				
				// get the best provider
				String provider = null;
				if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT) {
					provider = this.locationManager.getBestProvider(this.criteria, true);
				}else{
			        provider = LocationManager.GPS_PROVIDER;
			        Location location = this.locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			        if (location == null) {
			        	provider = LocationManager.NETWORK_PROVIDER;
			        }
				}
				
		        // report the last known location
		        Location location = this.locationManager.getLastKnownLocation(provider);
		        JSONObject object = new JSONObject();
		        if (location != null) {
		        	object.put("latitude", location.getLatitude());
		        	object.put("longitude", location.getLongitude());
		        }
		        context.sendResult(1, object, true);
				
		        // The timeout is re-armed only while tracking, so a get within each 60 s window
		        // keeps updates running.
		        if (isRunning) {
		        	// Start the trackTimeout timer
		        	this.handler.removeCallbacks(this.timeoutTask);
		        	this.handler.postDelayed(this.timeoutTask, 60000);
		        }
		        
			} else {
				context.sendResult(STATUS_INVALID_ACTION);
			}
		} catch(Exception e){
			// Covers parse errors in start's data and any failure from the manager calls.
			context.sendResult(STATUS_EXCEPTION);
		}
	}

	// {"latitude":433484584,"longitude":356738855}
	@Override
	public final void onLocationChanged(Location location) {
		try {
			// A JSONException is ignored, and the callbacks are still sent the object as it
			// stands.
			latestLocation.put("latitude", location.getLatitude());
			latestLocation.put("longitude", location.getLongitude());
		} catch (JSONException exception){
		}
		for (CydeNiaCallbackContext context : callbacks) {
			context.sendResult(1, latestLocation, true);
		}
	}

	/**
	 * Status and enable or disable events are ignored; the chosen provider is not switched.
	 */
	@Override
	public final void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public final void onProviderEnabled(String provider) {
	}

	@Override
	public final void onProviderDisabled(String provider) {
	}

	/**
	 * Runs 60000 ms after the last start, or after a get while running, and does the same teardown
	 * as stop without a direct reply.
	 */
	private Runnable timeoutTask = new Runnable() {
		@Override
		public void run() {
			reset();
			locationManager = null;
		}
	};
	
}
