/*
 * Tests 添加频道 (FavActivity) as reached from the home screen's 更多 tile. The member ticks or unticks
 * rows, and 完成 finishes with a result that AppDriver.returnResult hands back to the home, which
 * redraws its grid. The helpers build row views straight from the list adapter, so rows off the
 * screen can be found, tapped and checked. The grid's labels are then compared with FIXED plus the
 * chosen names.
 */
package com.brineren.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brineren.AppDriver;
import com.brineren.R;
import com.brineren.activity.ConstructionActivity;
import com.brineren.activity.FavActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** 添加频道 (FavActivity): the member chooses which functions the home screen's module grid shows. */
@RunWith(RobolectricTestRunner.class)
public class HomeModulesTest {

	/**
	 * Shared by member creation and login.
	 */
	private static final String PWD = "abc12345";
	/**
	 * The grid a new member sees, in this order; chosen functions are added after these, and these
	 * are never removed.
	 */
	private static final List<String> FIXED = Arrays.asList("掌上商城", "账户充值", "闪电付", "信用卡还款", "话费充值", "转账汇款",
			"帮助", "余额查询");

	/** The names on the module grid, in order. */
	private static List<String> tiles(Activity home) {
		// TextViews with empty text are skipped, so only labelled tiles are counted.
		List<String> names = new ArrayList<>();
		for (TextView t : AppDriver.texts(home.findViewById(R.id.viewPager_column))) {
			if (t.getText().length() > 0) {
				names.add(t.getText().toString());
			}
		}
		return names;
	}

	/** 更多 on the home grid opens 添加频道; returns it once its list is loaded. */
	private static Activity openChannels(Activity home) {
		AppDriver.tapText(home, "更多");
		Activity fav = AppDriver.nextOf(FavActivity.class, 3000);
		// Waits for the list to load before its title and rows are read.
		AppDriver.loaded();
		assertEquals("添加频道", AppDriver.text(fav, R.id.tv_title));
		return fav;
	}

	/** Position of the row showing that name (rows below the screen included). */
	private static int row(ListView list, String name) {
		// Builds each row with a null convertView, so every position is checked whether or not it
		// is drawn. The first matching row wins, and a missing name fails the test.
		for (int p = 0; p < list.getAdapter().getCount(); p++) {
			View v = list.getAdapter().getView(p, null, list);
			if (name.equals(((TextView) v.findViewById(R.id.tv_name)).getText().toString())) {
				return p;
			}
		}
		throw new AssertionError("no row " + name);
	}

	private static void tapRow(Activity fav, String name) {
		ListView list = fav.findViewById(R.id.lv_fav);
		int p = row(list, name);
		View v = list.getAdapter().getView(p, null, list);
		// Clicks with a freshly built view, its position and its id; idle then runs the work the
		// click posted, so the tick state is current.
		list.performItemClick(v, p, list.getItemIdAtPosition(p));
		AppDriver.idle();
	}

	private static boolean ticked(Activity fav, String name) {
		ListView list = fav.findViewById(R.id.lv_fav);
		View v = list.getAdapter().getView(row(list, name), null, list);
		ImageView mark = v.findViewById(R.id.img_isSelect);
		// A row counts as ticked only when its mark was created from add_icon_ok; any other image
		// counts as unticked.
		return shadowOf(mark.getDrawable()).getCreatedFromResId() == R.drawable.add_icon_ok;
	}

	/** 完成: the choice is saved and the home screen gets the result (4097) and redraws its grid. */
	private static void done(Activity home, Activity fav) {
		// tv_title2 is 完成; the screen must finish with result code 4097 before the home receives
		// it.
		AppDriver.click(fav, R.id.tv_title2);
		assertTrue(fav.isFinishing());
		assertEquals(4097, shadowOf(fav).getResultCode());
		AppDriver.returnResult(home, fav);
	}

	@Test
	public void chosenFunctionsJoinTheHomeGrid() {
		Activity home = AppDriver.homeOfNewMember(PWD);
		assertEquals(FIXED, tiles(home));

		Activity fav = openChannels(home);
		// The list offers eleven functions.
		assertEquals(11, ((ListView) fav.findViewById(R.id.lv_fav)).getAdapter().getCount());
		assertTrue(ticked(fav, "掌上商城"));
		// None of these three is chosen for a new member.
		assertTrue(!ticked(fav, "火车票") && !ticked(fav, "机票") && !ticked(fav, "电影票"));
		tapRow(fav, "火车票");
		tapRow(fav, "电影票");
		assertTrue(ticked(fav, "火车票") && ticked(fav, "电影票"));
		done(home, fav);

		List<String> expected = new ArrayList<>(FIXED);
		expected.addAll(Arrays.asList("火车票", "电影票"));
		// The two chosen functions follow the fixed tiles, in the order listed.
		assertEquals(expected, tiles(home));

		// the new tile opens its function
		AppDriver.tapText(home.findViewById(R.id.viewPager_column), "电影票");
		Activity movie = AppDriver.nextOf(ConstructionActivity.class, 3000);
		assertEquals("电影票", AppDriver.text(movie, R.id.tv_title));
	}

	@Test
	public void removedFunctionLeavesTheGridAndFixedOnesStay() {
		Activity home = AppDriver.homeOfNewMember(PWD);
		Activity fav = openChannels(home);
		tapRow(fav, "机票");
		done(home, fav);
		assertTrue(tiles(home).contains("机票"));

		fav = openChannels(home);
		// Reopening the screen shows the choice saved by the previous 完成.
		assertTrue("the saved choice shows", ticked(fav, "机票"));
		tapRow(fav, "机票");
		tapRow(fav, "掌上商城");
		tapRow(fav, "帮助");
		// Tapping a fixed function leaves it ticked; only the chosen 机票 toggles off.
		assertTrue("fixed functions cannot be removed", ticked(fav, "掌上商城") && ticked(fav, "帮助"));
		done(home, fav);
		// With 机票 removed, the grid is back to the fixed tiles alone.
		assertEquals(FIXED, tiles(home));
	}
}
