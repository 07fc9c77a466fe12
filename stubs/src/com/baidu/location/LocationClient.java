/*
 * Stand-in for the Baidu location SDK's LocationClient: between start() and stop() it reads the
 * platform LocationManager's last known location (GPS and network providers), looks up its
 * address with the platform Geocoder when the option asks for one (writing out the coordinates
 * when the Geocoder knows none), and hands the fix to the registered listeners on the main looper,
 * once or every scan span. It reaches no Baidu service.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LocationClient {

    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<BDAbstractLocationListener> mListeners = new ArrayList<BDAbstractLocationListener>();
    private LocationClientOption mOption = new LocationClientOption();
    private boolean mStarted = false;

    private final Runnable mReport = new Runnable() {
        @Override
        public void run() {
            if (!mStarted) {
                return;
            }
            BDLocation location = readLocation();
            // When no provider has a fix, the listeners are not called at all; the SDK would
            // instead hand them a failed BDLocation. If no scan span is set, that start() then
            // ends silently.
            if (location != null) {
                for (BDAbstractLocationListener listener : new ArrayList<BDAbstractLocationListener>(mListeners)) {
                    listener.onReceiveLocation(location);
                }
            }
            // A listener may have stopped the client.
            if (mStarted && mOption.getScanSpan() >= 1000) {
                mHandler.postDelayed(this, mOption.getScanSpan());
            } else {
                mStarted = false;
            }
        }
    };

    public LocationClient(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void setLocOption(LocationClientOption option) {
        mOption = option == null ? new LocationClientOption() : option;
    }

    /** Starts reporting; the first report follows straight away on the main looper. */
    public void start() {
        mHandler.removeCallbacks(mReport);
        mStarted = true;
        mHandler.post(mReport);
    }

    public void stop() {
        mStarted = false;
        mHandler.removeCallbacks(mReport);
    }

    private BDLocation readLocation() {
        LocationManager lm = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        if (lm == null) {
            return null;
        }
        String[] providers;
        if (!mOption.usesGps()) {
            providers = new String[]{LocationManager.NETWORK_PROVIDER};
        } else if (mOption.isGpsFirst()) {
            providers = new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};
        } else {
            providers = new String[]{LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER};
        }
        Location fix = null;
        for (String provider : providers) {
            try {
                // Only the provider's cached last-known fix is read, and no location update is
                // ever requested. A device with no cached fix therefore never reports, however
                // long the client runs.
                fix = lm.getLastKnownLocation(provider);
            } catch (SecurityException | IllegalArgumentException e) {
                fix = null;
            }
            if (fix != null) {
                break;
            }
        }
        if (fix == null) {
            return null;
        }
        if (!mOption.isNeedAddress()) {
            return new BDLocation(fix.getLatitude(), fix.getLongitude(), null, null, null, null, null, null);
        }
        Address address = lookUpAddress(fix);
        if (address == null) {
            // No address known for the point: the whole address is the coordinates written out,
            // its parts stay empty.
            String coordinates = String.format(Locale.US, "%.6f,%.6f", fix.getLatitude(), fix.getLongitude());
            return new BDLocation(fix.getLatitude(), fix.getLongitude(), coordinates, null, null, null, null, null);
        }
        StringBuilder line = new StringBuilder();
        for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
            line.append(address.getAddressLine(i));
        }
        // Without address lines the whole address is put together from its parts.
        if (line.length() == 0) {
            for (String part : new String[]{address.getAdminArea(), address.getLocality(), address.getSubLocality(),
                    address.getThoroughfare(), address.getSubThoroughfare()}) {
                if (part != null) {
                    line.append(part);
                }
            }
        }
        return new BDLocation(fix.getLatitude(), fix.getLongitude(), line.toString(), address.getAdminArea(),
                address.getLocality(), address.getSubLocality(), address.getThoroughfare(),
                address.getSubThoroughfare());
    }

    @SuppressWarnings("deprecation")
    private Address lookUpAddress(Location fix) {
        if (!Geocoder.isPresent()) {
            return null;
        }
        try {
            List<Address> found = new Geocoder(mContext, Locale.CHINA)
                    .getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
            return found == null || found.isEmpty() ? null : found.get(0);
        } catch (IOException | IllegalArgumentException e) {
            return null;
        }
    }
}
