/*
 * Lets the user search for places by typing or by voice, showing live suggestions while there is
 * text and the saved search history while the box is empty. Typed text goes to MySearch for
 * suggestions, which come back through refreshSuggestion. A chosen keyword goes through
 * searchPoiWith, which records it in the UserData history, shows a cancellable progress dialog and
 * starts an in-city or around search. MySearch reaches this screen through its static listener,
 * which onResume sets, and refresh then opens SearchResultActivity. Voice text gathers in
 * voiceRecordMatches over RecognizerDialog callbacks. History lives in the UserData singleton and
 * is saved on each pause.
 */
package com.solritro.citroen.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.speech.RecognizerIntent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechError;
import com.iflytek.ui.RecognizerDialog;
import com.iflytek.ui.RecognizerDialogListener;
import com.solritro.citroen.R;
import com.solritro.citroen.api.SearchAPI;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.solritro.citroen.model.SLatLng;
import com.solritro.citroen.model.SearchHistoryItem;
import com.solritro.citroen.task.GenericTask;
import com.solritro.citroen.utils.CommonData;
import com.solritro.citroen.utils.CommonUtils;
import com.solritro.citroen.utils.Flag;
import com.solritro.citroen.utils.LOG;
import com.solritro.citroen.utils.ToastUtil;
import com.solritro.citroen.utils.UserData;
import com.solritro.citroen.widget.DialogUtils;
import com.solritro.citroen.widget.MySearch;
import com.solritro.citroen.widget.PoiSearchHistoryListAdapter;
import com.solritro.citroen.widget.PoiSearchSuggestionListAdapter;
import com.solritro.citroen.widget.ProgressDialogUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class NewPoiSearchBar extends BaseActivity implements RecognizerDialogListener, MySearch.Listener {
    private EditText edit_poi_search;
    private ImageButton btn_back;
    private ImageButton btn_clear_text;
    private ImageButton btn_voice_poi_search;
    private Button btn_search;
    private ViewPagerAdapter mViewPagerAdapter;// 数据配器对象
    private PoiSearchHistoryListAdapter history_list_adapter;
    private PoiSearchSuggestionListAdapter suggestion_list_adapter;
    private GenericTask task_poi_search;
    private SuggestionSearch mSuggestionSearch = null;
    private ArrayAdapter<String> sugAdapter = null;
    private boolean bSearchCanceled = false;
    /**
     * Read once in onCreate; in onResume it sends the pager to page 1 instead of focusing the text
     * box.
     */
    private boolean bSearchNearby = false;
    /**
     * Centre used for around searches; onCreate chooses it from CommonData.
     */
    private SLatLng searchCenter = null;
    private ArrayList<SuggestionResult.SuggestionInfo> array_suggestion;
    private ArrayList<SearchHistoryItem> array_history;

    private MySearch mysearch;

    /**
     * Collects recognised text over several onResults calls; a new buffer is made each time the
     * voice dialog is shown.
     */
    private StringBuilder voiceRecordMatches = new StringBuilder();
    private RecognizerDialog iatDialog = null;
    private ListView lv_History;
    private ListView lv_suggest;

    private ViewPager view_pager;

    private List<View> mListViews;
    private Handler mHandler;

    /**
     * Last keyword sent to a search; refresh passes it to the result screen as the "keyword"
     * extra.
     */
    private String searchKeyword = null;
    private boolean bVoiceSearch = false; //点击主界面时返回此界面进行语音搜索
    private LinearLayout layout_indicators;
    private LayoutInflater mInflater;

    private View layout_view_page_suggest;

    /**
     * One indicator view per pager page, built in setupView; with one page there is one indicator.
     */
    private ImageView[] ivIndicators;
    private ImageView ivIndicator;



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LOG.d("Poi Search Bar showing ");

        // Both flags are taken once per creation, so later changes in CommonData do not reach a
        // live screen.
        bVoiceSearch = CommonData.getInstance().isVoiceSearch();
        bSearchNearby = CommonData.getInstance().isNearBy();
        mysearch = new MySearch(this);
        // The centre point is used only if it exists and neither value of GetSolritro() is zero;
        // for example a point with values (0, 118.8) falls back to the local location.
        if ((CommonData.getInstance().getCentrePoint()!=null) && (CommonData.getInstance().getCentrePoint().GetSolritro()[0] != 0) && (CommonData.getInstance().getCentrePoint().GetSolritro()[1] != 0)) {
            searchCenter = CommonData.getInstance().getCentrePoint();
        } else {
            searchCenter = CommonData.getInstance().getLocalLoc();
        }
        // Made before setupView and onResume, which posts clearSearchResult to it.
        mHandler = new Handler();
        setContentView(R.layout.part_home_search);
        setupView();

        // Voice starts only after setupView, because startVoiceRecognitionActivity needs the text
        // box to hide the keyboard.
        if (bVoiceSearch) startVoiceRecognitionActivity();
    }

    private TextWatcher poi_search_text_watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            // Non-empty text switches to suggestion mode: page 0, search and clear buttons,
            // suggestion list; empty text switches back to history mode.
            if (s.length() > 0) {

                // The response from this request is not used; the shown list is filled by
                // refreshSuggestion, which MySearch calls.
                requestPoiSuggestion(s.toString());
                if (view_pager.getCurrentItem() != 0) {
                    view_pager.setCurrentItem(0);
                }
                btn_search.setVisibility(View.VISIBLE);
                btn_clear_text.setVisibility(View.VISIBLE);
                btn_voice_poi_search.setVisibility(View.GONE);
                lv_History.setVisibility(View.GONE);
                lv_suggest.setVisibility(View.VISIBLE);
                // The list is emptied before each new request.
                array_suggestion.clear();

                // With no known city no suggestion lookup runs, so the list stays as cleared above
                // and only a toast appears.
                if (CommonData.getInstance().getCityName() == null) {
                    ToastUtil.showToast(R.string.toast_gps_no_fixed, Toast.LENGTH_LONG);
                } else {
                //使用百度搜索
                mysearch.suggestionSearch(s, CommonData.getInstance().getCityName());
                }
            } else {
                // Reloads history from UserData so rows deleted or added elsewhere show up.
                requestPoiHistory();
                btn_search.setVisibility(View.GONE);
                btn_clear_text.setVisibility(View.GONE);
                btn_voice_poi_search.setVisibility(View.VISIBLE);
                lv_History.setVisibility(View.VISIBLE);
                lv_suggest.setVisibility(View.GONE);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Builds the single pager page holding both lists, wires the buttons and text box, and creates
     * the data lists. The page must be inflated before the lists are looked up inside it.
     */
    public void setupView() {
        layout_indicators = (LinearLayout) findViewById(R.id.layout_indicators);
        mInflater = getLayoutInflater();
        view_pager = (ViewPager) findViewById(R.id.view_pager);
        layout_view_page_suggest = mInflater.inflate(R.layout.layout_view_page_suggest, null);
        mListViews = new ArrayList<>();
        mListViews.add(layout_view_page_suggest);
        mViewPagerAdapter = new ViewPagerAdapter();
        view_pager.setAdapter(mViewPagerAdapter);
        // Sized from mListViews, so pages must be added before this line.
        ivIndicators = new ImageView[mListViews.size()];

        for(int i=0; i<mListViews.size(); i++) {
            ivIndicator = new ImageView(this);
            ivIndicator.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // Five px, turned into dp by CommonUtils, on the left and the right of each indicator.
            ivIndicator.setPadding(CommonUtils.px2dip(this, 5), 0, CommonUtils.px2dip(this, 5), 0);
            ivIndicators[i] = ivIndicator;
            layout_indicators.addView(ivIndicators[i]);
        }


        btn_back = (ImageButton) findViewById(R.id.btn_back);
        btn_back.setVisibility(View.VISIBLE);
        btn_back.setOnClickListener(btnClickListener);
        btn_voice_poi_search = (ImageButton) findViewById(R.id.btn_voice_search);
        btn_voice_poi_search.setOnClickListener(btnClickListener);
        btn_search = (Button) findViewById(R.id.btn_search);
        btn_search.setVisibility(View.VISIBLE);
        btn_search.setOnClickListener(btnClickListener);
        btn_clear_text = (ImageButton) findViewById(R.id.btn_clear_text);
        btn_clear_text.setOnClickListener(btnClickListener);
        edit_poi_search = (EditText) findViewById(R.id.edittext_poi_search);
        edit_poi_search.addTextChangedListener(poi_search_text_watcher);
        edit_poi_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // A null event (soft keyboard action) or a key-up searches; the key-down is
                // skipped so a hardware Enter, which sends down and up, searches only once. The
                // event is always consumed.
                if ((event == null) || (event.getAction() != KeyEvent.ACTION_DOWN)) {
                    performSearch();
                }
                return true;
            }
        });

        edit_poi_search.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // When focus arrives with text present, the search and clear buttons come back.
                    if (edit_poi_search.getText().toString().trim().length() > 0) {
                        btn_search.setVisibility(View.VISIBLE);
                        btn_clear_text.setVisibility(View.VISIBLE);
                        btn_voice_poi_search.setVisibility(View.GONE);
                    } else {
                        btn_search.setVisibility(View.GONE);
                        btn_clear_text.setVisibility(View.GONE);
                        btn_voice_poi_search.setVisibility(View.VISIBLE);
                    }
                } else {
                    // Losing focus always shows the voice button, even if text remains.
                    btn_search.setVisibility(View.GONE);
                    btn_clear_text.setVisibility(View.GONE);
                    btn_voice_poi_search.setVisibility(View.VISIBLE);
                }
            }
        });

        // Start empty; loadFromJSON later replaces array_history with the list from UserData.
        array_history = new ArrayList<>();
        array_suggestion = new ArrayList<>();

        history_list_adapter = new PoiSearchHistoryListAdapter(this);
        lv_History = (ListView) layout_view_page_suggest.findViewById(R.id.list_poi_search_history);
        lv_History.setAdapter(history_list_adapter);
        // Long press on a history row opens the menu built in onCreateContextMenu.
        registerForContextMenu(lv_History);
        lv_History.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A row whose keyword is the clear-history string acts as a command: it empties
                // the local list, the adapter and the stored history instead of searching. Rows
                // with a null keyword do nothing.
                if (array_history.size() > 0) {
                    if (array_history.get(position).getKeyword() != null) {
                        if (array_history.get(position).getKeyword().equals("清空历史搜索记录")) {
                            array_history.clear();
                            history_list_adapter.refreshHistory(array_history);
                            UserData.getInstance().remoeAllHistory();
                            history_list_adapter.notifyDataSetChanged();
                        } else {
                            searchPoiWith(array_history.get(position).getKeyword());
                        }
                    }
                }
            }
        });

        suggestion_list_adapter = new PoiSearchSuggestionListAdapter(this);
        lv_suggest = (ListView) layout_view_page_suggest.findViewById(R.id.list_poi_search_suggestion);
        lv_suggest.setAdapter(suggestion_list_adapter);
        lv_suggest.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes array_suggestion, which refreshSuggestion keeps in step
                // with the adapter.
                String keyword = array_suggestion.get(position).key;
                searchPoiWith(keyword);
            }
        });

        lv_suggest.setVisibility(View.GONE);
    }

    /**
     * Results of the last recognition intent; reset each time the voice dialog starts.
     */
    private ArrayList<String> matches;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results from this request code with RESULT_OK are handled. The best match is
        // searched; an empty match list opens the say-again dialog.
        if (requestCode == Flag.VOICE_RECOGNITION_REQUEST_CODE && resultCode == RESULT_OK) {
            matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            if (matches != null) {
                if (matches.size() > 0)
                    searchPoiWith(matches.get(0), false);
                else
                    showSayAgainDialog();
            }
        }
        // Every result, handled or not, is still passed to the base class.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Hides the keyboard, then returns NETWORK_FALSE without showing anything if there is no
     * network. The dialog is built once and reused, with this activity as its listener and the
     * "poi" engine. The buffer is replaced after show, so a new session starts empty. Callers in
     * this screen ignore the return value.
     */
    private int startVoiceRecognitionActivity() {

        matches = null;
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(edit_poi_search.getWindowToken(), 0);

        if (!CommonUtils.networkStatus(this)) {
            return Flag.NETWORK_FALSE;
        }

        if (iatDialog == null) {
            iatDialog = new RecognizerDialog(this, "appid=" + getString(R.string.voice_app_id));
            iatDialog.setListener(this);
        }
        iatDialog.setEngine("poi", null, null);
        iatDialog.show();
        voiceRecordMatches = new StringBuilder();

        MobclickAgent.onEvent(NewPoiSearchBar.this, "voicesearch");
        return Flag.VOICE_RECOGNITION_START_SUCCESS;
    }

    @Override
    public void onResults(ArrayList<RecognizerResult> results, boolean isLast) {
        for (RecognizerResult recognizerResult : results)
            voiceRecordMatches.append(recognizerResult.text);
        if (isLast && voiceRecordMatches.length() > 0) {
            // Only the last callback searches, even an empty one. The punctuation marks 。，and 、
            // are stripped first, so "南京，路。" becomes "南京路". The search runs in-city.
            searchPoiWith(voiceRecordMatches.toString().replaceAll("。|，|、", ""), false);
        } else {
            // A final callback with nothing collected reopens the voice dialog, so silence keeps
            // asking again.
            if (isLast) {
                startVoiceRecognitionActivity();
            }
        }
    }

    /**
     * The positive button restarts voice input and closes the dialog; the cancel button has no
     * listener.
     */
    private void showSayAgainDialog() {

        DialogUtils.showDialog(this, getString(R.string.dialog_title_notice),
                getString(R.string.dialog_title_voice_no_result), getString(R.string.app_say_again), getString(R.string.app_cancel),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startVoiceRecognitionActivity();
                        DialogUtils.dismissDialog();
                    }
                }, null);
    }

    /**
     * Sends the keyword to the SearchAPI autocomplete service; the success handler leaves the
     * content unused, and the method always returns true.
     */
    private boolean requestPoiSuggestion(String keyword) {
        SearchAPI.getInstance().getAutoComplete(keyword, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(String content) {
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
            }
        });
        return true;
    }

    /**
     * Always returns true.
     */
    private boolean requestPoiHistory() {
        loadFromJSON();
        return true;
    }

    /**
     * Empty text shows a toast and searches nothing; otherwise the trimmed text is searched
     * in-city.
     */
    private void performSearch() {
        String queryKeyword = edit_poi_search.getText().toString();
        if (queryKeyword == null || queryKeyword.length() <= 0) {
            ToastUtil.showToast(R.string.search_empty_keyword, Toast.LENGTH_LONG);
            return;
        } else {
            searchPoiWith(edit_poi_search.getText().toString().trim());
        }
    }

    public boolean searchPoiWith(String keyword) {
        return searchPoiWith(keyword, false);
    }

    /**
     * Returns true only when a search was started. The keyword is added to history first, even
     * when a search is already RUNNING and nothing new starts. The cancel flag is reset before the
     * dialog, and cancelling the dialog sets it so MySearch can see it. bCategory true searches
     * around searchCenter with a radius of 100000; false searches the CommonData city. The keyword
     * is kept here for refresh and in CommonData.
     */
    private boolean searchPoiWith(String keyword, boolean bCategory) {
        boolean bsearched = false;
        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(edit_poi_search.getWindowToken(), 0);
        UserData.getInstance().addToHistory(keyword);

        if (null == task_poi_search || task_poi_search.getStatus() != AsyncTask.Status.RUNNING) {
            mysearch.setbSearchCanceled(false);
            ProgressDialogUtils.showProgressDialog(this, getString(R.string.searching), new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    mysearch.setbSearchCanceled(true);
                }
            });

            if (bCategory) {
                mysearch.searchArround(searchCenter, keyword, 100000);
            } else {
                mysearch.searchIncity(keyword, CommonData.getInstance().getCityName());
            }

            searchKeyword = keyword;
            CommonData.getInstance().setKeyword(searchKeyword);
            bsearched = true;
        }

        return bsearched;
    }

    /**
     * Acts only once the text box, the adapter and the history list all exist. Setting empty text
     * fires the watcher's empty branch, which reloads history and shows the history list.
     */
    private void clearSearchResult() {
        if (edit_poi_search != null) {
            if (history_list_adapter != null) {
                if (lv_History != null) {
                    edit_poi_search.setText("");
                    history_list_adapter.refreshHistory(array_history);
                }
            }
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // Both items are in group 0: id 0 deletes the pressed row, id 1 deletes all history.
        menu.add(0, 0, 0, R.string.menu_delete_item);
        menu.add(0, 1, 1, R.string.menu_delete_all);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        AdapterContextMenuInfo info = (AdapterContextMenuInfo) item.getMenuInfo();

        if (item.getGroupId() == 0) {
            LOG.d("onContext item selected " + item.getItemId());

            if (item.getItemId() == 0) {
                //delete current item
                int pos = (int) history_list_adapter.getItemId(info.position);
                LOG.d("get item id " + pos + "   " + info.position);
                if (pos < array_history.size()) {
                    // The keyword is read before removal so the same entry can be removed from
                    // UserData afterwards.
                    String keyword = array_history.get(pos).getKeyword();
                    LOG.d("keyword " + keyword + " pos: " + pos);
                    array_history.remove(pos);
                    history_list_adapter.refreshHistory(array_history);
                    UserData.getInstance().removeHistory(keyword);
                }

            } else if (item.getItemId() == 1) {

                array_history.clear();
                history_list_adapter.refreshHistory(array_history);
                UserData.getInstance().remoeAllHistory();

            }

            // Runs after either item so the list redraws.
            history_list_adapter.notifyDataSetChanged();
        }

        return super.onContextItemSelected(item);
    }

    @Override
    protected void onPause() {
        // Persists history changes made on this screen, such as searches or deletions.
        UserData.getInstance().saveToPreference();
        super.onPause();
    }

    private void loadFromJSON() {
        // read values saved earlier
        array_history = UserData.getInstance().getGsonHistory();
        history_list_adapter.refreshHistory(array_history);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // History is reloaded on each return to this screen.
        loadFromJSON();
        if (mHandler != null) {
            // Posted so the box is emptied after onResume returns, for example on coming back from
            // the result screen.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    clearSearchResult();
                }
            });
        }
        // Registers this instance as the static receiver of MySearch callbacks; onDestroy removes
        // it only if it is still this instance, so a newer screen's registration is kept.
        MySearch.mListener = this;
        // With the nearby flag the pager goes to page 1; otherwise, with history present, the text
        // box takes focus; with no history the pager also goes to page 1.
        if (bSearchNearby && view_pager.getCurrentItem() != 1) {
            view_pager.setCurrentItem(1);
        } else if (array_history != null && !array_history.isEmpty()) {
            edit_poi_search.requestFocus();
        } else {
            if (view_pager.getCurrentItem() != 1) {
                view_pager.setCurrentItem(1);
            }
        }
    }

    @Override
    protected void onDestroy() {
        LOG.d("PoiSearchBar on Destory ");
        // Closes any search progress dialog still shown so it does not outlive the screen.
        ProgressDialogUtils.cancelProgressDialog();
        if (MySearch.mListener == this) MySearch.mListener = null;
        super.onDestroy();
    }

    /**
     * Handles all four buttons by view id; the search case matches performSearch and also logs an
     * analytics event.
     */
    private View.OnClickListener btnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int tag = v.getId();
            switch (tag) {
                case R.id.btn_search: {
                    String queryKeyword = edit_poi_search.getText().toString();
                    MobclickAgent.onEvent(NewPoiSearchBar.this, "buttonsearch");
                    if (queryKeyword == null || queryKeyword.length() <= 0) {
                        ToastUtil.showToast(R.string.search_empty_keyword, Toast.LENGTH_LONG);
                        break;
                    } else {

                        searchPoiWith(edit_poi_search.getText().toString().trim());
                    }
                    break;
                }

                case R.id.btn_back:
                    finish();
                    break;

                case R.id.btn_voice_search:
                    // Voice starts only with a network; with none the tap does nothing.
                    if (CommonUtils.networkStatus(NewPoiSearchBar.this)) {
                        startVoiceRecognitionActivity();
                    }
                    break;

                case R.id.btn_clear_text:
                    // Empty text fires the watcher, which switches back to history mode.
                    edit_poi_search.setText("");
                    break;

                default:
                    break;
            }

        }
    };


    /**
     * Replaces the list with the returned suggestions, so an older answer is not mixed with a
     * newer one, then redraws.
     */
    @Override
    public void refreshSuggestion(SuggestionResult res) {
        array_suggestion.clear();
        for (int i = 0; i < res.getAllSuggestions().size(); i++) {
            array_suggestion.add(res.getAllSuggestions().get(i));
        }
        suggestion_list_adapter.refresh(array_suggestion);
    }

    @Override
    public void refresh() {
        // Stores this screen's MySearch in UserData, then opens SearchResultActivity with
        // searchKeyword as the "keyword" extra.
        Intent i = new Intent(NewPoiSearchBar.this, SearchResultActivity.class);
        i.putExtra("keyword", searchKeyword);
        UserData.getInstance().setMySearchObject(mysearch);
        startActivity(i);
    }

    // ***************** Adapter实现 *****************
    private class ViewPagerAdapter extends PagerAdapter {
        @Override
        public void finishUpdate(View container) {
        }

        @Override
        public int getCount() {
            return mListViews.size();
        }

        @Override
        public Object instantiateItem(View collection, int position) {
            ((ViewPager) collection).addView(mListViews.get(position), 0);
            return mListViews.get(position);
        }

        @Override
        public void destroyItem(View collection, int position, Object view) {
            ((ViewPager) collection).removeView(mListViews.get(position));
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void startUpdate(View container) {
        }
    }

    @Override
    public void onEnd(SpeechError speechError) {

    }
}
