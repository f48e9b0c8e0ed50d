/*
 * Starts an asynchronous reverse geocode of a latitude and longitude with the AMap search SDK;
 * results arrive only through the listener the caller passes in.
 */
package com.belmemex.paoke.utils;

import android.content.Context;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;

public class GeoCoder {

    public static final void encode(Context context) {
    }

    public static final void regeocode(final Context context, final double lat, final double lng, final GeocodeSearch.OnGeocodeSearchListener ogsl) {
        // The query is built and started on the main thread's Looper whatever thread calls
        // regeocode, so the method returns before the search begins.
        android.os.Handler handler = new android.os.Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                GeocodeSearch gs = new GeocodeSearch(context);
                gs.setOnGeocodeSearchListener(ogsl);
                // Passes 200 as the query radius and GeocodeSearch.AMAP as the point's coordinate
                // type.
                RegeocodeQuery query = new RegeocodeQuery(new LatLonPoint(lat, lng), 200, GeocodeSearch.AMAP);
                gs.getFromLocationAsyn(query);
            }
        });
    }

}
