/*
 * Shows one page of POI search results at a time, both as a list and as numbered markers on a map,
 * with a flipper switching between the two views. onCreate converts the first result page left in
 * CommonData into SPoiInfo items and caches a copy as page 1 in hisArrayResult. Later pages are
 * requested through mysearch.page() and arrive in refresh(), which appends them to that cache,
 * while moving to an already cached page reuses it without a new search. On the map,
 * cur_paged_poi_index picks the POI whose info window is open, and each change of it redraws every
 * marker through updatePopupMarker. Marker taps come back as a broadcast from MapPopupMarker, so
 * the selection follows the tapped marker.
 */
package com.solritro.citroen.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.poisearch.PoiResult;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.solritro.citroen.R;
import com.solritro.citroen.model.SLatLng;
import com.solritro.citroen.model.SPoiInfo;
import com.solritro.citroen.utils.CommonData;
import com.solritro.citroen.utils.CommonUtils;
import com.solritro.citroen.utils.LOG;
import com.solritro.citroen.utils.ToastUtil;
import com.solritro.citroen.utils.UserData;
import com.solritro.citroen.widget.FavoriteListAdapter;
import com.solritro.citroen.widget.MapPopupMarker;
import com.solritro.citroen.widget.MySearch;
import com.solritro.citroen.widget.ProgressDialogUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class SearchResultActivity extends BaseMapActivity implements MySearch.Listener {

    private UiSettings mUiSettings;
    private RelativeLayout btn_location_me;
    private boolean bSearchCanceled = false;
    private MapView mapView;
    private TextView txtSearchTitle;
    private ListView listview_search_result;

    private Button btn_page_up;
    private Button btn_location;
    private Button btn_page_down;

    /**
     * The POIs of the page on show. Page changes replace the list rather than edit it, so it can
     * be the very list object held in hisArrayResult.
     */
    private List<SPoiInfo> poiInfoArrayResult = new ArrayList<SPoiInfo>();

    /**
     * Raw result of the latest search page, read from CommonData in onCreate and refresh(); its
     * page count decides whether paging controls show, and it is handed to mysearch.page() when
     * the next page is requested.
     */
    private PoiResult amap_searchResultArray = null;
    /**
     * Converted pages in arrival order, where index cur_page - 1 holds page cur_page; entries are
     * only appended.
     */
    private List<List<SPoiInfo>> hisArrayResult = new ArrayList<List<SPoiInfo>>();

    /**
     * POI that sendPoiToNavi sends and the camera centres on; showPoiDetail replaces it with a
     * copy of the chosen list item.
     */
    private SPoiInfo current_poi_item = null;

    private FavoriteListAdapter search_result_adapter;

    private MySearch mysearch = null;
    private int nmarkHeight = 0;

    private ViewFlipper flipper_swither;
    private ImageButton btn_back;
    private Button btn_switcher;
    private Button btn_zoom_up;
    private Button btn_zoom_down;
    private Button btn_map_page_up;
    private Button btn_map_page_down;
    /**
     * Page number before the last paging tap; loadNextPage puts cur_page back to it until
     * refresh() confirms the new page.
     */
    private int last_page = 0;
    private AMap aMap;
    private Marker marker;
    /**
     * Markers of the page on show, where slot i holds the marker of POI i, so a marker id can be
     * mapped back to its list position.
     */
    Marker[] marker_list = new Marker[10];

    /**
     * Numbered icon for each slot. Together with marker_list this limits a page to at most 10 shown
     * POIs.
     */
    private int[] poi_markers = {R.drawable.mark_1, R.drawable.mark_2, R.drawable.mark_3,
            R.drawable.mark_4, R.drawable.mark_5, R.drawable.mark_6,
            R.drawable.mark_7,
            R.drawable.mark_8, R.drawable.mark_9, R.drawable.mark_10};

    private TextView txtPageNum;
    /**
     * 1-based number of the page on show.
     */
    private int cur_page = 1;
    /**
     * 0-based position in poiInfoArrayResult of the POI selected on the map.
     */
    private int cur_paged_poi_index = 0;

    private MapPopupMarker mMapPopupMarker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_browser_result);

        // May be null, in which case nothing is converted, page 1 is cached as an empty list and
        // setupView skips the paging setup.
        amap_searchResultArray = CommonData.getInstance().getPoiPageResult();

        mysearch = UserData.getInstance().getMySearchObject();

        poiInfoArrayResult.clear();

        mapView = (MapView) findViewById(R.id.mapView);

        // The MapView gets its lifecycle onCreate before init() fetches the map and before
        // setupView() configures it.
        mapView.onCreate(savedInstanceState);
        init();

        IntentFilter intentfilter = new IntentFilter();
        intentfilter.addAction(MapPopupMarker.POPUPMARKER_ACTION);
        // Registered on the application context and removed in onDestroy, so marker-tap broadcasts
        // reach this screen only while it exists.
        getApplicationContext().registerReceiver(myReceiver, intentfilter);

        if (poiInfoArrayResult != null && amap_searchResultArray != null) {
            poiInfoArrayResult.clear();

            for (int i = 0; i < amap_searchResultArray.getPois().size(); i++) {

                // POIs without a location are dropped, so list positions can differ from positions
                // in the raw result.
                if (amap_searchResultArray.getPois().get(i).getLatLonPoint() != null) {
                    // Example: a latitude of 31.2304 becomes 31230400; the int cast drops anything
                    // past the sixth decimal.
                    SPoiInfo info = new SPoiInfo();
                    // coordinates are stored as integer micro-degrees
                    SLatLng latLng = new SLatLng((int) (amap_searchResultArray.getPois().get(i)
                            .getLatLonPoint().getLatitude() * 1E6), (int) (amap_searchResultArray
                            .getPois().get(i).getLatLonPoint().getLongitude() * 1E6));
                    info.setAddress(amap_searchResultArray.getPois().get(i).getSnippet());
                    info.setSlatlng(latLng);
                    info.setTelephone(amap_searchResultArray.getPois().get(i).getTel());
                    info.setName(amap_searchResultArray.getPois().get(i).getTitle());
                    info.setId(amap_searchResultArray.getPois().get(i).getPoiId());
                    poiInfoArrayResult.add(info);
                }
            }

        }

        // A copy is stored, so the cached page 1 stays as it was.
        hisArrayResult.add(new ArrayList<SPoiInfo>(poiInfoArrayResult));

        // Runs after the conversion above, because setupView may show the list at once through
        // getCurPoiPagedResult.
        setupView();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        LOG.d("on Save Instance State");
        savedInstanceState.putInt("flipper", flipper_swither.getDisplayedChild());

        super.onSaveInstanceState(savedInstanceState);
    }

    private void init() {
        // Fetches the map only once; later calls keep the existing instance.
        if (aMap == null) {
            aMap = mapView.getMap();
        }
    }

    /**
     * Resets the map selection to the first POI of the page on show, updates the arrow buttons and
     * redraws the markers; an empty or null page does nothing here.
     */
    private void addPoiToMap() {

        if (poiInfoArrayResult != null && poiInfoArrayResult.size() > 0) {

            cur_paged_poi_index = 0;

            refreshMapPageBtnState();

            current_poi_item = poiInfoArrayResult.get(cur_paged_poi_index);

            updatePopupMarker(current_poi_item);

        }

    }

    /**
     * Adds one numbered marker per POI of the page, centres the camera on current_poi_item three
     * levels below the map's maximum zoom, and adds a marker at the user's last known location.
     * Example: with a maximum zoom of 20 the camera goes to level 17.
     */
    private void addPoiOverlay() {

        for (int i = 0; i < poiInfoArrayResult.size(); i++) {
            marker_list[i] =
                    mMapPopupMarker.addMarkerToMap(poiInfoArrayResult.get(i), poi_markers[i]);
        }

        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(current_poi_item.getSlatlng()
                .GetAMapLatLng(), aMap.getMaxZoomLevel() - 3));

        ArrayList<BitmapDescriptor> giflist = new ArrayList<BitmapDescriptor>();
        giflist.add(BitmapDescriptorFactory.fromResource(R.drawable.icon_location));

        marker = aMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f).icons(giflist).period(50));

        MarkerOptions markerOption = new MarkerOptions();
        markerOption.position(UserData.getInstance().getLastLocation().GetAMapLatLng());
        markerOption.draggable(false);

        markerOption.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(
                getResources(), R.drawable.icon_location)));
        markerOption.setFlat(true);
        marker = aMap.addMarker(markerOption);

    }

    /**
     * Forwards current_poi_item to sendToNavi only when sendType is at most 1; any larger value is
     * ignored.
     */
    public void sendPoiToNavi(int sendType) {
        if (sendType <= 1) {
            sendToNavi(current_poi_item, sendType);
        }

    }

    public void onSendAction() {
        sendPoiToNavi(1);

    }

    /**
     * Destroys the markers in all ten slots without clearing the slots; addPoiOverlay then
     * overwrites the slots that the new page uses.
     */
    private void clearPopupMarker() {
        for (int i = 0; i < 10; i++) {
            if (marker_list[i] != null)
                marker_list[i].destroy();
        }

    }

    /**
     * Needs addPoiOverlay to have filled marker_list first, because the slot at cur_paged_poi_index
     * is read here.
     */
    private void showPopupMarker() {

        // The name listener reads cur_paged_poi_index when tapped, so it opens the detail of
        // whichever POI is selected at that moment.
        marker_list[cur_paged_poi_index].showInfoWindow();

        mMapPopupMarker.setButtonClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(SearchResultActivity.this, "destfromresultviewmap");

                onSendAction();
            }
        }, false);

        mMapPopupMarker.setOnNameClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showPoiDetail(cur_paged_poi_index);
            }
        });
    }

    private void routeCal() {
    }

    /**
     * Callers set cur_paged_poi_index and current_poi_item first, since the redraw, the camera and
     * the info window use those fields. Old markers go before new ones are added, and the info
     * window needs the new slot filled.
     */
    private void updatePopupMarker(SPoiInfo info) {

        clearPopupMarker();

        addPoiOverlay();

        showPopupMarker();

    }

    /**
     * Copies the chosen POI into a fresh current_poi_item, publishes it through CommonData for
     * PoiDetailActivity, and passes this screen's own intent, tagged with cls, as an extra. An
     * index at or past the page size does nothing.
     */
    private void showPoiDetail(int page_index) {
        Intent intent = null;
        if (page_index < poiInfoArrayResult.size()) {
            intent = new Intent(SearchResultActivity.this, PoiDetailActivity.class);
            current_poi_item = new SPoiInfo();
            current_poi_item.setAddress(poiInfoArrayResult.get(page_index).getAddress());
            current_poi_item.setSlatlng(poiInfoArrayResult.get(page_index).getSlatlng());
            current_poi_item.setTelephone(poiInfoArrayResult.get(page_index).getTelephone());
            current_poi_item.setName(poiInfoArrayResult.get(page_index).getName());
            current_poi_item.setId(poiInfoArrayResult.get(page_index).getId());

            CommonData.getInstance().setPoiinfo(current_poi_item);

            getIntent().putExtra("cls", "search_result_activity");
            intent.putExtra("intent", getIntent());
            startActivity(intent);
        }

    }

    private AdapterView.OnItemClickListener resultViewClickListener = new AdapterView.OnItemClickListener() {
        // The row position is used directly as the index into poiInfoArrayResult, which relies on
        // the adapter showing the same items in the same order.
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            showPoiDetail(position);

        };
    };

    private FavoriteListAdapter.OnItemButtonClickListener listSendClickListener = new FavoriteListAdapter.OnItemButtonClickListener() {

        @Override
        public void onItemNavigationClick(int index) {
            MobclickAgent.onEvent(SearchResultActivity.this, "destfromresultviewlist");

            // Sends the tapped row's POI directly, leaving current_poi_item and the map selection
            // unchanged.
            sendToNavi(poiInfoArrayResult.get(index), 1);
        }
    };

    /**
     * Runs after init(), because it configures aMap, and after the first page is converted. Marker
     * drawing waits until the map has loaded plus 500 ms before addPoiToMap runs.
     */
    private void setupView() {

        btn_switcher = (Button) findViewById(R.id.btn_navibar_right);
        btn_switcher.setOnClickListener(btnClickListener);
        btn_switcher.setVisibility(View.VISIBLE);

        btn_back = (ImageButton) findViewById(R.id.btn_navibar_left);
        btn_back.setOnClickListener(btnClickListener);
        btn_back.setVisibility(View.VISIBLE);

        btn_zoom_up = (Button) findViewById(R.id.img_btn_zoom_up);
        btn_zoom_down = (Button) findViewById(R.id.img_btn_zoom_down);
        btn_map_page_up = (Button) findViewById(R.id.btn_scroll_left);
        btn_map_page_down = (Button) findViewById(R.id.btn_scroll_right);

        btn_zoom_down.setOnClickListener(btnClickListener);
        btn_zoom_up.setOnClickListener(btnClickListener);
        btn_map_page_down.setOnClickListener(btnClickListener);
        btn_map_page_up.setOnClickListener(btnClickListener);

        mMapPopupMarker = new MapPopupMarker(this, aMap);


        flipper_swither = (ViewFlipper) findViewById(R.id.flipper_browse);

        mUiSettings = aMap.getUiSettings();
        mUiSettings.setZoomControlsEnabled(false);
        mUiSettings.setMyLocationButtonEnabled(false);
        aMap.setMyLocationEnabled(false);
        mUiSettings.setCompassEnabled(false);
        mUiSettings.setRotateGesturesEnabled(false);

        // Zoom buttons follow every camera change, including pinch gestures, not only taps on the
        // buttons.
        aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition position) {
                setZoomBtnState((int) aMap.getCameraPosition().zoom);
            }

            @Override
            public void onCameraChangeFinish(CameraPosition position) {

            }
        });

        aMap.setOnMapLoadedListener(new AMap.OnMapLoadedListener() {
            @Override
            public void onMapLoaded() {
                handler.postDelayed(new Runnable() {
                    public void run() {
                        addPoiToMap();


                    }
                }, 500);
            }
        });

        listview_search_result = (ListView) findViewById(R.id.list_search_result);

        LayoutInflater mInflater =
                (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View footerview = mInflater.inflate(R.layout.listview_footerview, null, false);

        // The page buttons and the page number live in the list footer, so they scroll with the
        // list rows.
        listview_search_result.addFooterView(footerview);

        btn_page_up = (Button) footerview.findViewById(R.id.btn_page_up);
        btn_page_up.setOnClickListener(btnClickListener);

        btn_page_down = (Button) footerview.findViewById(R.id.btn_page_down);
        btn_page_down.setOnClickListener(btnClickListener);

        btn_location = (Button) findViewById(R.id.btn_location);
        btn_location.setOnClickListener(btnClickListener);

        txtPageNum = (TextView) footerview.findViewById(R.id.txt_page_num);
        txtPageNum.setText(String.format(CommonUtils.getStringByResId(R.string.search_page), 1));

        search_result_adapter = new FavoriteListAdapter(this, listSendClickListener);

        listview_search_result.setAdapter(search_result_adapter);
        listview_search_result.setOnItemClickListener(resultViewClickListener);

        // A zero cache colour hint is transparent, so the list background stays visible while
        // scrolling.
        listview_search_result.setCacheColorHint(0);
        flipper_swither.setDisplayedChild(0);

        txtSearchTitle = (TextView) findViewById(R.id.txt_navibar_title);

        String title = String.format(CommonUtils.getStringByResId(R.string.title_search_keyword),
                CommonData.getInstance().getKeyword());
        if (!CommonData.getInstance().isNearBy()) {
            title = String.format(CommonUtils.getStringByResId(R.string.title_search_nearby),
                    CommonData.getInstance().getKeyword());
        }
        txtSearchTitle.setText(CommonData.getInstance().getKeyword());

        // getCurPoiPagedResult reads amap_searchResultArray without a null check, so it is called
        // only when a first page with POIs exists.
        if (amap_searchResultArray != null && amap_searchResultArray.getPois().size() > 0) {
            getCurPoiPagedResult();
        }

    }

    /**
     * The button handler has already raised cur_page. A cached page is shown at once; otherwise
     * the page is searched for if it exists. Example: on page 2 with 2 cached pages and 5 in
     * total, a tap makes cur_page 3, which is past the cache, so 0-based page 2 is requested.
     */
    private void loadNextPage() {
        if (cur_page <= hisArrayResult.size()) {
            poiInfoArrayResult = hisArrayResult.get(cur_page - 1);
            getCurPoiPagedResult();
            addPoiToMap();
        } else {
            PoiResult results = CommonData.getInstance().getPoiPageResult();

            if (results != null) {
                int pageTotal = results.getPageCount();
                if (pageTotal > 0 && results.getPageCount() >= cur_page) {
                    // Clears any earlier cancel before the new request; cancelling the progress
                    // dialog sets the flag again.
                    mysearch.setbSearchCanceled(false);

                    ProgressDialogUtils.showProgressDialog(this,
                            getString(R.string.search_next_page), new DialogInterface.OnCancelListener() {

                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    mysearch.setbSearchCanceled(true);
                                }
                            });

                    int page_index = cur_page - 1;
                    // cur_page moves on in refresh(), when the page has come; a cancelled or
                    // empty page leaves it on the page on show.
                    cur_page = last_page;

                    mysearch.page(page_index, amap_searchResultArray);

                }
            }
        }

    }

    /**
     * Every page before the current one was cached on the way forward, so going back only reads
     * hisArrayResult. Example: going from page 3 to page 2 reads index 1.
     */
    private void loadPrevPage() {
        if (cur_page > 0) {
            poiInfoArrayResult = hisArrayResult.get(cur_page - 1);

            getCurPoiPagedResult();
            addPoiToMap();
        }

    }

    /**
     * Dismisses the progress dialog and refreshes the list and paging controls after 200 ms.
     */
    public void getCurPoiResult() {
        handler.postDelayed(new Runnable() {
            public void run() {
                ProgressDialogUtils.dismissProgressDialog();
                getCurPoiPagedResult();
            }

        }, 200);
    }

    /**
     * Zoom-out is off at level 3 or below and zoom-in at 20 or above; the level is truncated
     * first, so 19.6 counts as 19 and leaves both buttons on.
     */
    private void setZoomBtnState(int current_level) {
        if (current_level <= 3) {
            btn_zoom_down.setEnabled(false);
            btn_zoom_up.setEnabled(true);
        } else if (current_level >= 20) {
            btn_zoom_down.setEnabled(true);
            btn_zoom_up.setEnabled(false);
        } else {
            btn_zoom_down.setEnabled(true);
            btn_zoom_up.setEnabled(true);

        }
    }

    /**
     * Example: on a page of 4 POIs, index 0 turns the left arrow off, index 3 turns the right
     * arrow off, and index 1 or 2 leaves both on; an empty or null page turns both off.
     */
    private void refreshMapPageBtnState() {
        if (poiInfoArrayResult != null && poiInfoArrayResult.size() > 0) {
            if (cur_paged_poi_index <= 0) {
                btn_map_page_up.setEnabled(false);
            } else {
                btn_map_page_up.setEnabled(true);
            }

            if (cur_paged_poi_index >= poiInfoArrayResult.size() - 1) {
                btn_map_page_down.setEnabled(false);
            } else {
                btn_map_page_down.setEnabled(true);
            }

        } else {
            btn_map_page_up.setEnabled(false);
            btn_map_page_down.setEnabled(false);
        }
    }

    /**
     * Brings the list footer in line with cur_page and the page count, then reloads the adapter.
     * Whether paging controls show follows amap_searchResultArray, while whether they are enabled
     * follows the result now in CommonData; in the code here both are read from CommonData.
     */
    private void getCurPoiPagedResult() {
        PoiResult results = CommonData.getInstance().getPoiPageResult();

        boolean bSinglePage = false;
        if (results == null) {
            bSinglePage = true;
        } else {
            int pageTotal = results.getPageCount();
            if (pageTotal <= 1) {
                bSinglePage = true;
            }
        }

        if (amap_searchResultArray.getPageCount() <= 1) {
            btn_page_up.setVisibility(View.GONE);
            btn_page_down.setVisibility(View.GONE);
            txtPageNum.setVisibility(View.GONE);
            btn_location.setVisibility(View.GONE);
        } else {
            btn_page_up.setVisibility(View.VISIBLE);
            btn_page_down.setVisibility(View.VISIBLE);
            txtPageNum.setVisibility(View.VISIBLE);
            btn_location.setVisibility(View.VISIBLE);
        }

        // Example: on page 1 the previous button is off; on page 2 of 3 both buttons are on; on
        // page 3 of 3 the next button is off.
        if (cur_page > 1 && bSinglePage != true) {
            btn_page_up.setEnabled(true);
        } else {
            btn_page_up.setEnabled(false);
        }

        // With no POIs on the page the next button keeps its former state.
        if (results != null && poiInfoArrayResult.size() > 0) {
            if (cur_page >= results.getPageCount() || bSinglePage == true) {
                if (btn_page_down != null) {
                    btn_page_down.setEnabled(false);
                }
            } else {
                if (btn_page_down != null) {
                    btn_page_down.setEnabled(true);
                }
            }
        }

        if (results != null) {

            txtPageNum.setText(String.format(CommonUtils.getStringByResId(R.string.search_page),
                    cur_page));

            // The runnable reads poiInfoArrayResult when it runs, so a page change within the 300
            // ms shows the newer list.
            handler.postDelayed(new Runnable() {
                public void run() {
                    search_result_adapter.refresh(poiInfoArrayResult);

                    if (poiInfoArrayResult.size() > 1) {
                        listview_search_result.setSelection(0);
                    }

                }
            }, 300);
        }

    }

    /**
     * Carries all delayed UI work; onDestroy drops its pending callbacks so none run after the
     * screen is gone.
     */
    private Handler handler = new Handler();
    private View.OnClickListener btnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
            case R.id.btn_page_up:
                // last_page is saved before cur_page changes, so loadNextPage can put cur_page
                // back while the new page loads.
                last_page = cur_page;
                cur_page--;
                loadPrevPage();
                break;
            case R.id.btn_page_down:
                last_page = cur_page;
                cur_page++;
                loadNextPage();
                break;
            case R.id.btn_location:
                aMap.animateCamera(CameraUpdateFactory.changeLatLng(CommonData.getInstance()
                        .getLocalLoc().GetAMapLatLng()));
                break;
            case R.id.img_btn_zoom_up:
                aMap.moveCamera(CameraUpdateFactory.zoomIn());

                handler.postDelayed(new Runnable() {
                    public void run() {
                        setZoomBtnState((int) aMap.getCameraPosition().zoom);
                    }
                }, 300);

                break;
            case R.id.img_btn_zoom_down:
                aMap.moveCamera(CameraUpdateFactory.zoomOut());

                handler.postDelayed(new Runnable() {
                    public void run() {
                        setZoomBtnState((int) aMap.getCameraPosition().zoom);
                    }
                }, 300);

                break;
            case R.id.btn_navibar_right:
                // The label is chosen from the child that was on show before the flip.
                int index = flipper_swither.getDisplayedChild();
                flipper_swither.setDisplayedChild(index == 0 ? 1 : 0);
                if (index == 1) {
                    btn_switcher.setText("地图");
                } else {
                    btn_switcher.setText("列表");
                }

                break;
            case R.id.btn_navibar_left:
                finish();
                break;
            case R.id.btn_scroll_left:
                // Clamped at the first POI; at index 0 the tap only redraws the same selection.
                if (cur_paged_poi_index > 0) {
                    cur_paged_poi_index--;
                }

                current_poi_item = poiInfoArrayResult.get(cur_paged_poi_index);
                updatePopupMarker(current_poi_item);
                refreshMapPageBtnState();
                break;
            case R.id.btn_scroll_right:
                // Clamped at the last POI of the page on show.
                if (cur_paged_poi_index < poiInfoArrayResult.size() - 1) {
                    cur_paged_poi_index++;
                }
                current_poi_item = poiInfoArrayResult.get(cur_paged_poi_index);
                updatePopupMarker(current_poi_item);
                refreshMapPageBtnState();
                break;
            default:
                break;
            }
        }

    };

    private BroadcastReceiver myReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(MapPopupMarker.POPUPMARKER_ACTION)) {
                // Missing type extras read as 0.
                int itemtype = intent.getIntExtra("type", 0);

                // type 1: a POI marker was tapped on the map
                if (itemtype == MapPopupMarker.POPUPMARKER_ACTION_RESULT) {
                    String id = intent.getStringExtra("id");

                    // Slot i was filled from POI i in addPoiOverlay, so the matching slot gives
                    // the list position. If no slot matches, the earlier selection is redrawn.
                    for (int i = 0; i < 10; i++) {
                        if (marker_list[i] != null && id.equals(marker_list[i].getId())) {
                            cur_paged_poi_index = i;
                            current_poi_item = poiInfoArrayResult.get(i);
                            break;
                        }

                    }
                    updatePopupMarker(current_poi_item);
                    refreshMapPageBtnState();

                }

            }
        }
    };

    @Override
    protected void onDestroy() {
        // Pending runnables are removed before the MapView is destroyed, so none touch the map or
        // the views afterwards.
        handler.removeCallbacksAndMessages(null);

        // Pairs with the registration on the application context in onCreate.
        getApplicationContext().unregisterReceiver(myReceiver);

        if (mapView != null) {
            mapView.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        if (mapView != null) {
            mapView.onResume();
        }
        super.onResume();
        // Claimed on every resume (the detail screen claims it too), so that results requested
        // through mysearch.page() come back to this instance via refresh().
        MySearch.mListener = this;
    }

    @Override
    protected void onPause() {
        if (mapView != null) {
            mapView.onPause();
        }

        super.onPause();
    }

    @Override
    public void refreshSuggestion(SuggestionResult results) {

    }

    @Override
    public void refresh() {
        amap_searchResultArray = CommonData.getInstance().getPoiPageResult();

        // A new list: the one on show may be a cached page.
        poiInfoArrayResult = new ArrayList<SPoiInfo>();

        for (int i = 0; i < amap_searchResultArray.getPois().size(); i++) {

            if (amap_searchResultArray.getPois().get(i).getLatLonPoint() != null) {
                SPoiInfo info = new SPoiInfo();
                SLatLng latLng =
                        new SLatLng((int) (amap_searchResultArray.getPois().get(i).getLatLonPoint()
                                .getLatitude() * 1E6), (int) (amap_searchResultArray.getPois().get(i)
                                .getLatLonPoint().getLongitude() * 1E6));
                info.setAddress(amap_searchResultArray.getPois().get(i).getSnippet());
                info.setSlatlng(latLng);
                info.setTelephone(amap_searchResultArray.getPois().get(i).getTel());
                info.setName(amap_searchResultArray.getPois().get(i).getTitle());
                info.setId(amap_searchResultArray.getPois().get(i).getPoiId());
                poiInfoArrayResult.add(info);
            }

        }

        // A page is cached only when it has results, and becomes the page on show; otherwise a
        // "no result" toast is shown.
        if (amap_searchResultArray.getPois().size() > 0) {
            hisArrayResult.add(new ArrayList<SPoiInfo>(poiInfoArrayResult));
            cur_page = hisArrayResult.size();

            getCurPoiPagedResult();
            addPoiToMap();
        } else {
            ToastUtil.showToast(R.string.toast_no_result, Toast.LENGTH_SHORT);
        }

    }

    /**
     * Finishes this screen when a broadcast carries the same keyword, ignoring case, as the intent
     * that started the activity. getIntent() and finish() belong to the enclosing activity, not to
     * mContext.
     */
    class RelaunchBroadcastReceiver extends BroadcastReceiver {

        private Context mContext;

        public RelaunchBroadcastReceiver(Context context) {
            mContext = context;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String keyword = getIntent().getStringExtra("keyword");
            String keyword2 = intent.getStringExtra("keyword");

            LOG.d("SearchResultActivity " + keyword + "   " + keyword2);
            // The keyword in the starting intent must be non-null, since equalsIgnoreCase is
            // called on it.
            if (keyword.equalsIgnoreCase(keyword2))
                finish();

        }

        public void registerAction(String action) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(action);
            // Registers on the context given to the constructor; unRegisterAction unregisters from
            // that same context.
            mContext.registerReceiver(this, filter);

        }

        public void unRegisterAction() {
            try {
                mContext.unregisterReceiver(this);
            } catch (Exception e) {
                // unregistering a receiver that is not registered throws; ignore it
                e.printStackTrace();
            }
        }

    }
}
