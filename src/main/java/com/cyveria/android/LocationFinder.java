/*
 * Finds the device's position, turns it into a postal address, and then reports to the backend
 * through ApiClient. requestLocation first tries a cached fix from any enabled provider. If one
 * exists, a ReverseGeocodeTask geocodes it off the main thread; otherwise a LocationUpdateListener
 * is registered and geocodes the first fix it receives. The locationManager and locationListener
 * fields are set only while that one-shot listener is registered, and are nulled once it handles
 * an update. Each path ends in sendLocationStats, which receives whether resolveAddress stored an
 * address.
 */
package com.cyveria.android;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;

import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public final class LocationFinder
{
	private Context						context;
	private LocationManager				locationManager;
	private LocationUpdateListener		locationListener;

	public LocationFinder(Context context)
	{
		this.context = context;
	}

	public final void requestLocation()
	{
		try
		{
			Location loc;
			if ((loc = getLastKnownLocation()) == null)
			{
				this.locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
				this.locationListener = new LocationUpdateListener();
				boolean isGPS = this.locationManager.isProviderEnabled("gps");
				boolean isNet = this.locationManager.isProviderEnabled("network");

				// Fifty seconds, in milliseconds, between updates; a minimum distance of 0 metres
				// lets any fix through, and the listener unregisters after its first one.
				long minTime = 50000L;

				// Prefer the network provider, fall back to GPS
				if (isNet)
				{
					this.locationManager.requestLocationUpdates("network", minTime, 0.0F, this.locationListener);
					return;
				}
				else if (isGPS)
				{
					this.locationManager.requestLocationUpdates("gps", minTime, 0.0F, this.locationListener);
					return;
				}
				else
				{
					sendLocationStats(Boolean.valueOf(false));
					return;
				}
			}
			new ReverseGeocodeTask(loc).execute(new Void[0]);
		}
		catch (Exception e)
		{
			sendLocationStats(Boolean.valueOf(false));
		}
	}

	/**
	 * Walks the enabled providers in the order the manager lists them and returns the first cached
	 * fix, or null when none is enabled or none has a fix.
	 */
	private Location getLastKnownLocation()
	{
		Location location = null;
		LocationManager lm = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
		Iterator<String> providers = lm.getProviders(true).iterator();
		while ((location == null) && (providers.hasNext()))
		{
			location = lm.getLastKnownLocation(providers.next());
		}
		return location;
	}

	private void sendLocationStats(Boolean shouldupdatelocation)
	{
		try
		{
			// The location call is made only when the user is not flagged inactive and an address
			// was resolved; the stats call follows in both cases, and any exception is swallowed.
			if ((!SdkCore.checkUserInactive(true)) && (shouldupdatelocation.booleanValue()))
				new ApiClient(this.context).executeRequest(CyveRiaUtils.ApiMethod.UpdateUserLocationInfo, null);
			new ApiClient(this.context).executeRequest(CyveRiaUtils.ApiMethod.RecordAppUserStats, null);
		}
		catch (Exception e)
		{
		}
	}

	protected final boolean resolveAddress(Location location)
	{
		try
		{
			if (location == null)
				location = getLastKnownLocation();
			List address;
			// A null argument falls back to the cached fix; only the single best match is
			// requested, with English place names.
			if ((location != null) && ((address = new Geocoder(this.context, Locale.ENGLISH).getFromLocation(location.getLatitude(), location
					.getLongitude(), 1)) != null) && (address.size() > 0))
			{
				Address addr = (Address) address.get(0);
				String addressLine = "";

				addressLine = addressLine + (addr.getMaxAddressLineIndex() >= 0 ? addr.getAddressLine(0) : "");

				addressLine = addressLine + (addr.getMaxAddressLineIndex() >= 1 ? ", " + addr.getAddressLine(1) : "");

				String city = addr.getLocality();
				String state = addr.getAdminArea();
				String country = addr.getCountryName();

				String localarea = addr.getSubLocality();

				CampaignState.setUserInfo(addressLine, city, state, country, localarea);
				return true;
			}
			return false;
		}
		catch (Exception e)
		{
		}

		return false;
	}

	final class ReverseGeocodeTask extends AsyncTask<Void, Void, Boolean>
	{
		private Location	location;

		public ReverseGeocodeTask(Location location)
		{
			this.location = location;
		}

		protected final void onPostExecute(Boolean status)
		{
			LocationFinder.this.sendLocationStats(status);
		}

		protected final Boolean doInBackground(Void... params)
		{
			// Runs on a worker thread because Geocoder may do a blocking network lookup; the
			// result reaches onPostExecute on the main thread.
			return resolveAddress(this.location);
		}
	}
	public final class LocationUpdateListener implements LocationListener
	{
		public final void onLocationChanged(Location location)
		{
			try
			{
				// Updates queued before removeUpdates can still arrive; after the first one clears
				// these fields, later calls return here without geocoding or reporting again.
				if ((LocationFinder.this.locationManager == null) || (LocationFinder.this.locationListener == null))
				{
					return;
				}
				if (location != null)
				{
					new ReverseGeocodeTask(location).execute(new Void[0]);
				}
				else
				{
					LocationFinder.this.sendLocationStats(Boolean.valueOf(false));
				}
				LocationFinder.this.locationManager.removeUpdates(LocationFinder.this.locationListener);
				LocationFinder.this.locationManager = null;
				LocationFinder.this.locationListener = null;
			}
			catch (Exception e)
			{
				LocationFinder.this.sendLocationStats(Boolean.valueOf(false));
			}
		}

		public final void onProviderDisabled(String provider)
		{
		}

		public final void onProviderEnabled(String provider)
		{
		}

		public final void onStatusChanged(String provider, int status, Bundle extras)
		{
		}
	}
}
