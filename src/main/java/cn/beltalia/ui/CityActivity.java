/*
 * Lets the user drill down a region hierarchy one screen per level, each screen being a new
 * instance of this activity started for result. onCreate fills cityList from the local
 * CityDBHelper tables. When those hold nothing it calls getData, which fetches one level from the
 * server, rewrites that level in the database on a worker thread and refreshes the adapter on the
 * UI thread. A tap copies the chosen row into the shared GlobalLocation and passes both to the
 * next screen. A leaf choice reaches setCity, which broadcasts the name, writes preferences and
 * finishes with RESULT_OK, and onActivityResult then closes each parent screen in turn.
 */
package cn.beltalia.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import cn.beltalia.FoodApp;
import cn.beltalia.R;
import cn.beltalia.adapter.CityAdatper;
import cn.beltalia.bean.CityBean;
import cn.beltalia.bean.newBean.GlobalLocation;
import cn.beltalia.db.CityDBHelper;
import cn.beltalia.impl.HttpListener;
import cn.beltalia.util.Constants;
import cn.beltalia.util.ErrorCode;
import cn.beltalia.util.HttpUtil;
import cn.beltalia.util.PreferencesUtil;
import cn.beltalia.util.ProgressDialogUtil;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.reflect.TypeToken;

import java.text.CollationKey;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class CityActivity extends BaseActivity {
    private CityAdatper mCityAdatper = null;
    private List<CityBean> cityList = new ArrayList<CityBean>();
    /**
     * Static, so it is shared by every stacked instance: it is incremented in each onCreate and
     * reset to 0 by setCity, and the shown code never reads it.
     */
    private static int count = 0;
    private CityDBHelper mHelper = null;
    private PreferencesUtil mPreferencesUtil;
    /**
     * Level sent to the server by getData and by the reload button; it starts at 1 and becomes the
     * parent's level plus one when a child list must be fetched.
     */
    private int type = 1;
    /**
     * Accumulates the province, city, area and town picked on earlier screens; it travels through
     * each intent so the last screen holds the whole path for setCity.
     */
    private GlobalLocation location;
    private FoodApp foodApp = null;
    private ProgressDialogUtil mProgressDialogUtil;
    private ErrorCode mErrorCode;
    /**
     * Row picked on the previous screen; null on the top screen, which lists level-1 rows.
     */
    private CityBean cityBean;
    /**
     * When true the back button is hidden and onBackPressed does nothing, so the screen can only
     * be left by choosing a region.
     */
    private boolean isFirstTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.city);
        setTitle("请选择你的所属城市");
        foodApp = (FoodApp) getApplication();

        count++;
        mHelper = new CityDBHelper(this);
        mErrorCode = ErrorCode.getInstance(this);
        mPreferencesUtil = PreferencesUtil.getInstance(this);
        mProgressDialogUtil = ProgressDialogUtil.getInstance(this);
        mProgressDialogUtil.setOnDismissListener(new ProgressDialogUtil.DismissListener() {

            @Override
            public void onDismiss() {

            }
        });

        Intent intent = getIntent();
        isFirstTime = intent.getBooleanExtra("is_first_time", false);
        if (isFirstTime) {
            findViewById(R.id.backButton).setVisibility(View.GONE);
        }
        location = (GlobalLocation) intent.getSerializableExtra("global_location");
        if (location == null) {
            location = new GlobalLocation();
        }
        cityBean = (CityBean) intent.getSerializableExtra("CityBean");
        if (cityBean == null) {
            // 第一次进入该界面时清空缓存的城市数据
            if (foodApp.isFirstEntryCityInterface()) {
                // Clearing leaves cityList empty, so the check after this branch fetches level 1
                // from the server.
                CityDBHelper chd = new CityDBHelper(this);
                chd.clear();
                foodApp.setFirstEntryCityInterface(false);
            } else {// 如果不是第一次进入该界面
                // Later visits reuse the cached level-1 rows; if that cache is empty the list
                // stays empty and getData(1) runs below.
                List<CityBean> cityList0 = mHelper.select("level", "1");
                cityList.addAll(cityList0);
                Collections.sort(cityList, new CollatorComparator());
            }

        } else {
            // A name containing "=" is the synthetic "全市" row placed at the top of a city's
            // district list; choosing it selects the city itself, so no list is built.
            if (cityBean.getRegion_name().contains("=")) {

                setCity(cityBean.getRegion_name(), true);
                return;
            }
            // Level "3" is the last level listed, so choosing an area ends the selection.
            if (cityBean.getLevel().equals("3")) {
                setCity(cityBean.getRegion_name(), true);
                return;
            }
            // Children are found by matching parent_id to the chosen region's id.
            List<CityBean> cityList0 = mHelper.select("parent_id", cityBean.getRegion_id());
            cityList.addAll(cityList0);
            if (cityBean.getLevel().equals("2")) {
                // With no cached districts, type becomes 3 and the list comes from the server;
                // getData adds the "全市" row itself in that case.
                if (cityList0.size() == 0) {
                    type = Integer.parseInt(cityBean.getLevel()) + 1;
                    getData(type);
                } else {
                    LinkedList<CityBean> temp = new LinkedList<CityBean>();
                    temp.addAll(cityList0);
                    cityList.clear();
                    cityList.addAll(temp);
                    // 排序
                    Collections.sort(cityList, new CollatorComparator());
                    // Synthetic row reusing the city's id, level and parent, named e.g. "X=全市";
                    // setCity later keeps only the part before "=", giving "X".
                    CityBean cb = new CityBean(cityBean.getRegion_id(), cityBean.getRegion_name() + "="
                            + "全市", cityBean.getLevel(), cityBean.getParent_id());
                    cityList.add(0, cb);
                }
            } else {
                if (cityList.size() == 0) {
                    // Level "1" gives type 2, so the province's cities are fetched; a computed
                    // type of 4 ends the selection instead of fetching.
                    type = Integer.parseInt(cityBean.getLevel()) + 1;

                    if (type == 4) {
                        setCity(cityBean.getRegion_name(), true);
                        return;
                    }
                    getData(type);
                }
            }
        }

        // Top screen with an empty cache, whether just cleared or never filled: fetch level 1.
        if (cityBean == null && cityList.size() == 0) {
            getData(type);
        }

        // The adapter wraps cityList itself, so getData's later changes to that list appear after
        // notifyDataSetChanged.
        mCityAdatper = new CityAdatper(this, cityList);
        aQuery.id(R.id.cityListView).adapter(mCityAdatper);
        aQuery.id(R.id.cityListView).itemClicked(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows whose view carries no CityBean tag under key_tag are ignored.
                Object o = view.getTag(R.string.key_tag);
                if (o != null) {

                    final CityBean cb = (CityBean) o;
                    // The chosen row's name and id go into the slot for its level; any level other
                    // than "1", "2" or "3" is stored as the town.
                    location.setLevel(cb.getLevel());
                    if ("1".equals(cb.getLevel())) {
                        location.setProvinceName(cb.getRegion_name());
                        location.setProvinceId(cb.getRegion_id());
                    } else if ("2".equals(cb.getLevel())) {
                        location.setCityName(cb.getRegion_name());
                        location.setCityId(cb.getRegion_id());
                    } else if ("3".equals(cb.getLevel())) {
                        location.setAreaName(cb.getRegion_name());
                        location.setAreaId(cb.getRegion_id());
                    } else {
                        location.setTownName(cb.getRegion_name());
                        location.setTownId(cb.getRegion_id());
                    }
                    Intent intent = new Intent(CityActivity.this, CityActivity.class);
                    intent.putExtra("global_location", location);
                    intent.putExtra("CityBean", cb);
                    // Request code 0 is what onActivityResult checks before closing this screen
                    // once the child reports RESULT_OK.
                    startActivityForResult(intent, 0);
                }
            }
        });

        // 重新加载
        aQuery.id(R.id.btn_reload).clicked(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Retries the last requested level; fetched rows are appended to whatever cityList
                // already holds.
                getData(type);
            }
        });
    }

    /**
     * Commits the choice held in cityBean and location; every caller reaches it with cityBean
     * non-null, and saveDistrict decides whether the region id is stored as the district.
     */
    private void setCity(String city, boolean saveDistrict) {
        if (city.contains("=")) {
            // For "X=全市" this keeps "X".
            city = city.split("=")[0];
        }
        mHelper.insertOwnData(cityBean);
        Intent it = new Intent();
        it.putExtra("cityname", city);
        // Receivers of this action get the chosen name in the "cityname" extra.
        it.setAction("cn.beltalia.city.change.action");
        CityActivity.this.sendBroadcast(it);
        count = 0;
        // RESULT_OK makes the parent screen's onActivityResult finish it too, unwinding the whole
        // chain.
        setResult(RESULT_OK);
        if (saveDistrict)
            mPreferencesUtil.setValue("key_restaurant_area_dis", cityBean.getRegion_id());
        mPreferencesUtil.setValue("key_restaurant_area_town", "");
        mPreferencesUtil.setValue("key_restaurant_cur_area_name", city);
        // A level-2 choice (the "全市" row, or a city without districts) means the whole city: the
        // district set above is cleared and the area name becomes "全城".
        if ("2".equals(cityBean.getLevel())) {
            mPreferencesUtil.setValue("key_restaurant_area_dis", "");
            mPreferencesUtil.setValue("key_restaurant_cur_area_name", "全城");
        }

        // Writes the accumulated path; fields for levels never reached keep whatever values
        // location already had.
        mPreferencesUtil.setValue("key_global_province_ID", location.getProvinceId());// 省份ID
        mPreferencesUtil.setValue("key_global_city_name", location.getCityName());// 城市名
        mPreferencesUtil.setValue("key_global_city_id", location.getCityId());
        mPreferencesUtil.setValue("key_global_area_id", location.getAreaId());
        mPreferencesUtil.setValue("key_global_town_id", location.getTownId());
        mPreferencesUtil.setValue("key_global_level", location.getLevel());

        finish();
    }

    /**
     * Fetches one level of regions, sent as the "type" parameter, with a progress dialog shown
     * until the callback ends. Errors are checked in order: no status 200 and no body, an error
     * code recognised by ErrorCode in the body, then a body that did not parse into a list
     * (reported as code "-10"); each dismisses the dialog and shows the reload button.
     */
    private void getData(final int type) {
        mProgressDialogUtil.show();

        HttpUtil<List<CityBean>> httpUtil = new HttpUtil<List<CityBean>>(aQuery,
                new TypeToken<List<CityBean>>() {
                }.getType());

        HashMap<String, Object> parms = new HashMap<String, Object>();
        parms.put("type", type);
        String url = Constants.getUrl(getApplicationContext(), "/index.php/GetData133/getCityList");
        httpUtil.setOnHttpListener(new HttpListener<List<CityBean>>() {

            @Override
            public void initAjaxCallback(AjaxCallback<?> ajaxCallback) {

            }

            @Override
            public void callback(String url, String response, final List<CityBean> cities, AjaxStatus status) {
                int notHttpCode = status.getCode();
                if (notHttpCode != 200 && response == null) {
                    mErrorCode.showHttpError(notHttpCode);
                    mProgressDialogUtil.dismiss();
                    showReload(true);
                } else {
                    if (mErrorCode.show(response)) {
                        mProgressDialogUtil.dismiss();
                        showReload(true);
                        return;
                    }
                    if (cities == null) {
                        mErrorCode.show("-10");
                        mProgressDialogUtil.dismiss();
                        showReload(true);
                        return;
                    }
                    // 1.删除该级别的旧数据
                    new Thread(new Runnable() {
                        // Database writes run off the UI thread; cityList and the adapter are
                        // touched only inside runOnUiThread.
                        @Override
                        public void run() {
                            mHelper.delete(String.valueOf(type));
                            // 2.插入更新数据
                            mHelper.insertCityData(cities);
                            // On a child screen the rows are read back from the database by
                            // parent_id, so only children of cityBean are listed; on the top
                            // screen the fetched list is used as is.
                            final List<CityBean> cityList0;
                            if (cityBean != null) {
                                cityList0 = mHelper.select("parent_id",
                                        cityBean.getRegion_id());
                            } else {
                                cityList0 = cities;
                            }
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    cityList.addAll(cityList0);
                                    // For type 2 the first row keeps its place at the top and only
                                    // the rest is sorted by name.
                                    if (type == 2 && !cityList.isEmpty()) {
                                        LinkedList<CityBean> temp = new LinkedList<CityBean>();
                                        temp.addAll(cityList);
                                        CityBean c = temp.getFirst();
                                        temp.removeFirst();
                                        Collections.sort(temp, new CollatorComparator());
                                        temp.addFirst(c);
                                        cityList.clear();
                                        cityList.addAll(temp);
                                    } else if (type == 3) {
                                        Collections.sort(cityList, new CollatorComparator());
                                        LinkedList<CityBean> temp = new LinkedList<CityBean>();
                                        CityBean cb = new CityBean(cityBean.getRegion_id(), cityBean
                                                .getRegion_name()
                                                + "=" + "全市", cityBean.getLevel(), cityBean
                                                .getParent_id());
                                        temp.addFirst(cb);
                                        cityList.addAll(0, temp);
                                    } else {
                                        Collections.sort(cityList, new CollatorComparator());
                                    }

                                    // An empty child list on a child screen means the region has
                                    // no subdivisions, so it is selected as is, without being
                                    // stored as a district.
                                    if (cityList.size() == 0 && cityBean != null) {
                                        setCity(cityBean.getRegion_name(), false);
                                        try {
                                            // The UI thread waits 800 ms before the finish is
                                            // posted.
                                            Thread.sleep(800);
                                        } catch (InterruptedException e) {

                                            e.printStackTrace();
                                        }
                                        runOnUiThread(new Runnable() {

                                            @Override
                                            public void run() {
                                                finish();
                                                mProgressDialogUtil.dismiss();
                                                showReload(true);
                                            }
                                        });
                                    } else {
                                        // The reload button stays visible only when nothing was
                                        // loaded.
                                        mCityAdatper.notifyDataSetChanged();
                                        mProgressDialogUtil.dismiss();
                                        showReload(cityList.isEmpty());
                                    }
                                }
                            });
                        }
                    }).start();
                }
            }

            @Override
            public void abort() {

            }
        }).get(url, parms);
    }

    private void showReload(boolean isVisible) {
        // INVISIBLE rather than GONE keeps the button's layout space while hidden.
        aQuery.id(R.id.btn_reload).visibility(isVisible ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void onBackPressed() {
        if (isFirstTime) {

        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void finish() {

        // Every finish, including those from setCity and onActivityResult, plays the
        // push-left/push-right transition.
        super.finish();
        overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
    }

    /**
     * Orders regions by name with the default-locale Collator, building fresh collation keys on
     * each comparison, so names follow locale rules rather than raw character values.
     */
    public class CollatorComparator implements Comparator<CityBean> {

        Collator collator = Collator.getInstance();

        @Override
        public int compare(CityBean o1, CityBean o2) {
            CollationKey key1 = collator.getCollationKey(o1.getRegion_name());
            CollationKey key2 = collator.getCollationKey(o2.getRegion_name());

            return key1.compareTo(key2);
        }

    }

    @Override
    protected void onDestroy() {
        // Dismisses a still-showing progress dialog so it does not outlive the activity.
        if (mProgressDialogUtil != null && mProgressDialogUtil.isShowing()) {
            mProgressDialogUtil.dismiss();
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A child that committed a choice returns RESULT_OK, which this screen passes up before
        // closing; a child left with back gives the default RESULT_CANCELED, so this screen stays.
        if (resultCode == RESULT_OK && requestCode == 0) {
            setResult(RESULT_OK);
            finish();
        }
    }
}
