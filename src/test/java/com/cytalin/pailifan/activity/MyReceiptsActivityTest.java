/*
 * Drives MyReceiptsActivity under Robolectric against the backend reached through Robo. Each test
 * logs a member in, uploads receipts with Robo.upload, opens the screen with open(), then acts on
 * rows found by their task name. open() stores the activity and its share_list ListView in fields
 * that row() and taskRows() read, so it must run before either of them. The tests cover paging and
 * pull-to-refresh, claiming rebates with and without the day coupon, a task whose message is null,
 * a failed load-more, and a receipt-image reply that arrives while UploadPicActivity is stopped.
 */
package com.cytalin.pailifan.activity;

import static com.cytalin.pailifan.activity.BrandTakeCameraActivityTest.alert;
import static com.cytalin.pailifan.activity.BrandTakeCameraActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.cytalin.pailifan.R;
import com.cytalin.pailifan.Robo;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class MyReceiptsActivityTest {

	/** Page 1 of the member's receipts on the backend, grouped by day. */
	static JSONArray tasks() throws Exception {
		// Returns only the "list" array of page 1. Later tests take list[0].task[0].id_task from
		// it, so they rely on the first day group's first task being the receipt under test.
		return Robo.post("myTask", new JSONObject().put("id_member", Robo.member()).put("page", 1)).getJSONArray("list");
	}

	private MyReceiptsActivity my;
	private ListView list;

	private MyReceiptsActivity open() throws Exception {
		// setup() takes the activity through create, start and resume. It is launched with an
		// explicit Intent built on the application context.
		my = Robolectric.buildActivity(MyReceiptsActivity.class, new Intent(RuntimeEnvironment.getApplication(), MyReceiptsActivity.class)).setup().get();
		list = (ListView) my.findViewById(R.id.share_list);
		// The adapter is set only once the first page reply is handled. Waiting for it keeps row()
		// and taskRows() from reading a null adapter.
		Robo.waitFor(5000, () -> list.getAdapter() != null);
		return my;
	}

	private View row(String name) throws Exception {
		// Delegates to the shared helper, which matches rows by the text in their task_name view.
		return BrandTakeCameraActivityTest.row(list, R.id.task_name, name);
	}

	private int taskRows() {
		int n = 0;
		// Counts only adapter items that are TaskInfoVO, so any other entries in the adapter are
		// left out of the receipt count.
		for (int i = 0; i < list.getAdapter().getCount(); i++) n += list.getAdapter().getItem(i) instanceof com.cytalin.pailifan.bean.TaskInfoVO ? 1 : 0;
		return n;
	}

	@Test
	public void pagesRefreshesAndShowsTheOriginalReceipt() throws Exception {
		Robo.login("13800006010", "pw6010");
		// Ten uploads exactly fill the first page, so the load-more footer stays hidden until an
		// eleventh receipt exists.
		Robo.upload(Robo.member(), "1", "2", "3", "4", "6", "7", "8", "9", "10", "11");
		open();
		Robo.waitFor(5000, () -> taskRows() == 10);
		View more = my.findViewById(R.id.xlistview_footer_content);
		assertEquals(View.GONE, more.getVisibility()); // one page
		// The eleventh receipt is added on the backend only, so the screen cannot show it until
		// the list is refreshed.
		Robo.upload(Robo.member(), "12");
		for (int y = 10; y <= 1010; y += 50) // pull to refresh (the list shows the claimable first: scroll up, then pull)
			list.dispatchTouchEvent(MotionEvent.obtain(0, y, y == 10 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, 50, y, 0));
		// The moves run from y=10 to y=1010 in 50-pixel steps, 21 events in all. This ACTION_UP at
		// 1010 releases the pull.
		list.dispatchTouchEvent(MotionEvent.obtain(0, 1010, MotionEvent.ACTION_UP, 50, 1010, 0));
		row("蒙牛酸酸乳250ml×24");
		// After the refresh the first page still holds 10 receipts. The footer now shows, because
		// a second page exists.
		assertEquals(10, taskRows());
		assertEquals(View.VISIBLE, more.getVisibility());
		more.performClick(); // load more
		// Loading page 2 appends the eleventh receipt. With no third page, the footer hides again.
		Robo.waitFor(5000, () -> taskRows() == 11);
		assertEquals(View.GONE, more.getVisibility());
		View r = row("蒙牛酸酸乳250ml×24");
		// Tapping an approved receipt opens a dialog whose negative button leads to its images in
		// UploadPicActivity.
		list.performItemClick(r, list.getPositionForView(r), 0);
		Dialog d = alert();
		assertEquals("审核成功", text(d.getWindow().getDecorView(), R.id.title));
		assertEquals("小票已审核通过\n请点击返利按钮领取现金", text(d.getWindow().getDecorView(), R.id.message));
		d.findViewById(R.id.negativeButton).performClick(); // 查看原票
		Intent in = shadowOf(my).getNextStartedActivity();
		assertEquals(UploadPicActivity.class.getName(), in.getComponent().getClassName());
		// The id_task extra must equal the first task of the first day group that myTask returns.
		assertEquals(tasks().getJSONObject(0).getJSONArray("task").getJSONObject(0).getString("id_task"), in.getStringExtra("id_task"));
		UploadPicActivity pics = Robolectric.buildActivity(UploadPicActivity.class, in).setup().get();
		ListView pl = (ListView) pics.findViewById(R.id.upload_list);
		Robo.waitFor(5000, () -> pl.getAdapter() != null && pl.getAdapter().getCount() == 1);
		// The single picture's savepath must point under the test server's "up/" path.
		assertTrue(((com.cytalin.pailifan.bean.PicVO) pl.getAdapter().getItem(0)).getSavepath().startsWith(Robo.server().baseUrl() + "up/"));
	}

	@Test
	public void claimingCreditsTheWalletWithOrWithoutTheDayCoupon() throws Exception {
		Robo.login("13800006011", "pw6011");
		Robo.upload(Robo.member(), "1");
		Robo.upload(Robo.member(), "2");
		Robo.upload(Robo.member(), "3");
		// checkMsg's active_count counts the three unclaimed receipts. It must fall to 0 once all
		// three are claimed, as checked at the end.
		assertEquals("3", Robo.post("checkMsg", new JSONObject().put("id_member", Robo.member())).getString("active_count"));
		open();
		View milk = row("伊利纯牛奶250ml×12盒");
		assertEquals("您将成功返利", text(milk, R.id.tv_rebate));
		milk.findViewById(R.id.fanli).performClick();
		Dialog d = alert();
		View v = d.getWindow().getDecorView();
		assertEquals(View.VISIBLE, v.findViewById(R.id.hide_relayout).getVisibility()); // the day coupon offered, checked
		assertEquals("使用优惠券: ¥4.00", text(v, R.id.nocheckget));
		((CheckBox) v.findViewById(R.id.checkbox)).setChecked(false);
		v.findViewById(R.id.negativeButton).performClick(); // 确定
		// With the box unchecked, only the receipt's own rebate of 3.00 is credited.
		Robo.waitFor(5000, () -> "返利成功，¥3.00已存入钱包".equals(ShadowToast.getTextOfLatestToast()));
		Robo.waitFor(5000, () -> "您已成功返利".equals(text(row("伊利纯牛奶250ml×12盒"), R.id.tv_rebate)));
		// Once claimed, the row's fanli button is gone.
		assertEquals(View.GONE, row("伊利纯牛奶250ml×12盒").findViewById(R.id.fanli).getVisibility());

		row("金龙鱼调和油5L").findViewById(R.id.fanli).performClick(); // the coupon is still there: take it
		v = alert().getWindow().getDecorView();
		assertTrue(((CheckBox) v.findViewById(R.id.checkbox)).isChecked());
		v.findViewById(R.id.negativeButton).performClick();
		// Keeping the box checked applies the 4.00 coupon shown earlier, and the toast reports
		// 9.00 credited.
		Robo.waitFor(5000, () -> "返利成功，¥9.00已存入钱包".equals(ShadowToast.getTextOfLatestToast()));

		row("海飞丝去屑洗发水400ml").findViewById(R.id.fanli).performClick(); // used today: no choice
		v = alert().getWindow().getDecorView();
		assertEquals(View.GONE, v.findViewById(R.id.hide_relayout).getVisibility());
		// The coupon section is hidden, and the message shows only this receipt's 5.00.
		assertEquals("本次返利¥5.00", text(v, R.id.message));
		v.findViewById(R.id.negativeButton).performClick();
		Robo.waitFor(5000, () -> "返利成功，¥5.00已存入钱包".equals(ShadowToast.getTextOfLatestToast()));

		JSONObject q = new JSONObject().put("id_member", Robo.member());
		// The wallet must hold the sum of the three toasts: 3.00 + 9.00 + 5.00 = 17.00.
		assertEquals("17.00", Robo.post("myWallet", q).getString("amount"));
		assertEquals("0", Robo.post("checkMsg", q).getString("active_count"));
	}

	@Test
	public void anEntryWithoutAMessageOpensAfterOneWithTheSeparator() throws Exception {
		Robo.login("13800006012", "pw6012");
		Robo.upload(Robo.member(), "1", "2");
		open();
		View r = row("伊利纯牛奶250ml×12盒");
		// A row that still has its message is opened first, so the second tap follows one that
		// went through the message path.
		list.performItemClick(r, list.getPositionForView(r), 0);
		alert().dismiss();
		r = row("海飞丝去屑洗发水400ml");
		((com.cytalin.pailifan.bean.TaskInfoVO) list.getItemAtPosition(list.getPositionForView(r))).setMessage(null); // a task without "message"
		// The message was cleared on the adapter's own TaskInfoVO, so the tap handler runs with a
		// null message and must still show the dialog with its title.
		list.performItemClick(r, list.getPositionForView(r), 0);
		assertEquals("审核成功", text(alert().getWindow().getDecorView(), R.id.title));
	}

	@Test
	public void aFailedLoadMoreLoadsTheSamePageNextTime() throws Exception {
		Robo.login("13800006013", "pw6013");
		Robo.upload(Robo.member(), "1", "2", "3", "4", "6", "7", "8", "9", "10", "11", "12");
		open();
		Robo.waitFor(5000, () -> taskRows() == 10);
		View more = my.findViewById(R.id.xlistview_footer_content);
		// Requests fail from here until Robo.server() is called again two lines below.
		Robo.offline();
		more.performClick();
		Robo.waitFor(5000, () -> "网络出现异常".equals(ShadowToast.getTextOfLatestToast()));
		Robo.server();
		// Reaching 11 rows on the retry shows that the second page is asked for again after the
		// failed attempt.
		more.performClick();
		Robo.waitFor(5000, () -> taskRows() == 11);
	}

	@Test
	public void theOriginalReceiptLoadsWhenTheScreenReturns() throws Exception {
		Robo.login("13800006014", "pw6014");
		Robo.upload(Robo.member(), "1");
		// UploadPicActivity is opened directly with activ_type and the first task's id, without
		// going through the receipts screen.
		Intent in = new Intent(RuntimeEnvironment.getApplication(), UploadPicActivity.class).putExtra("activ_type", "1")
				.putExtra("id_task", tasks().getJSONObject(0).getJSONArray("task").getJSONObject(0).getString("id_task"));
		// The latch returned by holdOnce lets the test choose when the getTaskImg reply is
		// released, within 10000 ms.
		CountDownLatch reply = Robo.server().holdOnce("getTaskImg", 10000);
		// The activity is paused and stopped before the latch lets the reply through.
		ActivityController<UploadPicActivity> c = Robolectric.buildActivity(UploadPicActivity.class, in).setup().pause().stop();
		reply.countDown(); // the reply comes while the screen is away
		c.restart().start().resume();
		ListView pl = (ListView) c.get().findViewById(R.id.upload_list);
		Robo.waitFor(5000, () -> pl.getAdapter() != null && pl.getAdapter().getCount() == 1);
		// After resuming, the list must show its one picture and the latest dialog must no longer
		// be showing.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}
