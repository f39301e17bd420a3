/*
 * Shows the details of the point of interest held in CommonData and offers actions on it: send to
 * navigation, call, panorama, share, favourite toggling and a grid of nearby-search keywords.
 * Clicks on the action rows all go through btnClickListener, which switches on the view id.
 * Sharing opens SharePopupWindow, whose itemsOnClick calls uploadPoiInfo. That method reuses
 * sharePoiURL, or first posts the POI to SearchAPI to get a share page URL, and then onShareTo
 * posts through the Umeng social service. A grid keyword either opens NearbyPoiSearchBar or runs a
 * MySearch nearby search. Search results return through refresh(), because onResume puts this
 * activity in the static MySearch.mListener and onDestroy clears it.
 */
package com.solritro.citroen.view;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.lbsapi.panoramaview.PanoramaView;
import com.baidu.lbsapi.panoramaview.PanoramaViewListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.solritro.citroen.R;
import com.solritro.citroen.SharePopupWindow;
import com.solritro.citroen.api.SearchAPI;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.solritro.citroen.model.PoiShareItem;
import com.solritro.citroen.model.SLatLng;
import com.solritro.citroen.model.SPoiInfo;
import com.solritro.citroen.task.GenericTask;
import com.solritro.citroen.utils.AlertUtils;
import com.solritro.citroen.utils.CommonData;
import com.solritro.citroen.utils.CommonUtils;
import com.solritro.citroen.utils.LOG;
import com.solritro.citroen.utils.UserData;
import com.solritro.citroen.widget.MySearch;
import com.solritro.citroen.widget.ProgressDialogUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements MySearch.Listener so that a search started from the keyword grid can report back
 * through refresh() and refreshSuggestion().
 */
public class PoiDetailActivity extends BaseActivity implements MySearch.Listener {
    private ImageButton btn_back;
    private TextView txt_poi_title = null;
    private TextView txt_poi_address = null;
    private TextView txt_poi_phone = null;
    private TextView txt_poi_distance = null;
    private RelativeLayout btn_send_dest = null;
    private RelativeLayout btn_call = null;
    private RelativeLayout btn_share = null;
    private RelativeLayout btnPanorama = null;

    private TextView txtTitleView;
    private Button btnCloseSearch;
    private RelativeLayout btn_search_route = null;
    private RelativeLayout layout_add_to_fav = null;

    private RelativeLayout layout_show_map = null;
    private SPoiInfo current_poi_item = null;

    private ViewPager view_pager;
    private ViewPagerAdapter mViewPagerAdapter;
    private LayoutInflater mInflater;
    private List<View> mListViews;
    private View layout_view_page_category;
    private GridView gridview;

    private ImageView img_direct_arrow = null;
    private GenericTask task_poi_search;
    private MySearch mSearch;
    /**
     * Set to true when the user cancels the "preparing" dialog during a share upload; the upload's
     * success callback checks it and drops the response.
     */
    private boolean bCanceledUpload = false;



    /**
     * Share page URL built from the server's reply to the first successful upload; later shares in
     * this activity instance reuse it and skip the network call.
     */
    private String sharePoiURL = null;
    private boolean bSearchCanceled = false;
    /**
     * Coordinates of the shown POI, used as the centre of nearby category searches and passed on
     * to NearbyPoiSearchBar.
     */
    private SLatLng searchCenter = null;
    /**
     * Keyword of the last search started here; refresh() passes it to SearchResultActivity.
     */
    private String searchKeyword = null;
    private ImageView image_collect;
    private TextView text_sav;

    /**
     * Shared Umeng social service; onShareTo sets its share content immediately before each post,
     * so the content always matches the platform being posted to.
     */
    final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share", RequestType.SOCIAL);
    private PanoramaView mPanoView;
    /**
     * Created on the main thread in onCreate, so runnables posted to it (the panorama error
     * handling) run on the main thread.
     */
    private Handler pHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_poi_detail);
        pHandler = new Handler();
        setupNavigationBar();

        // The POI must already be stored in CommonData before this activity starts; it is
        // dereferenced a few lines below, so a null POI fails here even though setupView checks
        // for null.
        current_poi_item = CommonData.getInstance().getPoiinfo();
        Handler handler = new Handler();
        // The scroll to the top is posted with a 100 ms delay so it runs after onCreate has
        // returned and the views filled in by setupView are laid out, instead of being overridden
        // by later layout.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ScrollView sv =(ScrollView)findViewById(R.id.scroll_1);
                sv.scrollTo(0, 0);
            }
        }, 100);

        searchCenter = current_poi_item.getSlatlng();
        // Storing the POI as the centre point lets other screens that read CommonData search
        // around this POI.
        CommonData.getInstance().setCentrePoint(searchCenter);
        setupView();
        configSocialSdk();
    }

    private void setupNavigationBar() {
        btn_back = (ImageButton) findViewById(R.id.btn_navibar_left);
        btn_back.setVisibility(View.VISIBLE);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        txtTitleView = (TextView) findViewById(R.id.txt_navibar_title);
        txtTitleView.setText(CommonUtils.getStringByResId(R.string.title_poi_detail));
        btnCloseSearch = (Button) findViewById(R.id.btn_navibar_right);
        btnCloseSearch.setVisibility(View.VISIBLE);
        btnCloseSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupToRootView();
            }
        });
    }

    /**
     * Only send types of 1 or less are forwarded; larger values are ignored without any message.
     */
    public void sendPoiToNavi (int sendType)  {
        if(sendType <= 1) {
            sendToNavi(current_poi_item, sendType);
        }
    }

    public void onSendAction() {
        sendPoiToNavi(1);
    }

    /**
     * The index chosen in the share_poi_item list is passed straight to uploadPoiInfo as the share
     * type, so the array order must follow the 0 to 5 mapping in onShareTo.
     */
    public void onShareAction() {
        AlertUtils.showAlert(this, getString(R.string.action_share), getResources().getStringArray(R.array.share_poi_item), null, new AlertUtils.OnAlertSelectId() {
            @Override
            public void onClick(int whichButton) {
                uploadPoiInfo(whichButton);
            }
        });
    }

    /**
     * Maps which to a platform: 0 SINA, 1 TENCENT, 2 SMS, 3 EMAIL, 4 WEIXIN, 5 WEIXIN_CIRCLE. Any
     * other value sets the content but posts nothing. The post listener's callbacks are empty, so
     * the outcome of the post is not reported to the user.
     */
    public void onShareTo(int which, String content, String url) {

        SocializeListeners.SnsPostListener snsPostListener = new SocializeListeners.SnsPostListener() {
            @Override
            public void onStart() {
            }
            @Override
            public void onComplete(SHARE_MEDIA platform, int eCode,SocializeEntity entity) {
            }
        };

        // Content is the readable POI text, two spaces, the share URL, two spaces and a fixed
        // hashtag suffix.
        mController.setShareContent(String.format("%s  %s  来自#雪铁龙智能互联#", content, url));
        if(which==0) {

            mController.postShare(this, SHARE_MEDIA.SINA, snsPostListener);
        } else if (which == 1) {
            mController.postShare(this, SHARE_MEDIA.TENCENT, snsPostListener);
        } else if (which == 2) {
            mController.postShare(this, SHARE_MEDIA.SMS, snsPostListener);
        } else if (which == 3) {
            mController.postShare(this, SHARE_MEDIA.EMAIL, snsPostListener);
        }else if (which == 4) {

            mController.postShare(this, SHARE_MEDIA.WEIXIN, snsPostListener);
        }
        else if (which == 5) {
            mController.postShare(this, SHARE_MEDIA.WEIXIN_CIRCLE, snsPostListener);
        }
    }

    /**
     * Returns the current time in milliseconds, prefixed with type when type is not null; for
     * example "img" at time 1000 gives "img1000".
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * All view setup is guarded by the POI being non-null; when it is null, none of the fields set
     * here are assigned.
     */
    private void setupView() {
        if(current_poi_item != null) {
            view_pager = (ViewPager) findViewById(R.id.view_pager1);
            txt_poi_title = (TextView) findViewById(R.id.txt_poi_title);
            txt_poi_title.setText(current_poi_item.getName());
            txt_poi_address = (TextView) findViewById(R.id.txt_poi_address);
            // The address line is shown only when the trimmed address has more than one character.
            // getAddress() is called without a null check, so the POI must carry a non-null
            // address.
            if(current_poi_item.getAddress().trim().length()>1) {
                txt_poi_address.setText(CommonUtils.getStringByResId(R.string.poi_detail_addr) + current_poi_item.getAddress());
            } else {
                txt_poi_address.setVisibility(View.GONE);
            }
            txt_poi_phone = (TextView) findViewById(R.id.txt_poi_phone);
            if(current_poi_item != null && current_poi_item.getTelephone() !=null   && current_poi_item.getTelephone().trim().length() > 1) {
                txt_poi_phone.setText(CommonUtils.getStringByResId(R.string.poi_detail_tel) + current_poi_item.getTelephone());
            } else {
                txt_poi_phone.setVisibility(View.GONE);
            }
            String telephone = current_poi_item.getAddress().trim();
            String[]tel = telephone.split(";");
            if(tel!=null && tel.length>0)
                LOG.d(" tel split ok  " + tel[0] + " " + CommonUtils.isPhoneNumberValid(tel[0]));
            txt_poi_distance = (TextView) findViewById(R.id.txt_poi_distance);
            // The POI coordinates are rebuilt from the GetSolritro() pair so that GetBaiduLatLng()
            // on the new object gives the point measured against the current location.
            SLatLng loc = new SLatLng(current_poi_item.getSlatlng().GetSolritro()[0],current_poi_item.getSlatlng().GetSolritro()[1]);
            // The distance runs from the device location stored in CommonData to the rebuilt POI
            // point, and it is appended to the distance label resource.
            SpannableStringBuilder mSpannableStringBuilder = new SpannableStringBuilder    (CommonUtils.getStringByResId(R.string.poi_detail_dis)
                    + CommonUtils.stringDistanceBetween(CommonData.getInstance().getLocalLoc().GetBaiduLatLng(), loc.GetBaiduLatLng()));
            // Characters from index 3 up to the last two are coloured red. For a 10-character text
            // that is indexes 3 to 7. A different label length or unit suffix shifts this range. A
            // text shorter than five characters would make the end come before the start, which
            // SpannableStringBuilder rejects.
            mSpannableStringBuilder.setSpan(new ForegroundColorSpan(0xffff0000),3,mSpannableStringBuilder.length()-2, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            txt_poi_distance.setText(mSpannableStringBuilder);
            btn_send_dest = (RelativeLayout) findViewById(R.id.btn_action_go);
            btn_send_dest.setOnClickListener(btnClickListener);
            btn_call = (RelativeLayout) findViewById(R.id.btn_action_call);
            btn_call.setOnClickListener(btnClickListener);
    
            // This PanoramaView is used here only to try loading a panorama at the POI, so that a
            // failed load can hide the panorama button.
            mPanoView = new PanoramaView(this);
            btnPanorama = (RelativeLayout) findViewById(R.id.btn_panorama);
            btnPanorama.setOnClickListener(btnClickListener);
            double lat = current_poi_item.getSlatlng().GetBaiduLatLng().latitude;
            double lon = current_poi_item.getSlatlng().GetBaiduLatLng().longitude;
            mPanoView.setPanoramaImageLevel(PanoramaView.ImageDefinition.ImageDefinitionHigh);
            // setPanorama takes longitude first and latitude second, the reverse of the order in
            // which they were read above.
            mPanoView.setPanorama(lon, lat);
            mPanoView.setPanoramaViewListener(new PanoramaViewListener() {
                @Override
                public void onLoadPanoramaBegin() {
                }

                @Override
                public void onLoadPanoramaEnd(String s) {

                }

                @Override
                public void onLoadPanoramaError(String s) {
                    // The hide is posted through pHandler so that the view change runs on the main
                    // thread, whatever thread delivers the error callback.
                    pHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            btnPanorama.setVisibility(View.INVISIBLE);
                        }
                    }, 100);
                }
            });

            btn_share = (RelativeLayout) findViewById(R.id.btn_action_share);
            btn_share.setOnClickListener(btnClickListener);
    
            
            // With no telephone, the phone text and the call button are hidden, and the share
            // button's margins are zeroed so it takes the call button's place. A phone of exactly
            // one non-blank character hides the text above but keeps the call button, and the call
            // handler then does nothing because it requires more than one character.
            if(current_poi_item.getTelephone() ==null || current_poi_item.getTelephone().trim().length() < 1 ) {
                txt_poi_phone.setVisibility(View.GONE);
                btn_call.setVisibility(View.GONE);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) btn_share.getLayoutParams();
                params.setMargins(0, 0, 0,0);
                btn_share.setLayoutParams(params);
            }
            layout_add_to_fav = (RelativeLayout) findViewById(R.id.btn_save_to_fav);
            layout_add_to_fav.setOnClickListener(btnClickListener);

            // The pager holds a single page: the category grid layout inflated here.
            mInflater = getLayoutInflater();
            layout_view_page_category = mInflater.inflate(R.layout.layout_view_page_category2,null);
            mListViews = new ArrayList<View>();
            mListViews.add(layout_view_page_category);
            gridview = (GridView)layout_view_page_category.findViewById(R.id.gridview);
            ArrayList<HashMap<String, Object>> lstImageItem = new ArrayList<HashMap<String, Object>>();
            // Each search_poi_detail entry has the form "text,drawableName". An entry without a
            // comma throws ArrayIndexOutOfBoundsException at dataItem[1]. A drawable name that is
            // not found gives identifier 0, so that item shows no image.
            String[]gridViewData = getResources().getStringArray(R.array.search_poi_detail);
            for (String item : gridViewData) {
                HashMap<String, Object> map = new HashMap<String, Object>();
                String[] dataItem = item.split(",");
                map.put("ItemText", dataItem[0]);
                map.put("ItemImage", getResources().getIdentifier("drawable/" + dataItem[1], null, getPackageName()));//添加图像资源的ID
                lstImageItem.add(map);
            }
            // The map keys bind ItemImage to iv_icon and ItemText to tv_text in each grid cell.
            SimpleAdapter saImageItems = new SimpleAdapter(this,
                    lstImageItem,//数据来源
                    R.layout.layout_category_grid_items,// .xml文件。
                    new String[]{"ItemImage","ItemText"},
                    new int[]{R.id.iv_icon,R.id.tv_text});
            gridview.setAdapter(saImageItems);
            gridview.setOnItemClickListener(new ItemClickListener());

            List<SPoiInfo> items=CommonData.ObjectListFrom(UserData.getInstance().getMyFavorite());
            CommonData.PoiShareListFrom(UserData.getInstance().getPoiShare());
            image_collect=(ImageView)findViewById(R.id.imageView3);
            text_sav=(TextView)findViewById(R.id.txt_sav);
            // The label and icon start in the "add" state, and the loop switches them to the
            // removal state when a favourite matches. The match key is the Baidu latitude, the
            // Baidu longitude, the address and the name joined with no separator.
            text_sav.setText("添加到收藏夹");
            image_collect.setImageResource(R.drawable.icon_collect1);
            if(items!=null)
                for(int i=0;i<items.size();i++) {
                    if((String.valueOf(current_poi_item.getSlatlng().GetBaiduLatLng().latitude)+String.valueOf(current_poi_item.getSlatlng().GetBaiduLatLng().longitude)+current_poi_item.getAddress().toString()+current_poi_item.getName().toString()).equals(
                            String.valueOf(items.get(i).getSlatlng().GetBaiduLatLng().latitude)+String.valueOf(items.get(i).getSlatlng().GetBaiduLatLng().longitude)+items.get(i).getAddress().toString()+items.get(i).getName().toString())){
                        text_sav.setText("取消收藏");
                        image_collect.setImageResource(R.drawable.icon_collect_cancel);
                        break;
                    }
                }

            // The adapter is set only after mListViews has been filled, because getCount reads its
            // size.
            mViewPagerAdapter = new ViewPagerAdapter();
            view_pager.setAdapter(mViewPagerAdapter);
            view_pager.setOnPageChangeListener(new PageChangeListener());
        }
    }

    private void configSocialSdk() {
        String appId = "YOUR_WECHAT_APP_ID";
        String contentUrl = "http://www.navi-share.example";
        mController.getConfig().supportWXPlatform(this, appId, contentUrl);
        mController.getConfig().supportWXCirclePlatform(this, appId, contentUrl);
    }

    /**
     * Stores the tapped keyword and the search centre in CommonData. The "search more" entry opens
     * NearbyPoiSearchBar and finishes this activity; every other keyword runs a nearby search from
     * here.
     */
    class ItemClickListener implements AdapterView.OnItemClickListener {
        public void onItemClick(AdapterView<?> parent,//The AdapterView where the click happened
                                View view,//The view within the AdapterView that was clicked
                                int position,//The position of the view in the adapter
                                long id//The row id of the item that was clicked
        ) {
            HashMap<String, Object> item = (HashMap<String, Object>) parent.getItemAtPosition(position);
            String keyword = (String) item.get("ItemText");
            CommonData.getInstance().setKeyword(keyword);
            CommonData.getInstance().setCentrePoint(searchCenter);
            if( getResources().getString(R.string.search_more).equals(keyword)) {
                Intent mIntent = new Intent(PoiDetailActivity.this, NearbyPoiSearchBar.class);
                mIntent.putExtra("keyword", keyword);
                mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                mIntent.putExtra("lat", searchCenter.GetBaiduLatLng().latitude );
                mIntent.putExtra("lon", searchCenter.GetBaiduLatLng().longitude );
                // "extra" holds the extras bundle as it is at this point (keyword, lat, lon), and
                // "intent" carries the intent that launched this activity.
                mIntent.putExtra("extra", mIntent.getExtras());
                mIntent.putExtra("intent", PoiDetailActivity.this.getIntent());
                startActivity(mIntent);
                finish();
            } else {
                searchPoiWith(keyword, true, false);
            }
        }
    }

    private View.OnClickListener btnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int btnId = v.getId();
            String keyword;
            switch (btnId) {
                case R.id.btn_action_go:
                    MobclickAgent.onEvent(PoiDetailActivity.this, "destfromdetail");
                    onSendAction();
                    break;
                case R.id.btn_panorama:
                {  MobclickAgent.onEvent(PoiDetailActivity.this, "btn_panorama");
                    // The panorama screen receives the same "poi_item" string extra that this
                    // activity was started with, or null if there was none.
                    String poi_item = getIntent().getStringExtra("poi_item");
                    Intent mIntent = new Intent(PoiDetailActivity.this, PanoramaActivity.class);
                    mIntent.putExtra("poi_item", poi_item);
                    startActivity(mIntent);
                    break;
                }
                case R.id.btn_action_call:
                    // Only the first number of a semicolon-separated list is dialled; for example,
                    // "0101;0102" dials "0101".
                    if(current_poi_item.getTelephone().trim().length() > 1) {
                        String[]tel = current_poi_item.getTelephone().trim().split(";");
                        if(tel!=null && tel.length>0)
                            CommonUtils.call(PoiDetailActivity.this, tel[0]);
                    }
                    break;
                case R.id.btn_action_share:
                    menuWindow = new SharePopupWindow(PoiDetailActivity.this, itemsOnClick);
                    menuWindow.showAtLocation(v, Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 0);
                    break;
                case R.id.btn_save_to_fav:  //收藏到收藏夹
                    // The label text serves as the favourite state. Matching the removal label
                    // means the POI was found in favourites, so this click removes it.
                    if(text_sav.getText().equals("取消收藏")) {    //如果已经收藏继续点击则取消收藏
                        List<SPoiInfo> items=CommonData.ObjectListFrom(UserData.getInstance().getMyFavorite());
                        if(items!=null)
                            for(int i=0;i<items.size();i++) {
                                // This match uses the GetSolritro() coordinates, not the Baidu ones
                                // used when the label was set in setupView, and the same
                                // concatenated string is passed to removeOneFavorite as the key,
                                // so the key format must stay in step with how UserData stores
                                // favorites.
                                if((String.valueOf(current_poi_item.getSlatlng().GetSolritro()[0]) + String.valueOf(current_poi_item.getSlatlng().GetSolritro()[1])+current_poi_item.getAddress().toString()+current_poi_item.getName().toString()).equals(
                                        String.valueOf((items.get(i).getSlatlng().GetSolritro()[0]) + String.valueOf(items.get(i).getSlatlng().GetSolritro()[1])+items.get(i).getAddress().toString() + items.get(i).getName().toString()))){
                                    keyword = String.valueOf((items.get(i).getSlatlng().GetSolritro()[0]) + String.valueOf(items.get(i).getSlatlng().GetSolritro()[1])+items.get(i).getAddress().toString() + items.get(i).getName().toString());
                                    UserData.getInstance().removeOneFavorite(keyword);
                                    text_sav.setText("添加到收藏夹");
                                    image_collect.setImageResource(R.drawable.icon_collect1);
                                    break;
                                }
                            }
                    } else {    //如果本来没有收藏，则点击后添加到收藏夹
                        MobclickAgent.onEvent(PoiDetailActivity.this, "addtofavorite");
                        List<SPoiInfo> items=CommonData.ObjectListFrom(UserData.getInstance().getMyFavorite());
                        // The favourites list is capped at 99. At 99 entries a toast is shown and
                        // the method returns before adding.
                        if(items!=null)
                            if(items.size()>=99){
                                Toast.makeText(PoiDetailActivity.this, "收藏夹已满", Toast.LENGTH_SHORT).show();
                                return;
                            }
                        // A false result from addToMyFavrite shows the "already added" dialog for
                        // 2000 ms and leaves the label unchanged.
                        boolean bsucc = UserData.getInstance().addToMyFavrite(current_poi_item);
                        if(bsucc) {
                            Toast.makeText(PoiDetailActivity.this, R.string.toast_add_succ, Toast.LENGTH_SHORT).show();
                            text_sav.setText("取消收藏");
                            image_collect.setImageResource(R.drawable.icon_collect_cancel);
                        } else {
                            ProgressDialogUtils.showProgressDialog(PoiDetailActivity.this, CommonUtils.getStringByResId(R.string.toast_already_added)
                                    , getResources().getDrawable(R.drawable.icon_succ), 2000);
                        }
                    }
                    break;

            }
        }
    };

    /**
     * A new popup is created on every tap of the share button; itemsOnClick dismisses it before
     * acting on the chosen button.
     */
    SharePopupWindow menuWindow; //自定义的弹出框类
    /**
     * Maps popup buttons to the share types of onShareTo: sina 0, qq 1 (posted as TENCENT), sms 2,
     * mail 3, weixin 4, friends 5.
     */
    private View.OnClickListener itemsOnClick = new View.OnClickListener(){

        public void onClick(View v) {
            menuWindow.dismiss();
            switch (v.getId()) {
                case R.id.btn_sms:
                    uploadPoiInfo(2);
                    break;
                case R.id.btn_mail:
                    uploadPoiInfo(3);
                    break;
                case R.id.btn_qq:
                    uploadPoiInfo(1);
                    break;
                case R.id.btn_weixin:
                    MobclickAgent.onEvent(PoiDetailActivity.this, "sharetoweixin");
                    uploadPoiInfo(4);
                    break;
                case R.id.btn_friends:
                    MobclickAgent.onEvent(PoiDetailActivity.this, "sharetoweixinfriends");
                    uploadPoiInfo(5);
                    break;
                case R.id.btn_sina:
                    uploadPoiInfo(0);
                    break;
                default:
                    break;
            }
        }

    };
    /**
     * Share types above 5 are rejected. Otherwise the method builds the server query and the
     * readable text, records the share locally, and then shares at once with the cached URL or
     * uploads first to obtain one.
     */
    public void uploadPoiInfo(final int shareType) {
        if(shareType > 5)
            return;
        // shareContent is the URL-encoded query sent to the server, while shareText is the
        // readable text that goes into the post.
        StringBuffer shareContent = new StringBuffer();
        // For a name "A B" with address and phone, the result is
        // "&title=A+B&addr=...&ll=lat,lon&tel=...". URLEncoder turns spaces into '+', and the
        // telephone is appended without encoding.
        shareContent.append("&title=");
        try {
            shareContent.append(URLEncoder.encode(current_poi_item.getName(),"UTF-8" ));
            if(current_poi_item.getAddress().trim().length() > 1) {
                shareContent.append("&addr=" + URLEncoder.encode(current_poi_item.getAddress(), "UTF-8" ));
            }
        } catch (Exception e1) {
        }
        // The ll parameter takes the GetSolritro() pair of a point rebuilt from the POI's own
        // GetSolritro() values.
        SLatLng loc = new SLatLng(current_poi_item.getSlatlng().GetSolritro()[0],current_poi_item.getSlatlng().GetSolritro()[1]);
        shareContent.append("&ll=" + loc.GetSolritro()[0] + "," + loc.GetSolritro()[1]);
        if(current_poi_item.getTelephone() != null && current_poi_item.getTelephone().trim().length() > 1) {
            shareContent.append("&tel=" + current_poi_item.getTelephone());
        }
        final StringBuffer shareText = new StringBuffer();
        shareText.append(CommonUtils.getStringByResId(R.string.poi_detail_name));
        shareText.append(current_poi_item.getName());
        if(current_poi_item.getAddress().trim().length() > 1) {
            shareText.append("   " + CommonUtils.getStringByResId(R.string.poi_detail_addr));
            shareText.append(current_poi_item.getAddress());
        }
        if(current_poi_item.getTelephone() != null && current_poi_item.getTelephone().trim().length() > 1) {
            shareText.append("    " + CommonUtils.getStringByResId(R.string.poi_detail_tel));
            shareText.append(current_poi_item.getTelephone());
        }
        // The share is recorded in CommonData before any network call, so it stays recorded even
        // if the upload is cancelled or fails.
        PoiShareItem sharedItem = new PoiShareItem(current_poi_item, current_poi_item.getAddress());
        sharedItem.setReaded(true);
        sharedItem.setRecevied(false);
        CommonData.getInstance().addPoiShareItem(sharedItem);
        if(sharePoiURL != null && sharePoiURL.length() > 1) {
            onShareTo(shareType, shareText.toString(), sharePoiURL);
        } else {
            ProgressDialogUtils.showProgressDialog(PoiDetailActivity.this, CommonUtils.getStringByResId(R.string.toast_preparing), new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    bCanceledUpload = true;
                }
            });
            // The cancel flag is reset on each upload, so a cancel from an earlier share does not
            // suppress this one.
            bCanceledUpload = false;
            SearchAPI.getInstance().postPoiInfo(current_poi_item, shareContent.toString(), shareType, new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(String content) {
                            ProgressDialogUtils.dismissProgressDialog();
                            // After a cancel, the response is ignored and no URL is cached, so the
                            // next share uploads again.
                            if(bCanceledUpload)
                                return;
                            try {
                                LOG.d("on succ:" + content + ";");
                                JSONObject obj = new JSONObject(content);
                                // optInt gives 0 when "pid" is missing. The id is formatted into
                                // SearchAPI.URL_SHARE_WEB and cached before sharing.
                                int retId = obj.optInt("pid");
                                String shareURL = String.format(SearchAPI.URL_SHARE_WEB, retId);
                                sharePoiURL = shareURL;
                                onShareTo(shareType, shareText.toString(), shareURL);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            super.onSuccess(content);
                        }

                        @Override
                        public void onFailure(Throwable e, String content) {
                            ProgressDialogUtils.dismissProgressDialog();
                            // A network failure replaces the preparing dialog with an error dialog
                            // shown for 1000 ms; sharePoiURL stays unset.
                            ProgressDialogUtils.showProgressDialog(PoiDetailActivity.this, R.string.toast_network_error, R.drawable.icon_failed, 1000);
                            super.onFailure(e, content);
                        }
                    }

            );
        }
    }


    /**
     * Opens the map screen with the same "poi_item" extra; this activity is not finished, so it
     * stays on the back stack.
     */
    public void popupToRootView() {
        String poi_item = getIntent().getStringExtra("poi_item");
        Intent mIntent = new Intent(this, PoiMapViewActivity.class);
        mIntent.putExtra("poi_item", poi_item);
        startActivity(mIntent);
    }

    /**
     * The keyword is added to recent searches and history even when no search starts. A search
     * starts only when task_poi_search is null or not running, and then the method returns true.
     */
    private boolean searchPoiWith(String keyword, boolean bCategory, boolean bVoiceSearch) {
        InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);

        UserData.getInstance().addRecentSearch(keyword);
        UserData.getInstance().addToHistory(keyword);
        if (task_poi_search == null || task_poi_search.getStatus() != AsyncTask.Status.RUNNING) {
            bSearchCanceled = false;
            mSearch = new MySearch(this);
            ProgressDialogUtils.showProgressDialog(this, getString(R.string.searching), new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // Cancelling marks the MySearch instance created for this search, not a field
                    // of the activity.
                    mSearch.setbSearchCanceled(true);
                }
            });

            if(bCategory) {
                LOG.d("poi search nearby " + keyword + " search center: " + searchCenter.GetBaiduLatLng().latitude+"  "+ searchCenter.GetBaiduLatLng().longitude);
                // A category search runs around searchCenter with radius 10000. A non-category
                // search runs in the city name held by CommonData.
                mSearch.searchArround(searchCenter,keyword,10000);
            } else {
                mSearch.searchIncity(CommonData.getInstance().getCityName(),keyword);
            }
            searchKeyword = keyword;
            return true;
        }
        return false;
    }


    /**
     * Pages are the views in mListViews, added to the pager at child index 0 and removed on
     * destroy. Each page's key object is its own view, so isViewFromObject compares by identity.
     */
    private class ViewPagerAdapter extends PagerAdapter{
        @Override
        public int getCount() {
            return mListViews.size();
        }

        @Override
        public Object instantiateItem(View container, int position) {

            ((ViewPager)container).addView(mListViews.get(position), 0);
            return mListViews.get(position);
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(mListViews.get(position));

        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view ==object;
        }

        @Override
        public void finishUpdate(View container) {
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public Parcelable saveState() {
            // Returning null means the adapter keeps no state across a save and restore.
            return null;
        }

        @Override
        public void startUpdate(View container) {
        }
    }

    /**
     * Every callback is empty; the listener changes nothing when pages change.
     */
    private class PageChangeListener implements ViewPager.OnPageChangeListener{

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resets the pager to its single page on each resume. Because mListener is static,
        // whichever listener activity resumed last receives the search callbacks.
        view_pager.setCurrentItem(0);
        MySearch.mListener = this;

    }

    @Override
    public void refresh() {
        Intent intent = new Intent(this, SearchResultActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("keyword", searchKeyword);
        UserData.getInstance().setMySearchObject(mSearch);
        startActivity(intent);
    }

    @Override
    public void refreshSuggestion(SuggestionResult res) {
        return;
    }

    @Override
    protected void onDestroy(){
        // The static listener is cleared only if it still points to this activity, so an activity
        // that resumed later keeps its registration.
        if (MySearch.mListener == this) MySearch.mListener = null;
        super.onDestroy();
    }

}
