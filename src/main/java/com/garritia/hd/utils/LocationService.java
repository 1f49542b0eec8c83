/*
 * Keeps one Baidu LocationClient for the app and uses it for one-shot fixes. getInstance builds it
 * with the application context and registers MyLocationListener with high-accuracy, GPS-enabled
 * options. startLocation begins a request. Each result, failed or not, stops the client, notifies
 * funListener and then clears it; a good fix also stores city and coordinates in Configuration
 * first.
 */
package com.garritia.hd.utils;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

public class LocationService {

	public LocationClient mLocationClient = null;
	public ACache cache;

	public BDLocationListener mListener = new MyLocationListener();

	FunLocationListener funListener;
	private static LocationService instance = null;

	/**
	 * 定位功能接口
	 */
	public interface FunLocationListener {
		public void onLocationFinished();
	}

	private LocationService(Context context) {
		cache = ACache.getInstance(context.getApplicationContext());
		mLocationClient = new LocationClient(context.getApplicationContext());
		mLocationClient.registerLocationListener(mListener);
		initOption();
	}

	/**
	 * Synchronized lazy creation; only the first call's context is used, and only its application
	 * context is kept.
	 */
	public final static synchronized LocationService getInstance(Context context) {
		if (instance == null)
			instance = new LocationService(context);
		return instance;
	}

	public void startLocation() {
		mLocationClient.start();
	}

	/**
	 * 实现实位回调监听
	 */
	public class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {

			// Only null and these three error types count as failures; every other type is taken
			// as a fix.
			if (location == null
					|| location.getLocType() == BDLocation.TypeServerError
					|| location.getLocType() == BDLocation.TypeNetWorkException
					|| location.getLocType() == BDLocation.TypeCriteriaException) {// 定位失败
				Logger.debug("定位失败");
				mLocationClient.stop();
				if (funListener != null)
					funListener.onLocationFinished();
				// Clearing the listener means each one set is notified once; a later request needs
				// it set again.
				funListener = null;
			} else {
				// City and coordinates are written before the listener runs, so onLocationFinished
				// can read them from Configuration.
				Configuration.setUserCity(location.getCity());
				Configuration.setLocation(location.getLatitude(), location.getLongitude());
				mLocationClient.stop();
				if (funListener != null)
					funListener.onLocationFinished();
				funListener = null;
				Logger.debug("定位成功");
			}

		}
	}

	/**
	 * 初始化定位参数配置
	 */
	private void initOption() {
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		// 设置定位模式
		option.setCoorType("bd09ll");
		// 返回的定位结果是百度经纬度,默认值gcj02
		option.setScanSpan(1000);
		// 设置发起定位请求的间隔时间为1000ms
		option.setIsNeedAddress(true);
		// 返回的定位结果包含地址信息
		option.setOpenGps(true);
		// 打开GPS
		option.setLocationNotify(true);
		// 设置是否当GPS有效时按照1S/1次频率输出GPS结果，默认false
		option.setIgnoreKillProcess(false);
		option.SetIgnoreCacheException(false);
		// 是否收集CRASH信息，默认收集，false表示不收集
		option.setEnableSimulateGps(false); // 虚拟gps
		mLocationClient.setLocOption(option);
	}

}
