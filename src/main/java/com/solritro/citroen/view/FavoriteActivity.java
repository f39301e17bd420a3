/*
 * Reads favourites and shares from UserData in refreshList, stores them in the fields favorites
 * and shares, hands each list to its adapter and shows either the list or its empty notice. Row
 * taps, send buttons and the delete dialog all look up their item in those fields by row position.
 * The fields and the adapters are therefore replaced together in the same call. The POI detail
 * screen receives its POI through CommonData, which showDetail fills before starting it.
 */
package com.solritro.citroen.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ViewFlipper;

import com.solritro.citroen.R;
import com.solritro.citroen.model.PoiShareItem;
import com.solritro.citroen.model.SPoiInfo;
import com.solritro.citroen.utils.AlertUtils;
import com.solritro.citroen.utils.CommonData;
import com.solritro.citroen.utils.UserData;
import com.solritro.citroen.widget.FavoriteListAdapter;
import com.solritro.citroen.widget.SharePoiListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The saved favourites: a tap opens the POI detail, the row's send button sends the POI to the
 * head unit, and a long press offers to remove it. The flipper's second page lists the POIs the
 * user shared, newest first, with the same tap and send. The lists are read again on every
 * resume, since the detail screen can remove a favourite or share a POI too.
 */
public class FavoriteActivity extends BaseActivity {

	private ImageButton btn_back;
	private ListView list_favorite;
	private View layout_empty_favorite_bg;
	private FavoriteListAdapter favoriteAdapter;
	/**
	 * Starts empty; refreshList replaces it and passes the new list to favoriteAdapter in the same
	 * step, so the positions the row callbacks get match it.
	 */
	private List<SPoiInfo> favorites = new ArrayList<SPoiInfo>();
	private ViewFlipper flipper_my_favorite;
	private Button btn_fav;
	private Button btn_share;
	private ListView list_share;
	private View layout_empty_share;
	private SharePoiListAdapter shareAdapter;
	private List<PoiShareItem> shares = new ArrayList<PoiShareItem>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_favorite);
		setupView();
	}

	private void setupView() {
		btn_back = (ImageButton) findViewById(R.id.btn_navibar_left);
		btn_back.setVisibility(View.VISIBLE);
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		flipper_my_favorite = (ViewFlipper) findViewById(R.id.flipper_my_favorite);
		btn_fav = (Button) findViewById(R.id.btn_fav);
		btn_share = (Button) findViewById(R.id.btn_share);
		View.OnClickListener segmentClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the two segment buttons use this listener, so any view other than btn_share
				// means the favourites page.
				showPage(v == btn_share ? 1 : 0);
			}
		};
		btn_fav.setOnClickListener(segmentClickListener);
		btn_share.setOnClickListener(segmentClickListener);
		// Page 0 is shown first, with its button selected.
		showPage(0);

		layout_empty_share = findViewById(R.id.layout_empty_share);
		list_share = (ListView) findViewById(R.id.list_share);
		shareAdapter = new SharePoiListAdapter(this, new SharePoiListAdapter.OnItemButtonClickListener() {
			@Override
			public void onItemNavigationClick(int position) {
				// A share entry wraps its POI in poi_item, which is sent with the same argument 1
				// as a favourite.
				sendToNavi(shares.get(position).poi_item, 1);
			}
		});
		list_share.setAdapter(shareAdapter);
		list_share.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				showDetail(shares.get(position).poi_item);
			}
		});

		layout_empty_favorite_bg = findViewById(R.id.layout_empty_favorite_bg);
		list_favorite = (ListView) findViewById(R.id.list_favorite);
		favoriteAdapter = new FavoriteListAdapter(this, listSendClickListener);
		list_favorite.setAdapter(favoriteAdapter);
		list_favorite.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				showDetail(favorites.get(position));
			}
		});
		list_favorite.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
				// Taken before the dialog opens, so the removal acts on this POI even if the list
				// is read again while the dialog is up.
				final SPoiInfo poi = favorites.get(position);
				AlertUtils.showAlert(FavoriteActivity.this, poi.getName(),
						new String[] { getString(R.string.menu_delete_item) }, getString(R.string.app_cancel),
						new AlertUtils.OnAlertSelectId() {
							@Override
							public void onClick(int whichButton) {
								removeFavorite(poi);
							}
						});
				return true;
			}
		});
	}

	/** Shows the favourites (0) or the shares (1), the button of the page on show selected. */
	private void showPage(int page) {
		flipper_my_favorite.setDisplayedChild(page);
		btn_fav.setSelected(page == 0);
		btn_share.setSelected(page == 1);
	}

	private void showDetail(SPoiInfo poi) {
		// PoiDetailActivity gets the POI through CommonData, not through the intent, so it has to
		// be set before the start.
		CommonData.getInstance().setPoiinfo(poi);
		startActivity(new Intent(this, PoiDetailActivity.class));
	}

	private void removeFavorite(SPoiInfo poi) {
		UserData.getInstance().removeOneFavorite(UserData.favoriteKey(poi));
		// Reading both lists again keeps row positions in step with the stored favourites after
		// the removal.
		refreshList();
	}

	private void refreshList() {
		// The field is replaced before the adapter gets it, so the tap and send callbacks index
		// the same list the adapter shows.
		favorites = CommonData.ObjectListFrom(UserData.getInstance().getMyFavorite());
		favoriteAdapter.refresh(favorites);
		// For example, after the last favourite is removed the size is 0, so the list is hidden
		// and layout_empty_favorite_bg is shown.
		showList(list_favorite, layout_empty_favorite_bg, favorites.size() > 0);
		shares = CommonData.PoiShareListFrom(UserData.getInstance().getPoiShare());
		shareAdapter.refresh(shares);
		showList(list_share, layout_empty_share, shares.size() > 0);
	}

	/** The list when it has rows, else its empty notice. */
	private static void showList(View list, View empty, boolean any) {
		list.setVisibility(any ? View.VISIBLE : View.GONE);
		empty.setVisibility(any ? View.GONE : View.VISIBLE);
	}

	private FavoriteListAdapter.OnItemButtonClickListener listSendClickListener = new FavoriteListAdapter.OnItemButtonClickListener() {
		@Override
		public void onItemNavigationClick(int position) {
			// The position comes from the row's send button and indexes favorites, as the tap
			// listener does.
			sendToNavi(favorites.get(position), 1);
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on the first start too, so this is also where both lists are first filled.
		refreshList();
	}
}
