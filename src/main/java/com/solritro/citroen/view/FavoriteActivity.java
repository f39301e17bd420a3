package com.solritro.citroen.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import com.solritro.citroen.R;
import com.solritro.citroen.model.SPoiInfo;
import com.solritro.citroen.utils.AlertUtils;
import com.solritro.citroen.utils.CommonData;
import com.solritro.citroen.utils.UserData;
import com.solritro.citroen.widget.FavoriteListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The saved favourites: a tap opens the POI detail, the row's send button sends the POI to the
 * head unit, and a long press offers to remove it. The list is read again on every resume, since
 * the detail screen can remove a favourite too.
 */
public class FavoriteActivity extends BaseActivity {

	private ImageButton btn_back;
	private ListView list_favorite;
	private View layout_empty_favorite_bg;
	private FavoriteListAdapter favoriteAdapter;
	private List<SPoiInfo> favorites = new ArrayList<SPoiInfo>();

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

		layout_empty_favorite_bg = findViewById(R.id.layout_empty_favorite_bg);
		list_favorite = (ListView) findViewById(R.id.list_favorite);
		favoriteAdapter = new FavoriteListAdapter(this, listSendClickListener);
		list_favorite.setAdapter(favoriteAdapter);
		list_favorite.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(FavoriteActivity.this, PoiDetailActivity.class);
				CommonData.getInstance().setPoiinfo(favorites.get(position));
				startActivity(intent);
			}
		});
		list_favorite.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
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

	private void removeFavorite(SPoiInfo poi) {
		UserData.getInstance().removeOneFavorite(UserData.favoriteKey(poi));
		refreshList();
	}

	private void refreshList() {
		favorites = CommonData.ObjectListFrom(UserData.getInstance().getMyFavorite());
		favoriteAdapter.refresh(favorites);
		if (favorites.size() > 0) {
			layout_empty_favorite_bg.setVisibility(View.GONE);
			list_favorite.setVisibility(View.VISIBLE);
		} else {
			layout_empty_favorite_bg.setVisibility(View.VISIBLE);
			list_favorite.setVisibility(View.GONE);
		}
	}

	private FavoriteListAdapter.OnItemButtonClickListener listSendClickListener = new FavoriteListAdapter.OnItemButtonClickListener() {
		@Override
		public void onItemNavigationClick(int position) {
			sendToNavi(favorites.get(position), 1);
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		refreshList();
	}
}
