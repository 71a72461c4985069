/*
 * Robolectric tests of the order work on the home screen's three lists and on the order detail
 * screen. They cover paging with load more, pull-to-refresh, accepting and finishing orders from a
 * row or from the detail, the standby rule, failure toasts and customer calls. Each test picks a
 * member code whose backend orders fit the case and waits, through home(), until every list has
 * either an adapter or its empty hint. Rows are read through the list adapter, where position 0 is
 * the pull-down header and the last position is the load-more footer. Order codes are read with
 * the "订单编号:" prefix stripped.
 */
package com.app.ekx.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.ContextThemeWrapper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.app.ekx.service.order.OrderDetail;
import com.app.ekx.service.util.CommService;
import com.app.ekx.service.view.DialogView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The order jobs, through the home screen's lists and the detail, against the backend stand-in (stubs/start). */
@RunWith(RobolectricTestRunner.class)
public class OrderJobsTest {

	private static HomeActivity home(String memberCode, String workState) {
		RuntimeEnvironment.getApplication().getSharedPreferences("user_info", 0).edit()
				.putString("MEMBER_CODE", memberCode).putString("WORK_STATE", workState).commit();
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		Wait.until(() -> loaded(home, R.id.not_order, R.id.not_refresh_text)
				&& loaded(home, R.id.already_order, R.id.already_refresh_text)
				&& loaded(home, R.id.finish_order, R.id.finish_refresh_text));
		return home;
	}

	private static boolean loaded(Activity activity, int list, int hint) {
		return ((ListView) activity.findViewById(list)).getAdapter() != null
				|| activity.findViewById(hint).getVisibility() == View.VISIBLE;
	}

	/** a row of the list as the list shows it; position 0 is the pull-down header */
	private static View row(Activity activity, int list, int position) {
		ListView listView = (ListView) activity.findViewById(list);
		// getView builds a fresh row from the adapter, whether or not that row is on screen.
		return listView.getAdapter().getView(position, null, listView);
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private static List<String> codes(Activity activity, int list) {
		ListAdapter adapter = ((ListView) activity.findViewById(list)).getAdapter();
		List<String> codes = new ArrayList<String>();
		// Skips the header at 0 and the footer at the last position; a list without an adapter
		// gives an empty list.
		for (int position = 1; adapter != null && position < adapter.getCount() - 1; position++) {
			codes.add(text(row(activity, list, position), R.id.order_code).replace("订单编号:", ""));
		}
		return codes;
	}

	/** the order codes of the rows that the list shows on screen */
	private static List<String> shownCodes(Activity activity, int list) {
		ListView listView = (ListView) activity.findViewById(list);
		List<String> codes = new ArrayList<String>();
		// Only children laid out on screen are visited. The header and footer have no order_code
		// view and are skipped.
		for (int child = 0; child < listView.getChildCount(); child++) {
			TextView code = (TextView) listView.getChildAt(child).findViewById(R.id.order_code);
			if (code != null) {
				codes.add(code.getText().toString().replace("订单编号:", ""));
			}
		}
		return codes;
	}

	private static void awaitCodes(Activity activity, int list, String... codes) {
		Wait.until(() -> codes(activity, list).equals(Arrays.asList(codes)));
	}

	/** answers the DialogView that asks the question with its positive button */
	private static void confirm(String question) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The question text lives in the dialog's window, hence the lookup through the decor view.
		assertEquals(question, text(dialog.getWindow().getDecorView(), R.id.dialog_content));
		dialog.findViewById(R.id.positiveButton).performClick();
	}

	private static OrderDetail openDetail(HomeActivity home, int list, int position) {
		ListView listView = (ListView) home.findViewById(list);
		// The row position doubles as the id. The detail is then built from the intent the click
		// started, and the test waits until its total text appears.
		listView.performItemClick(row(home, list, position), position, position);
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(OrderDetail.class.getName(), intent.getComponent().getClassName());
		OrderDetail detail = Robolectric.buildActivity(OrderDetail.class, intent).setup().get();
		Wait.until(() -> text(detail.getWindow().getDecorView(), R.id.order_total).length() > 0);
		return detail;
	}

	private static void touch(View view, int action, float y) {
		long now = SystemClock.uptimeMillis();
		// XListView reads getRawY, which for a new event from obtain equals y; x is fixed at 5.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 5, y, 0));
	}

	@Test
	public void listsShowPagesLoadMoreAndPullToRefresh() {
		HomeActivity home = home("1001", "待命中");
		// The first page holds seven orders.
		assertEquals(Arrays.asList("DD101", "DD102", "DD103", "DD104", "DD105", "DD106", "DD107"),
				codes(home, R.id.not_order));
		View first = row(home, R.id.not_order, 1);
		assertEquals("信息费6.00元", text(first, R.id.info_costs));
		assertEquals("客户DD101", text(first, R.id.order_client_name));
		assertEquals("13900010001", text(first, R.id.order_client_phone));
		assertEquals("解放路1号", text(first, R.id.order_client_addr));
		assertEquals("接单", text(first, R.id.do_it));

		ListView list = (ListView) home.findViewById(R.id.not_order);
		// The last adapter position is the footer row; tapping its content loads the next page of
		// three more orders.
		row(home, R.id.not_order, list.getAdapter().getCount() - 1).findViewById(R.id.xlistview_footer_content)
				.performClick();
		awaitCodes(home, R.id.not_order, "DD101", "DD102", "DD103", "DD104", "DD105", "DD106", "DD107", "DD108",
				"DD109", "DD110");

		ListAdapter before = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		// The press lands at 20, then seven moves of 40 px follow. Halved, they open the header by
		// 140 px, past the 60 dp threshold at mdpi density, so the release starts a refresh.
		touch(list, MotionEvent.ACTION_DOWN, 20);
		for (int y = 60; y <= 300; y += 40) {
			touch(list, MotionEvent.ACTION_MOVE, y);
		}
		touch(list, MotionEvent.ACTION_UP, 300);
		// A refresh replaces the wrapped adapter, so a change of identity from the old one shows
		// that it ran; the reloaded list still holds ten orders.
		Wait.until(() -> ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter() != before);
		assertEquals(10, codes(home, R.id.not_order).size());

		home.findViewById(R.id.already_receive).performClick();
		// Idling runs the committed show and hide transaction.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(home.findViewById(R.id.already_order).isShown());
		assertFalse(home.findViewById(R.id.not_order).isShown());
		assertEquals(Arrays.asList("DD111", "DD112"), codes(home, R.id.already_order));
		assertEquals("完成", text(row(home, R.id.already_order, 1), R.id.do_it));
		home.findViewById(R.id.finish_receive).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(home.findViewById(R.id.finish_order).isShown());
		assertEquals(Arrays.asList("DD113", "DD114"), codes(home, R.id.finish_order));
		// Finished rows hide the action button.
		assertEquals(View.GONE, row(home, R.id.finish_order, 1).findViewById(R.id.do_it).getVisibility());

		// With three fragments in one container, findFragmentById returns the last one added, the
		// finished list. Detaching and attaching it rebuilds its view, which must load the same
		// orders.
		Fragment finished = home.getSupportFragmentManager().findFragmentById(R.id.content_frame);
		home.getSupportFragmentManager().beginTransaction().detach(finished).attach(finished).commit();
		shadowOf(Looper.getMainLooper()).idle();
		awaitCodes(home, R.id.finish_order, "DD113", "DD114");
	}

	@Test
	public void acceptFromRowAndFromDetailMovesTheOrdersToAccepted() {
		HomeActivity home = home("1002", "待命中");
		// Member 1002 starts with no accepted orders, so that list shows its hint.
		assertEquals(View.VISIBLE, home.findViewById(R.id.already_refresh_text).getVisibility());

		row(home, R.id.not_order, 1).findViewById(R.id.do_it).performClick();
		confirm("是否接单?");
		Wait.until(() -> "接单成功！".equals(ShadowToast.getTextOfLatestToast()));
		// After a successful accept, a second dialog offers to call the customer; its positive
		// button starts ACTION_CALL with the row's phone.
		Dialog call = ShadowDialog.getLatestDialog();
		assertEquals("联系客户：", text(call.getWindow().getDecorView(), R.id.title));
		call.findViewById(R.id.positiveButton).performClick();
		Intent dial = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, dial.getAction());
		assertEquals("tel:13900020001", dial.getDataString());
		// The accepted order leaves the waiting list and appears in the accepted one, whose hint
		// then hides.
		awaitCodes(home, R.id.not_order, "DD202", "DD203");
		awaitCodes(home, R.id.already_order, "DD201");
		assertEquals(View.GONE, home.findViewById(R.id.already_refresh_text).getVisibility());

		OrderDetail detail = openDetail(home, R.id.not_order, 1);
		assertEquals("接单", text(detail.getWindow().getDecorView(), R.id.do_order));
		// Reset so the earlier "接单成功！" toast cannot end the next wait at once.
		ShadowToast.reset();
		detail.findViewById(R.id.do_order).performClick();
		confirm("是否接单?");
		Wait.until(() -> "接单成功！".equals(ShadowToast.getTextOfLatestToast()));
		// After accepting from the detail, its button hides.
		assertEquals(View.GONE, detail.findViewById(R.id.do_order).getVisibility());
		awaitCodes(home, R.id.not_order, "DD203");
		awaitCodes(home, R.id.already_order, "DD201", "DD202");
	}

	@Test
	public void acceptingTheLastWaitingOrderLeavesNoRowAndShowsTheHint() {
		HomeActivity home = home("1008", "待命中");
		// Member 1008 has a single waiting order. Child 1 is its row because child 0 is the
		// header.
		assertEquals(Arrays.asList("DD801"), shownCodes(home, R.id.not_order));
		((ListView) home.findViewById(R.id.not_order)).getChildAt(1).findViewById(R.id.do_it).performClick();
		confirm("是否接单?");
		awaitCodes(home, R.id.already_order, "DD801");
		Wait.until(() -> "没有加载到数据！".equals(ShadowToast.getTextOfLatestToast()));
		// Once the only order is accepted, no row stays on screen and the hint shows.
		assertEquals(Arrays.asList(), shownCodes(home, R.id.not_order));
		assertEquals(View.VISIBLE, home.findViewById(R.id.not_refresh_text).getVisibility());
	}

	@Test
	public void acceptNeedsTheStandbyWorkState() {
		HomeActivity home = home("1004", "工作中");
		row(home, R.id.not_order, 1).findViewById(R.id.do_it).performClick();
		assertEquals("只有待命中才能接单哦 ，亲！", ShadowToast.getTextOfLatestToast());
		// No dialog appears at all, because the work-state check runs before the confirmation.
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void finishFromRowAndFromDetailMovesTheOrdersToFinished() {
		// Member 1003 starts with three accepted orders.
		HomeActivity home = home("1003", "待命中");
		assertEquals(Arrays.asList("DD301", "DD302", "DD303"), codes(home, R.id.already_order));

		row(home, R.id.already_order, 1).findViewById(R.id.do_it).performClick();
		confirm("确认此接单已完成?");
		Wait.until(() -> "订单完成！".equals(ShadowToast.getTextOfLatestToast()));
		awaitCodes(home, R.id.already_order, "DD302", "DD303");
		awaitCodes(home, R.id.finish_order, "DD301");

		OrderDetail detail = openDetail(home, R.id.already_order, 1);
		assertEquals("完成", text(detail.getWindow().getDecorView(), R.id.do_order));
		ShadowToast.reset();
		detail.findViewById(R.id.do_order).performClick();
		confirm("确认此接单已完成?");
		Wait.until(() -> "订单完成！".equals(ShadowToast.getTextOfLatestToast()));
		awaitCodes(home, R.id.already_order, "DD303");
		awaitCodes(home, R.id.finish_order, "DD301", "DD302");
	}

	/** taps the button, confirms, and waits for the toast; the request dialog is closed by then */
	private static void failsWith(View button, String question, String toast) {
		ShadowToast.reset();
		button.performClick();
		confirm(question);
		// Taken right after confirming, the latest dialog is the request dialog, which must be
		// closed once the failure toast shows.
		Dialog request = ShadowDialog.getLatestDialog();
		Wait.until(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(request.isShowing());
	}

	@Test
	public void failedAcceptAndFinishCloseTheirDialogAndSaySo() throws Exception {
		HomeActivity home = home("1010", "待命中");
		// Both details open while the backend is reachable, so their loads finish before the URL
		// changes.
		OrderDetail waiting = openDetail(home, R.id.not_order, 1);
		OrderDetail accepted = openDetail(home, R.id.already_order, 1);
		try {
			BackendUrl.set(BackendUrl.UNREACHABLE);
			// The connection failure gives "未知的异常" on all four paths; the 404 case is tried only
			// from the detail screen.
			failsWith(row(home, R.id.not_order, 1).findViewById(R.id.do_it), "是否接单?", "未知的异常");
			failsWith(row(home, R.id.already_order, 1).findViewById(R.id.do_it), "确认此接单已完成?", "未知的异常");
			failsWith(waiting.findViewById(R.id.do_order), "是否接单?", "未知的异常");
			failsWith(accepted.findViewById(R.id.do_order), "确认此接单已完成?", "未知的异常");
			BackendUrl.set(BackendUrl.NOT_FOUND);
			failsWith(waiting.findViewById(R.id.do_order), "是否接单?", "服务器找不到请求");
			failsWith(accepted.findViewById(R.id.do_order), "确认此接单已完成?", "服务器找不到请求");
		} finally {
			BackendUrl.restore();
		}
		// Finishing DD1002 directly makes the detail's later finish fail with "完成订单失败！", while its
		// button stays visible.
		CommService.overOrder(home, "DD1002", "1010"); // finished meanwhile, as from another screen
		failsWith(accepted.findViewById(R.id.do_order), "确认此接单已完成?", "完成订单失败！");
		assertEquals(View.VISIBLE, accepted.findViewById(R.id.do_order).getVisibility());
	}

	@Test
	public void detailShowsTheOrderAndCallsTheCustomer() {
		HomeActivity home = home("1001", "待命中");
		OrderDetail detail = openDetail(home, R.id.not_order, 1);
		View window = detail.getWindow().getDecorView();
		// Order code, time and total share one text view, separated by newlines.
		assertEquals("订单编号:DD101\n下单时间：2026-12-01 09:00:00\n订单总费用：90.00元", text(window, R.id.order_total));
		assertEquals("洗衣机维修", text(window, R.id.order_details_name));
		assertEquals("洗衣机不转、不排水，上门检修", text(window, R.id.order_details_des));
		assertEquals("用户信息：\n姓名：客户DD101", text(window, R.id.order_user_1));
		assertEquals("13900010001", text(window, R.id.order_user_phone));
		assertEquals("地址：山东省济南市历下区解放路1号", text(window, R.id.order_user_2));

		detail.findViewById(R.id.call_user_phone).performClick();
		Intent dial = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, dial.getAction());
		assertEquals("tel:13900010001", dial.getDataString());

		// A finished order's detail hides the action button.
		assertEquals(View.GONE, openDetail(home, R.id.finish_order, 1).findViewById(R.id.do_order).getVisibility());
	}

	@Test
	public void dialogViewBelongsToTheScreenThatMadeIt() {
		// Each DialogView must build a new dialog on its own activity; back closes it.
		Activity first = Robolectric.buildActivity(OrderDetail.class, detailIntent()).setup().get();
		new DialogView(first).show();
		Dialog closed = ShadowDialog.getLatestDialog();
		closed.onBackPressed();
		assertFalse(closed.isShowing());

		Activity second = Robolectric.buildActivity(OrderDetail.class, detailIntent()).setup().get();
		DialogView dialogView = new DialogView(second);
		dialogView.setTitle("温馨提示");
		dialogView.show();
		Dialog shown = ShadowDialog.getLatestDialog();
		assertNotSame(closed, shown);
		assertTrue(shown.isShowing());
		// The dialog's context wraps the activity in a theme wrapper, so its base context is the
		// activity.
		assertSame(second, ((ContextThemeWrapper) shown.getContext()).getBaseContext());
		for (Activity detail : Arrays.asList(first, second)) { // their loads end here, not in the next test
			Wait.until(() -> text(detail.getWindow().getDecorView(), R.id.order_total).length() > 0);
		}
	}

	private static Intent detailIntent() {
		HashMap<String, String> order = new HashMap<String, String>();
		order.put("ORDER_CODE", "DD101");
		// Builds a FINISH tag with an order map holding only ORDER_CODE; a HashMap is
		// Serializable, so it fits putExtra.
		return new Intent(RuntimeEnvironment.getApplication(), OrderDetail.class).putExtra("tag", "FINISH")
				.putExtra("data", order);
	}
}
