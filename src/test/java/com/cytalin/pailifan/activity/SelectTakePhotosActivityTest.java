/*
 * Robolectric tests for the screen that attaches rebate activities to receipt photos and submits
 * them. open writes two JPEG files under external storage, starts the screen with their paths the
 * way the camera screen does, and waits for the first page of ten rows. Tests then pick rows with
 * choose, page, search, submit, and check the resulting tasks on the backend; alert, row and text
 * come from BrandTakeCameraActivityTest.
 */
package com.cytalin.pailifan.activity;

import static com.cytalin.pailifan.activity.BrandTakeCameraActivityTest.alert;
import static com.cytalin.pailifan.activity.BrandTakeCameraActivityTest.row;
import static com.cytalin.pailifan.activity.BrandTakeCameraActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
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

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class SelectTakePhotosActivityTest {
	/**
	 * Set by open and read by rows and choose; the interrupted-load test sets list itself.
	 */
	private SelectTakePhotosActivity sel;
	private ListView list;

	/** Opens the screen as the camera does when it is done, with two receipt photos. */
	private void open() throws Exception {
		Robo.server();
		ArrayList<String> paths = new ArrayList<String>();
		File dir = new File(Environment.getExternalStorageDirectory(), "supermarket_photo");
		dir.mkdirs();
		for (String n : new String[] {"IMG_1.jpg", "IMG_2.jpg"}) {
			// Files.write returns the path it wrote, so each entry names a real file holding the
			// test JPEG bytes.
			paths.add(Files.write(new File(dir, n).toPath(), BrandTakeCameraActivityTest.jpeg()).toString());
		}
		Intent in = new Intent(RuntimeEnvironment.getApplication(), SelectTakePhotosActivity.class)
				.putExtra("id_active", (String) null).putExtra("list", paths);
		sel = Robolectric.buildActivity(SelectTakePhotosActivity.class, in).setup().get();
		list = (ListView) sel.findViewById(R.id.takephoto_listview);
		Robo.waitFor(5000, () -> rows() == 10);
	}

	private int rows() {
		// -1 while there is no adapter, so waits cannot match early. Example: 12 adapter items
		// means 10 activity rows.
		return list.getAdapter() == null ? -1 : list.getAdapter().getCount() - 2; // less the pull header and the footer
	}

	private void choose(String name) throws Exception {
		// Finds the row whose activity name equals name and toggles its selection icon.
		row(list, R.id.active_name, name).findViewById(R.id.image_state).performClick();
	}

	@Test
	public void chooseActivitiesAndSubmitTheReceipt() throws Exception {
		Robo.login("13800006020", "pw6020");
		open();
		assertEquals("3.00", text(row(list, R.id.active_name, "伊利纯牛奶250ml×12盒"), R.id.rebate_amount));
		choose("伊利纯牛奶250ml×12盒");
		choose("海飞丝去屑洗发水400ml");
		choose("金龙鱼调和油5L");
		// A second tap deselects, so only two activities are submitted.
		choose("金龙鱼调和油5L"); // chosen twice: not chosen
		sel.findViewById(R.id.take_ticket).performClick();
		Dialog d = alert();
		assertEquals("小票上传成功，已审核通过，请到“我的小票”领取返利", text(d.getWindow().getDecorView(), R.id.message));
		d.findViewById(R.id.negativeButton).performClick(); // 查看任务
		assertEquals(MyReceiptsActivity.class.getName(), shadowOf(sel).getNextStartedActivity().getComponent().getClassName());
		// The deselected activity produced no task, leaving two tasks on the first day.
		JSONArray tasks = MyReceiptsActivityTest.tasks().getJSONObject(0).getJSONArray("task");
		assertEquals(2, tasks.length());
		assertEquals("2", tasks.getJSONObject(0).getString("id_active"));
		assertEquals("1", tasks.getJSONObject(1).getString("id_active"));
		JSONObject imgs = Robo.post("getTaskImg", new JSONObject().put("id_task", tasks.getJSONObject(1).getString("id_task")));
		assertEquals(2, imgs.getJSONArray("image_list").length());
		assertEquals("100", imgs.getJSONArray("image_list").getJSONObject(1).getJSONArray("logolist").getJSONObject(0).getString("height"));
	}

	@Test
	public void pagesAndSearches() throws Exception {
		open();
		View more = sel.findViewById(R.id.xlistview_footer_content);
		assertEquals(View.VISIBLE, more.getVisibility());
		// The footer loads the next page: 12 rows in all, and the footer hides because no more
		// pages follow.
		more.performClick();
		Robo.waitFor(5000, () -> rows() == 12);
		assertEquals(View.GONE, more.getVisibility());
		// Opens the search bar; typing text makes the search button visible.
		sel.findViewById(R.id.pop_layouts).performClick();
		EditText search = (EditText) sel.findViewById(R.id.etSearchBarSearch);
		search.setText("牛奶");
		assertEquals(View.VISIBLE, sel.findViewById(R.id.textView_search).getVisibility());
		sel.findViewById(R.id.textView_search).performClick();
		Robo.waitFor(5000, () -> rows() == 3);
		row(list, R.id.active_name, "蒙牛酸酸乳250ml×24");
		search.setText("榴莲");
		sel.findViewById(R.id.textView_search).performClick();
		// A search with no matches hides the list, as INVISIBLE, and shows the no-result notice.
		Robo.waitFor(5000, () -> sel.findViewById(R.id.textview_select).getVisibility() == View.VISIBLE);
		assertEquals(View.INVISIBLE, list.getVisibility());
		search.setText("");
		// Cancelling with empty text restores the first page and shows the list again.
		sel.findViewById(R.id.textView_canale).performClick();
		Robo.waitFor(5000, () -> rows() == 10);
		assertEquals(View.VISIBLE, list.getVisibility());
	}

	@Test
	public void aSubmitNeedsAChoiceAndSurvivesANetworkFailure() throws Exception {
		Robo.login("13800006021", "pw6021");
		open();
		sel.findViewById(R.id.take_ticket).performClick();
		Dialog d = alert();
		assertEquals("请选择返利商品", text(d.getWindow().getDecorView(), R.id.message));
		d.findViewById(R.id.positiveButton).performClick();
		// Dismissing the "choose first" alert leaves the screen open.
		assertFalse(sel.isFinishing());
		choose("伊利纯牛奶250ml×12盒");
		Robo.offline();
		sel.findViewById(R.id.take_ticket).performClick();
		// Offline, the upload fails with a timeout toast while the screen and the chosen row stay
		// as they were.
		Robo.waitFor(8000, () -> "网络超时,请重新上传".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(sel.isFinishing());
		Robo.server();
		sel.findViewById(R.id.take_ticket).performClick(); // again, the choice kept
		assertEquals("小票上传成功，已审核通过，请到“我的小票”领取返利", text(alert().getWindow().getDecorView(), R.id.message));
		// Only one task exists, so the failed attempt left nothing on the backend.
		assertEquals(1, MyReceiptsActivityTest.tasks().getJSONObject(0).getJSONArray("task").length());
	}

	@Test
	public void aFailedFirstLoadClosesTheLoadingDialog() throws Exception {
		Robo.server();
		// The finally block brings the backend back even if the wait throws, so later tests are
		// not left offline.
		Robo.offline();
		try {
			sel = Robolectric.buildActivity(SelectTakePhotosActivity.class).setup().get();
			Robo.waitFor(5000, () -> "网络出现异常".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			Robo.server();
		}
		// The loading dialog must be dismissed after the failed first load.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void aLoadInterruptedByTheBackgroundStillArrives() throws Exception {
		// holdOnce keeps the selectRebateGoods reply back until the returned latch is counted
		// down, for at most 10 seconds.
		CountDownLatch reply = Robo.server().holdOnce("selectRebateGoods", 10000);
		// The screen is paused and stopped while the request is still pending.
		ActivityController<SelectTakePhotosActivity> c = Robolectric.buildActivity(SelectTakePhotosActivity.class).setup().pause().stop();
		reply.countDown(); // the reply comes while the screen is away
		c.restart().start().resume();
		list = (ListView) c.get().findViewById(R.id.takephoto_listview);
		Robo.waitFor(5000, () -> rows() == 10);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}
