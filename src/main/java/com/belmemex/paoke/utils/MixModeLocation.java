/*
 * Merges location updates from the platform network provider and the AMap SDK, and forwards each
 * fix to a single OnLocationChangedListener. Construct it with the update interval and distance,
 * set the listener, then call requestUpdate, which creates both managers lazily and registers
 * fresh listener objects. removeUpdateListener unregisters whichever listener objects the latest
 * requestUpdate stored. The static flags choose the sources: as set, only the network provider and
 * AMap are registered, and AMap's own GPS use is turned off. Every callback checks the listener
 * for null, so events that arrive before setLocationChangedListener are dropped.
 */
package com.belmemex.paoke.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.belmemex.paoke.entities.Latlng;

/**
 * 封装网络和GPS混合定位的类.
 */
public class MixModeLocation {
	public static final String TAG = "MixModeLocation";

	public static final byte MAX_ACC_OFFSET = 5;
	public static final long MAX_INTERVAL_TIME = 5*1000;
	
	/**
	 * These are static final constants, so each branch that tests them is fixed when the code is
	 * built; changing a source means editing the value and rebuilding.
	 */
	private static final boolean openGPS = false;     // true 开启GPS定位,false关闭GPS定位;
	private static final boolean openNetWork = true;  // true 开启网络定位,false关闭网络定位;
	private static final boolean openAmap = true;  // true 开启高德定位,false关闭高德定位;

	/**
	 * Both managers stay null until the first requestUpdate, because initIfNeed creates them;
	 * removeUpdateListener checks for null so it can run before any request.
	 */
	private LocationManager manager;
	private LocationManagerProxy mAMapLocationManager;
	
	/**
	 * requestUpdate replaces these objects on every call, so removeUpdateListener can only
	 * unregister those from the most recent call.
	 */
	private GPSLocationListener gpsLocationListener;
	private NetWorkLocationListener networkLocationListener;
	private AMapLocationChangedListener mAmapLocationListener;
	
	
	/**
	 * Read at delivery time rather than captured at registration, so replacing it affects the next
	 * event from any source.
	 */
	private OnLocationChangedListener onLocationChangedListener;
	
	private Context mContext;
	
	private float preAcc;
	
	private Location recentLocation;
	
	/**
	 * minTime and minDistance are passed unchanged to both the AMap and the platform registration.
	 */
	private long minTime;      // 定位监听频率-间隔时间
	
	private float minDistance; // 位置改变距离
	
	public MixModeLocation(Context context, long minTime, float minDistance) {
		this.mContext = context;
		this.minTime = minTime;
		this.minDistance = minDistance;
	}
	
	/**
	 * Each manager is created only once, and setGpsEnable is applied only at that moment, so later
	 * changes to openGPS take effect only in a new instance.
	 */
	private void initIfNeed() {
		if (null == manager)  {
			manager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
		}
		if (mAMapLocationManager == null)
		{
			mAMapLocationManager  = LocationManagerProxy.getInstance(mContext);
			//不采用高德GPS定位
			mAMapLocationManager.setGpsEnable(openGPS);
		}
	}
	
	/**
	 * 注册位置监听器，开始定位.
	 */
	public void requestUpdate() {
		Log.e(TAG, "MixModeLocation addUpdateListener");
		// Must run first: the network branch below calls manager directly.
		initIfNeed();
		gpsLocationListener = new GPSLocationListener();
		networkLocationListener = new NetWorkLocationListener();
		mAmapLocationListener = new AMapLocationChangedListener();
		//高德定位
		if (openAmap)
		{
			mAMapLocationManager.requestLocationUpdates("lbs", minTime, minDistance, mAmapLocationListener);
		}
		// Only the missing-device case has an effect here, a log line; neither branch registers a
		// listener.
		if (LocationUtils.hasGPSDevice(mContext)) {
			// GPS定位已关闭,不注册GPS监听
		} else {
			Log.e(TAG, "device not exists 'gps' location devices");
		}
		if (openNetWork) {
			if (LocationUtils.hasNetDevice(mContext)) {
				// A failed network registration is caught and logged, so the AMap registration
				// made above stays active.
				try {
					manager.requestLocationUpdates(
							LocationManager.NETWORK_PROVIDER, minTime,
							minDistance, networkLocationListener);
				} catch (Exception e) {
					Log.e(TAG, "不能够请求网络位置定位:" + e.getMessage());
				}
			} else {
				Log.e(TAG, "device not exists 'net' location devices");
			}
		}
	}
	
	/**
	 * 移除位置变化监听器.
	 */
	public void removeUpdateListener() {
		Log.e(TAG, "MixModeLocation removeUpdateListener");
		if (manager != null) {
			manager.removeUpdates(gpsLocationListener);
			manager.removeUpdates(networkLocationListener);
		}
		if (mAMapLocationManager != null)
		{
			mAMapLocationManager.removeUpdates(mAmapLocationListener);	
		}
	}
	
	public void setLocationChangedListener(OnLocationChangedListener listener) {
		onLocationChangedListener = listener;
	}
	
	
	/**
	 * Passes location and enable or disable events to the outer listener; status changes are
	 * ignored.
	 */
	private class NetWorkLocationListener implements LocationListener {

		@Override
		public void onLocationChanged(Location location) {
			if (onLocationChangedListener != null) {
				onLocationChangedListener.onLocationChanged(location);
			}
		}

		@Override
		public void onProviderDisabled(String provider) {
			if(onLocationChangedListener != null) {
				onLocationChangedListener.onProviderDisabled(provider);
			}
		}

		@Override
		public void onProviderEnabled(String provider) {
			if(onLocationChangedListener != null) {
				onLocationChangedListener.onProviderEnable(provider);
			}
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			
		}
		
	}
	
	/**
	 * Uses the same forwarding as NetWorkLocationListener.
	 */
	private class GPSLocationListener implements LocationListener {

		@Override
		public void onLocationChanged(Location location) {
			if(onLocationChangedListener != null) {
				
				onLocationChangedListener.onLocationChanged(location);
			}
		}

		@Override
		public void onProviderDisabled(String provider) {
			if(onLocationChangedListener != null) {
				onLocationChangedListener.onProviderDisabled(provider);
			}
		}

		@Override
		public void onProviderEnabled(String provider) {
			if(onLocationChangedListener != null) {
				onLocationChangedListener.onProviderEnable(provider);
			}
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			
		}
		
	}
	
	public interface OnLocationChangedListener {
		/**
		 * 报告位置改变. 传入的location信息有可能为null, 要加入null的判断.
		 * <p>如果在定制的位置提供类中, 有一些投机的监听器回报的location为空,那么判断一下,然后采取 
		 *       技术手段过滤掉.
		 * @param location 新的位置
		 */
		void onLocationChanged(Location location);
		void onProviderEnable(String provider);
		void onProviderDisabled(String provider);
		void onAccChanged(float acc);
	}
	
	/**
	 * Only the AMapLocation overload of onLocationChanged forwards anything; the plain Location
	 * callbacks are empty.
	 */
	private class AMapLocationChangedListener implements AMapLocationListener
	{

		@Override
		public void onLocationChanged(Location location) {
			
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}

		@Override
		public void onLocationChanged(AMapLocation location) {
			// If no listener is set, the fix is neither converted nor passed on.
			if (onLocationChangedListener != null) {
				// The converted coordinates are written back into the same AMapLocation object, so
				// the receiver gets converted latitude and longitude while every other field of
				// the fix stays as delivered.
				Latlng latlngTransform = 
						LatLngTransformUtils.gcj_To_84(location.getLatitude(), location.getLongitude());
				location.setLatitude(latlngTransform.lat);
				location.setLongitude(latlngTransform.lng);
				onLocationChangedListener.onLocationChanged(location);
			}
		}
	}
}
