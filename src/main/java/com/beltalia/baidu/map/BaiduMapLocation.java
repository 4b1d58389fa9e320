/*
 * Shows a destination passed in through the launching Intent on a Baidu map, tracks the device's
 * own position, and on the first position fix asks for a driving route from there to the
 * destination. onCreate reads the extras into resLatLng, sets up the map and the location client,
 * and shows an info window over the destination. The location listener records curLatLng on its
 * first callback and starts the route search, and mlistener draws the returned route, adds the
 * destination marker and writes the distance into the title. Tapping the info window opens a
 * dialog that lists the installed navigation apps and hands the route to the one picked.
 */
package com.beltalia.baidu.map;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import cn.beltalia.R;
import cn.beltalia.ui.BaseActivity;
import cn.beltalia.util.ToastUtil;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.overlayutil.DrivingRouteOverlay;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.DrivingRouteLine;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.baidu.mapapi.utils.route.BaiduMapRoutePlan;
import com.baidu.mapapi.utils.route.RouteParaOption;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BaiduMapLocation extends BaseActivity {

	// 定位相关
	LocationClient mLocClient;
	BitmapDescriptor mCurrentMarker;
	BaiduMap mBaiduMap;
	MapView mMapView;
	Button requestLocButton;
	private MyLocationConfiguration.LocationMode mCurrentMode;
	public MyLocationListenner myListener = new MyLocationListenner();
	BitmapDescriptor bd_orgin = BitmapDescriptorFactory
			.fromResource(R.drawable.icon_map_orgin);
	BitmapDescriptor bd_destation = BitmapDescriptorFactory
			.fromResource(R.drawable.icon_map_destation);
	RadioGroup.OnCheckedChangeListener radioButtonListener;
	boolean isFirstLoc = true; // 是否首次定位
	private String latitude, longitude, resName,resAddress;
	private String cur_lat;
	private String cur_lng;
	private Marker mMarkerB;
	/**
	 * Starts true because onCreate shows the info window straight away, so the first matching
	 * marker tap hides it.
	 */
	private Boolean windowIsShow = true;
	/**
	 * Destination built once in onCreate from the latitude and longitude extras; the info window,
	 * route search and navigation apps all use it.
	 */
	private LatLng resLatLng;
	private TextView titleView;
	private InfoWindow mInfoWindow;
	private Dialog mapListDialog;
	private List<Map<String, Object>> list;
	private Map<String, Object> map;
	/**
	 * Null until the first location fix, so choosing Baidu Map before then passes a null start
	 * point.
	 */
	private LatLng curLatLng;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_geocoder);
		mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;
		Intent getIntent = getIntent();
		titleView =(TextView)findViewById(R.id.titleView);
		latitude = getIntent.getStringExtra("latitude");
		longitude = getIntent.getStringExtra("longitude");
		resName = getIntent.getStringExtra("resName");
		resAddress = getIntent.getStringExtra("resAddress");
		// Double.parseDouble throws NullPointerException if an extra is missing and
		// NumberFormatException if it is not numeric, so the activity needs both extras as decimal
		// strings.
		resLatLng = new LatLng(Double.parseDouble(latitude),
				Double.parseDouble(longitude));
		// 地图初始化
		mMapView = (MapView) findViewById(R.id.bmapView);
		mBaiduMap = mMapView.getMap();

		mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(
				mCurrentMode, false, null));
		// 开启定位图层
		mBaiduMap.setMyLocationEnabled(true);

		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();

		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		// Asks for a fix every 1000 ms, so the listener runs repeatedly. Each fix moves the
		// location marker, but only the first starts a route search.
		option.setScanSpan(1000);
		mLocClient.setLocOption(option);
		mLocClient.start();
		MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(14.0f);
		mBaiduMap.setMapStatus(msu);
		
		final LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(
				aQuery.getContext()).inflate(R.layout.map_navi_point, null);
		TextView txtAddress = (TextView) linearLayout
				.findViewById(R.id.txt_map_address);
		TextView txtName = (TextView) linearLayout
				.findViewById(R.id.txt_map_name);
		txtAddress.setText(resAddress);
		txtName.setText(resName);
		InfoWindow.OnInfoWindowClickListener listener = new InfoWindow.OnInfoWindowClickListener() {
			public void onInfoWindowClick() {
				initDialog();
			}
		};
		// The window is anchored at the destination with a vertical offset of -80, and tapping it
		// calls initDialog.
		mInfoWindow = new InfoWindow(
				BitmapDescriptorFactory.fromView(linearLayout), resLatLng,
				-80, listener);
		mBaiduMap.showInfoWindow(mInfoWindow);

		mBaiduMap
				.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
					public boolean onMarkerClick(final Marker marker) {
						// Only clicks on the destination marker count. Each one flips windowIsShow
						// and shows or hides mInfoWindow to match, so taps alternate between
						// hiding and showing.
						if (marker == mMarkerB) {
							if (!windowIsShow) {
								windowIsShow = true;
								mBaiduMap.showInfoWindow(mInfoWindow);
							} else {
								windowIsShow = false;
								mBaiduMap.hideInfoWindow();
							}
						}
						return false;
					}
				});
	}
	
	private void initDialog(){
		mapListDialog = new Dialog(this, R.style.clearDialog);
		Window window = mapListDialog.getWindow(); 
		LayoutParams attrs = window.getAttributes();
		attrs.gravity = Gravity.CENTER;
		window.setContentView(R.layout.dialog_map_select);
		ListView map_list = (ListView)window.findViewById(R.id.map_list);
		list = new ArrayList<Map<String,Object>>();
		// Each candidate is added only if its package is installed, so the list order is always
		// Baidu, Gaode, then Google, minus missing apps. Each entry's "id" selects the launch
		// branch below.
		if(this.isInstallByread("com.baidu.BaiduMap")){
			map = new HashMap<String, Object>();
			map.put("title", "百度地图");
			map.put("id","1");
			list.add(map);
		}
		
		if(this.isInstallByread("com.autonavi.minimap")){
			map = new HashMap<String, Object>();
			map.put("title", "高德地图");
			map.put("id","2");
			list.add(map);
		}
		
		if(this.isInstallByread("com.google.android.apps.maps")){
			map = new HashMap<String, Object>();
			map.put("title", "谷歌地图");
			map.put("id","3");
			list.add(map);
		}
		// With no supported app installed, the list is empty, so a toast is shown and the dialog
		// never opens.
		if(list.size()>0){
			SimpleAdapter simpleAdapter=new SimpleAdapter(this, list, R.layout.city_item, new String[]{"title"}, new int[]{R.id.nameView});
			map_list.setAdapter(simpleAdapter);
			map_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
					// The id is stored as a String and parsed back to an int. It comes from the
					// tapped row's map, not from the row position, so a missing app does not shift
					// the mapping.
					switch (Integer.parseInt(list.get(position).get("id").toString())) {
					case 1:
						//调起百度地图
						RouteParaOption para = new RouteParaOption()
			            .startPoint(curLatLng)
			            .endPoint(resLatLng)
			            .startName("我的位置").endName(resName)
			            .busStrategyType(RouteParaOption.EBusStrategyType.bus_recommend_way);
						// A failure to open Baidu Map is caught and only printed, so the dialog
						// stays and nothing is shown to the user.
						try {
							BaiduMapRoutePlan.openBaiduMapTransitRoute(para, BaiduMapLocation.this);
						} catch (Exception e) {
							e.printStackTrace();
						}
						break;
					case 2:
						//调起高德地图
						Intent intent = new Intent("android.intent.action.VIEW",
								android.net.Uri.parse("androidamap://viewMap?sourceApplication="
										+ "美食易"
										+ "&poiname="
										+ resName
										+ "&lat="
										+ latitude
										+ "&lon="+longitude+"&dev=0"));
						// Setting the package makes the VIEW intent go to the Gaode app rather
						// than to any handler of the scheme.
						intent.setPackage("com.autonavi.minimap");
						startActivity(intent);
						break;
					case 3:
						//调起谷歌地图
						Intent googleIntent = new Intent("android.intent.action.VIEW",
								Uri.parse("http://ditu.google.cn/maps?hl=zh&mrt=loc&q="+latitude+","+longitude));
						googleIntent.addFlags(0);
						// Naming the Maps activity sends the web URL to the Google Maps app
						// instead of a browser.
						googleIntent.setClassName("com.google.android.apps.maps",
								"com.google.android.maps.MapsActivity");
						startActivity(googleIntent);
						break;
					default:
						ToastUtil.showToast(BaiduMapLocation.this, "手机未安装导航软件，请安装其中一个：百度地图、高德地图、谷歌地图！");
						break;
					}
				}
			});
			mapListDialog.show();
		}else{
			ToastUtil.showToast(BaiduMapLocation.this, "手机未安装导航软件，请安装其中一个：百度地图、高德地图、谷歌地图！");
		}
	}
	
	/**
	 * A package counts as installed when the package manager can find it.
	 */
	private boolean isInstallByread(String packageName) {  
	    try {
	        getPackageManager().getPackageInfo(packageName, 0);
	        return true;
	    } catch (PackageManager.NameNotFoundException e) {
	        return false;
	    }
	}  
	/**
	 * The caller passes latitude as lng and longitude as lat, so LatLng still gets them in
	 * latitude, longitude order. The marker is stored in mMarkerB so the click listener can
	 * recognise it.
	 */
	private void addOverlay(Double lng,Double lat) {
		LatLng ll2 = new LatLng(lng,lat);
		OverlayOptions ooB = new MarkerOptions().position(ll2)
				.icon(bd_destation).zIndex(15);
		mMarkerB = (Marker) (mBaiduMap.addOverlay(ooB));
		Bundle bundle = new Bundle();
		mMarkerB.setExtraInfo(bundle);
	}
	public void clearOverlay(View view) {
		// Removes every overlay on the map, including the drawn route and the destination marker.
		mBaiduMap.clear();
	}

	@Override
	public void letItEnd(View v) {
		// The slide animation is set right after finish() so that it applies to this activity's
		// exit.
		this.finish();
		this.overridePendingTransition(R.anim.slide_right_in,
				R.anim.slide_left_out);
	}

	public void resetOverlay(View view) {
		clearOverlay(null);
	}

	/**
	 * Only driving results are handled. A result with an error leaves the map and title unchanged,
	 * and the transit and walking callbacks do nothing.
	 */
	OnGetRoutePlanResultListener mlistener = new 
			OnGetRoutePlanResultListener() {

				@Override
				public void onGetDrivingRouteResult(DrivingRouteResult result) {
					if (result.error == SearchResult.ERRORNO.NO_ERROR) {
						DrivingRouteOverlay overlay = new DrivingRouteOverlay(
								mBaiduMap);
						// This replaces the marker click listener set in onCreate, so from here on
						// marker taps go to the route overlay.
						mBaiduMap.setOnMarkerClickListener(overlay);
						// Only the first route line is drawn and measured; any other lines in the
						// result are ignored.
						overlay.setData(result.getRouteLines().get(0));
						// 跟地图相关的操作，需要在地图上显示
						overlay.addToMap();
						// 在地图上添加B点的大头针
						addOverlay(resLatLng.latitude, resLatLng.longitude);
						String show_dis = "";
						int distance = result.getRouteLines().get(0)
								.getDistance();
						// Distances over 1000 m are shown in kilometres with one decimal: 2345
						// becomes 2.345, formatted by "#.0" as "2.3公里". Exactly 1000 stays
						// "1000米".
						if (distance > 1000) {
							double dis = distance / 1000.0;
							DecimalFormat df = new DecimalFormat("#.0");
							String dii = df.format(dis);
							show_dis = dii + "公里";
						} else {
							show_dis = distance + "米";
						}
						// 切换地图状态
						MapStatusUpdate u = MapStatusUpdateFactory
								.newLatLng(resLatLng);
						mBaiduMap.animateMapStatus(u);
						titleView.setText("按图中所标注的路线，距离"
								+ show_dis);
					}
				}

				@Override
				public void onGetTransitRouteResult(TransitRouteResult arg0) {

				}

				@Override
				public void onGetWalkingRouteResult(WalkingRouteResult arg0) {

				}

			};

	@Override
	protected void onPause() {
		// Baidu's MapView must be paused and resumed along with the activity, so both lifecycle
		// calls are forwarded to it.
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mMapView.onResume();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Location updates stop before the map is destroyed. Setting mMapView to null makes any
		// callback that still arrives return early in onReceiveLocation.
		mLocClient.stop();
		mBaiduMap.setMyLocationEnabled(false);
		mMapView.onDestroy();
		mMapView = null;
		super.onDestroy();
	}

	/**
	 * 定位SDK监听函数
	 */
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {

			// map view 销毁后不在处理新接收的位置
			if (location == null || mMapView == null)
				return;
			if (location != null && mMapView != null) {
				MyLocationData locData = new MyLocationData.Builder()
						.accuracy(location.getRadius())
						.direction(100)// 方向
						.latitude(location.getLatitude())
						.longitude(location.getLongitude()).build();
				mBaiduMap.setMyLocationData(locData);
			}
			// The flag ensures that only one route search and one camera move happen, however many
			// fixes arrive afterwards.
			if (isFirstLoc) {
				isFirstLoc = false;
				LatLng ll = new LatLng(location.getLatitude(),
						location.getLongitude());
				curLatLng = ll;
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
				mBaiduMap.animateMapStatus(u);
				cur_lng = String.valueOf(location.getLongitude());
				cur_lat = String.valueOf(location.getLatitude());
				// The search object is created and given mlistener here. The request is
				// asynchronous, so the route appears only when onGetDrivingRouteResult runs.
				RoutePlanSearch mSearch = RoutePlanSearch.newInstance();
				mSearch.setOnGetRoutePlanResultListener(mlistener);
				PlanNode stNode = PlanNode.withLocation(ll);
				PlanNode enNode = PlanNode.withLocation(resLatLng);
				mSearch.drivingSearch(new DrivingRoutePlanOption().from(stNode)
						.to(enNode));
			}
		}

		public void onReceivePoi(BDLocation poiLocation) {

		}
	}
}
