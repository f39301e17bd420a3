/*
 * Tests adding a car for the violation query. The pick helper drives the city picker popup by
 * matching cell texts, and save fills the three fields and presses save. The tests check which
 * fields each picked city shows, which toast each missing field gives, and that a successful save
 * opens a record list with the server's two records. A saved car with an unknown city code is
 * expected to produce a network-error toast on the record screen.
 */
package com.solritro.citroen.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.solritro.citroen.Harness;
import com.solritro.citroen.R;
import com.solritro.citroen.model.WZInfo;
import com.solritro.citroen.utils.CommonData;
import com.solritro.citroen.utils.UserData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WZAddCarActivityTest {

	/** Opens the city picker; picks the province and city by their cells' texts and confirms, or just closes it when province is null. */
	private static void pick(WZAddCarActivity act, String province, String city) {
		act.findViewById(R.id.btn_select_city).performClick();
		// menuWindow is read straight from the activity, so the popup has to exist once the city
		// button is clicked.
		View popup = act.menuWindow.getContentView();
		GridView provinces = (GridView) popup.findViewById(R.id.gv_province);
		// Waits up to 100 × 50 ms for the province grid to fill.
		for (int i = 0; i < 100 && provinces.getAdapter().getCount() == 0; i++)
			Harness.settle(50);
		if (province != null) {
			click(provinces, province, R.id.tv_province);
			click((GridView) popup.findViewById(R.id.gv_city), city, R.id.tv_city);
			popup.findViewById(R.id.btn_ok).performClick();
		} else {
			act.menuWindow.dismiss();
		}
		Harness.settle(200);
	}

	private static void click(GridView grid, String text, int textId) {
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			// Each cell is built through the adapter rather than taken from the grid's children,
			// so the search also reaches cells that are not laid out.
			View cell = grid.getAdapter().getView(i, null, grid);
			if (text.equals(((android.widget.TextView) cell.findViewById(textId)).getText().toString())) {
				// The built cell is passed with position i and id i, which fires the grid's item
				// listener as a tap would.
				grid.performItemClick(cell, i, i);
				return;
			}
		}
		// Fails with the text that was not found instead of leaving the picker open.
		throw new AssertionError(text + " not in the grid");
	}

	private static void save(Activity act, String plate, String engine, String vin) {
		((EditText) act.findViewById(R.id.et_input_plate_number)).setText(plate);
		((EditText) act.findViewById(R.id.et_engine_number)).setText(engine);
		((EditText) act.findViewById(R.id.et_vin_number)).setText(vin);
		act.findViewById(R.id.btn_save_query).performClick();
		// The short idle runs the toast or activity start queued by the save click.
		Harness.idle(10);
	}

	/** Pick 京A from the server's grids, fill the engine number it asks for, and list the car's records. */
	@Test
	public void addCarWithCityPickerListsItsRecords() {
		Harness.server();
		WZAddCarActivity act = Robolectric.buildActivity(WZAddCarActivity.class).setup().get();
		pick(act, "京", "A");
		assertEquals("京A", ((Button) act.findViewById(R.id.btn_select_city)).getText().toString());
		// For 京A the frame-number row is hidden and the engine hint asks for the last 6 digits, so
		// "654321" alone passes.
		assertEquals(View.GONE, act.findViewById(R.id.rl_vin).getVisibility());
		assertEquals("请输入发动机号后6位", ((EditText) act.findViewById(R.id.et_engine_number)).getHint().toString());
		save(act, "12345", "654321", "");
		Activity records = Harness.next(act);
		ListView list = (ListView) records.findViewById(R.id.lv_WZRecord);
		for (int i = 0; i < 100 && list.getAdapter().getCount() == 0; i++)
			Harness.settle(50);
		// The record list is expected to hold two rows, the first with reason "不按导向车道行驶".
		assertEquals(2, list.getAdapter().getCount());
		View first = list.getAdapter().getView(0, null, list);
		assertTrue(Harness.texts(records).contains("违章记录"));
		assertEquals("不按导向车道行驶", ((android.widget.TextView) first.findViewById(R.id.tv_WZReason)).getText().toString());
	}

	/** A saved car of a city the service doesn't cover: its refused query is reported, not waited on. */
	@Test
	public void refusedQueryIsReported() {
		Harness.server();
		WZInfo car = new WZInfo();
		car.cityCode = "999";
		car.plate = "粤A12345";
		car.engineNum = "654321";
		UserData.getInstance().setWzInfo(car);
		Robolectric.buildActivity(WZRecordActivity.class).setup();
		// Polls until any toast appears, so the test ends once the refusal is shown instead of
		// waiting a fixed time.
		for (int i = 0; i < 100 && ShadowToast.getTextOfLatestToast() == null; i++)
			Harness.settle(50);
		assertEquals("网络异常，请稍后重试", ShadowToast.getTextOfLatestToast());
	}

	/** Closing the picker without a choice, then the fields each city's engine and frame flags ask for. */
	@Test
	public void fieldsFollowTheCityEngineAndFrameFlags() {
		Harness.server();
		// Clearing the stored city means the first save runs with no city chosen.
		CommonData.getInstance().setWzCityInfo(null);
		WZAddCarActivity act = Robolectric.buildActivity(WZAddCarActivity.class).setup().get();
		pick(act, null, null);
		save(act, "12345", "", "");
		assertEquals("请选择城市！", ShadowToast.getTextOfLatestToast());

		pick(act, "沪", "A");
		// 沪A hides the engine row and asks for the last 6 frame digits, so a save with an empty
		// frame number is refused for that.
		assertEquals(View.GONE, act.findViewById(R.id.rl_engineNumber).getVisibility());
		assertEquals("请输入车架号后6位", ((EditText) act.findViewById(R.id.et_vin_number)).getHint().toString());
		save(act, "66666", "", "");
		assertEquals("车架号未填写！", ShadowToast.getTextOfLatestToast());

		pick(act, "鄂", "A");
		// 鄂A shows both rows and asks for the full engine number; each of the three saves after it
		// leaves out exactly one field and gets that field's toast.
		assertEquals(View.VISIBLE, act.findViewById(R.id.rl_engineNumber).getVisibility());
		assertEquals("请输入完整的发动机号", ((EditText) act.findViewById(R.id.et_engine_number)).getHint().toString());
		save(act, "88888", "", "123456");
		assertEquals("发动机号未填写！", ShadowToast.getTextOfLatestToast());
		save(act, "88888", "E1234567", "");
		assertEquals("车架号未填写！", ShadowToast.getTextOfLatestToast());
		save(act, "", "E1234567", "123456");
		assertEquals("车牌号未填写！", ShadowToast.getTextOfLatestToast());
	}
}
