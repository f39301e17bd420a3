/*
 * onCreate builds one full-screen image page and one indicator dot for each entry of guidePages,
 * then hands the prepared page views to the ViewPager through GuidePageAdapter. Page changes reach
 * showPage through GuidePageChangeListener. showPage is the one place that marks the dot and shows
 * or hides the button, so onCreate calls it once for page 0.
 */
package com.solritro.citroen.view;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.solritro.citroen.R;
import com.solritro.citroen.utils.CommonUtils;

import java.util.ArrayList;

/**
 * First-run intro: a pager of feature pages with one indicator dot each. The button on the last
 * page, or Back, closes the intro with RESULT_OK, and the splash screen goes on routing.
 */
public class GuideActivity extends BaseActivity {

	/**
	 * The page count comes from this array alone; each added image adds a page and a dot.
	 */
	private int[] guidePages = {
			R.drawable.feature_guide_0,
			R.drawable.feature_guide_1,
			R.drawable.feature_guide_2,
			R.drawable.feature_guide_3 };

	private ViewPager viewPager;
	private LinearLayout ll;
	private Button btnExperience;
	private ArrayList<View> pageViews;
	private ImageView[] imageViews;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_guide);

		viewPager = (ViewPager) findViewById(R.id.viewpager);
		ll = (LinearLayout) findViewById(R.id.ll);
		btnExperience = (Button) findViewById(R.id.btn_experience);
		// Hidden at first; showPage(0) at the end of onCreate sets it again and shows it at once
		// only when there is a single page.
		btnExperience.setVisibility(View.GONE);
		btnExperience.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setResult(RESULT_OK);
				finish();
			}
		});

		pageViews = new ArrayList<View>();
		imageViews = new ImageView[guidePages.length];
		for (int i = 0; i < guidePages.length; i++) {
			ImageView page = new ImageView(this);
			page.setScaleType(ImageView.ScaleType.FIT_XY);
			page.setImageResource(guidePages[i]);
			pageViews.add(page);

			ImageView dot = new ImageView(this);
			// 20 by 20 pixels, not scaled by density, while the padding below goes through px2dip.
			dot.setLayoutParams(new ViewGroup.LayoutParams(20, 20));
			dot.setPadding(CommonUtils.px2dip(this, 5), 0, CommonUtils.px2dip(this, 5), 0);
			imageViews[i] = dot;
			ll.addView(dot);
		}

		viewPager.setAdapter(new GuidePageAdapter());
		viewPager.setOnPageChangeListener(new GuidePageChangeListener());
		// The pager reports no selection for the page it starts on, so the first dot and the
		// button are set here.
		showPage(0);
	}

	/**
	 * Marks the dot of the page on show; the button appears on the last page only.
	 */
	private void showPage(int position) {
		for (int i = 0; i < imageViews.length; i++) {
			imageViews[i].setImageResource(i == position ? R.drawable.page__guide_indicator_focused
					: R.drawable.page_indicator);
		}
		// With the four pages, the button is visible only at position 3.
		btnExperience.setVisibility(position == pageViews.size() - 1 ? View.VISIBLE : View.GONE);
	}

	/** Back goes on as the last page's button does. */
	@Override
	public void onBackPressed() {
		setResult(RESULT_OK);
		finish();
	}

	@Override
	public boolean isAllowedShowMenu() {
		// The intro shows no options menu.
		return false;
	}

	private class GuidePageAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return pageViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page object is the view itself, because instantiateItem returns the view it
			// adds.
			return view == object;
		}

		/**
		 * Removes the view from the pager but keeps it in pageViews, so the same view is added
		 * again when the user swipes back.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(pageViews.get(position));
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(pageViews.get(position));
			return pageViews.get(position);
		}
	}

	private class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			showPage(position);
		}
	}
}
