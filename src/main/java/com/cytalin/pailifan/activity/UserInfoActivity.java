/*
 * Shows and edits the signed-in member's profile (nickname, sex, birthday, region, avatar) and
 * whether a phone number and a WeChat account are bound. initData and updateData copy stored
 * values into the views; onResume reloads them when the "isupdate" flag is "1" and applies a
 * region chosen in ProvincesChooseActivity through the one-shot "address01" key. Saving posts the
 * current view values to "updateInfo", and myHandler writes the returned member fields back to
 * storage and closes the screen. A new avatar goes camera or gallery, then crop, then compression,
 * then a handler message, then a multipart upload to "uploadHead". WeChat binding runs OAuth,
 * posts the platform info to "wxLogin", and can offer an account merge through "mergeMember",
 * which reads the openid stored by that WeChat step.
 */
package com.cytalin.pailifan.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.cytalin.pailifan.R;
import com.cytalin.pailifan.bean.UserVO;
import com.cytalin.pailifan.camerainterface.CameraPhoto;
import com.cytalin.pailifan.constant.Constant;
import com.cytalin.pailifan.globalapplication.SuperMarketApplication;
import com.cytalin.pailifan.loginregister.LoginActivity;
import com.cytalin.pailifan.pickerview.view.TimePickerView;
import com.cytalin.pailifan.utils.AppTools;
import com.cytalin.pailifan.utils.Des;
import com.cytalin.pailifan.utils.FileIO;
import com.cytalin.pailifan.utils.MyImageLoader;
import com.cytalin.pailifan.utils.SDCardFileUtils;
import com.cytalin.pailifan.utils.SharedPreferencesUtils;
import com.cytalin.pailifan.utils.SpUtil;
import com.cytalin.pailifan.utils.ToastUtil;
import com.cytalin.pailifan.utils.UploadImage;
import com.cytalin.pailifan.view.CustomAlertDialog;
import com.cytalin.pailifan.view.CustomEiteTextView;
import com.cytalin.pailifan.view.CustomTextView;
import com.cytalin.pailifan.view.MyCustomAlertDialog;
import com.cytalin.pailifan.view.ProgressWheelDialog;
import com.cytalin.pailifan.view.RoundImageView;
import com.cytalin.pailifan.view.SelectCarmarsPopupWindow;
import com.cytalin.pailifan.view.SelectPicPopupWindow;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.weixin.controller.UMWXHandler;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 编辑个人信息界面
 */
public class UserInfoActivity extends Activity implements View.OnClickListener {

	/**
	 * Version name read in onCreate and sent as "version" by getSubmit. It stays null if the
	 * package lookup throws, and org.json's put drops a key whose value is null.
	 */
	String ver;
	/**
	 * Request codes shared with onActivityResult: 1 is the camera capture, 2 the crop of a camera
	 * photo, 3 the crop of a gallery photo. The gallery pick itself uses the literal 5.
	 */
	public static final int CAMERA_WITH_DATA = 1;
	public static final int PHOTO_PICKED_WITH_DATA = 2;
	public static final int PHOTO_PICKED_WITH_DATAS = 3;
	Context context;
	SpUtil sp;
	private CustomEiteTextView nike_name;
	private CustomTextView sex;
	private CustomTextView save;
	SelectPicPopupWindow menuWindow; // 自定义性别点击弹出窗口
	SelectCarmarsPopupWindow pop; // 自定义头像点击弹出窗口
	private CustomTextView backbtn;
	String fileDir;
	private RoundImageView set_user_photo;
	private TextView born_date;
	private TextView address;

	private TimePickerView pvTime;

	private ProgressWheelDialog mDialog;
	/**
	 * Crop output target (caijiantemp.png under supermarket_photo/temp on external storage),
	 * written by both datas and dataXiang and read back after a gallery crop.
	 */
	private File pngFile;
	UserVO vo;
	/**
	 * Filled from the WeChat platform info in loginWeChat and sent by combineAcount, so a merge
	 * only carries a value after a successful WeChat info fetch.
	 */
	String openid;
	/**
	 * 设置姓名，性别，生日，住址未填标志(小红点)
	 */
	private ImageView pos_one, pos_two, pos_three, pos_four;
	/**
	 * True until the nickname field's first click; only that first click moves the cursor to the
	 * end of the text.
	 */
	boolean flag = true;

	/**
	 * init must run before initData because initData writes into the views that init looks up; ver
	 * is read before any save can be sent.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_userinfo);

		// Registers a WeChat handler with the social SDK so the later doOauthVerify call with
		// SHARE_MEDIA.WEIXIN has a platform to use.
		UMWXHandler wxHandler = new UMWXHandler(this, "YOUR_WEIXIN_APP_ID",
				"YOUR_WEIXIN_APP_SECRET");
		wxHandler.addToSocialSDK();
		context = this;
		sp = new SpUtil(context);
		vo = new UserVO();
		/**
		 * 推送消息
		 */
		PushAgent.getInstance(context).onAppStart();
		/**
		 * 初始化控件
		 */
		init();
		// 读取版本号
		PackageManager pm = context.getPackageManager();
		// A failed lookup is only logged, which leaves ver null.
		try {
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			ver = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		/**
		 * 加载个人信息
		 */
		initData();
	}

	/**
	 * 隐藏键盘
	 */
	public void hideSoftKeyBoard() {
		// Uses the window token of the focused view; when nothing has focus, or there is no token,
		// the keyboard is left as it is.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null && getCurrentFocus() != null) {
			IBinder ib = getCurrentFocus().getWindowToken();
			if (ib != null) {
				imm.hideSoftInputFromWindow(ib, 0);
			}

		}
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// An empty stored string means the field was never filled; for each such field the
		// matching red dot is shown and the view keeps its current text.
		String head = sp.getString("head");
		String name = sp.getString("name");
		String birthday = sp.getString("birthday");
		String sex = sp.getString("sex");
		String address = sp.getString("address");
		/**
		 * 加载头像
		 */
		MyImageLoader.instance().loaderImages(head, set_user_photo,
				R.drawable.wode_touxiang);
		/**
		 * 加载名称,点击显示光标
		 */
		if (!"".equals(name)) {
			pos_one.setVisibility(View.GONE);
			nike_name.setText(name);
		} else {
			pos_one.setVisibility(View.VISIBLE);
		}
		// Puts the cursor after any prefilled name instead of at position 0.
		nike_name.setSelection(nike_name.getText().toString().length());
		nike_name.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Runs on every change, logging an analytics event each time; the cursor is forced
				// back to the end after each edit.
				MobclickAgent.onEvent(UserInfoActivity.this,
						"Xiugainicheng_Xinxi");
				nike_name.setSelection(nike_name.getText().toString().length());

				// The dot follows the trimmed text, so a name of only spaces, such as "   ", still
				// shows it.
				if ("".equals(nike_name.getText().toString().trim())) {
					pos_one.setVisibility(View.VISIBLE);
				} else {
					pos_one.setVisibility(View.GONE);
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		nike_name.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (flag) {
					nike_name.setSelection(nike_name.getText().toString()
							.length());
					flag = false;
				}
			}
		});
		/**
		 * 加载性别
		 */
		if (!"".equals(sex)) {
			pos_two.setVisibility(View.GONE);
			// Stored sex "0" shows 男, and any other non-empty value shows 女; getSubmit and
			// isDataChange use the same mapping in reverse.
			if ("0".equals(sex)) {
				this.sex.setText("男");
			} else {
				this.sex.setText("女");
			}
		} else {
			pos_two.setVisibility(View.VISIBLE);
		}
		/**
		 * 加载生日
		 */
		if (!"".equals(birthday)) {
			pos_three.setVisibility(View.GONE);
			born_date.setText(birthday);
		} else {
			pos_three.setVisibility(View.VISIBLE);
		}
		/**
		 * 加载地址
		 */
		if ("".equals(address)) {
			pos_four.setVisibility(View.VISIBLE);
		} else {
			pos_four.setVisibility(View.GONE);
			// A stored address that contains one of these four municipality names is shown as just
			// that name, e.g. "北京市朝阳区" shows "北京"; any other address is shown in full.
			if (address.contains("北京")) {
				this.address.setText("北京");
			} else if (address.contains("上海")) {
				this.address.setText("上海");
			} else if (address.contains("重庆")) {
				this.address.setText("重庆");
			} else if (address.contains("天津")) {
				this.address.setText("天津");
			} else {
				this.address.setText(address);
			}
		}

	}

	/**
	 * 返回个人信息界面时刷新数据
	 */
	@Override
	protected void onResume() {
		// The flag is reset to "0" before reloading, so one "1" causes exactly one reload;
		// updateData runs on every resume either way.
		super.onResume();
		/**
		 * 判断个人信息是否需要重新加载
		 */
		String isupdate = SharedPreferencesUtils.getStringValue(this,
				"isupdate");
		if ("1".equals(isupdate)) {
			SharedPreferencesUtils.putString(this, "isupdate", "0");
			/**
			 * 重新加载个人信息
			 */
			initData();
		}
		updateData();

		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart("个人信息"); // 统计页面
	}

	/**
	 * Applies the region handed back by the region picker and refreshes the binding rows. Only the
	 * label changes here; the region reaches storage only through a later save.
	 */
	private void updateData() {
		/**
		 * 地址选择返回后设置地址
		 */
		String address01 = SharedPreferencesUtils.getStringValue(context,
				"address01");
		// The key is cleared as soon as it is read, so coming back again without a new pick does
		// not reapply an old region.
		if (address01 != null && !"".equals(address01)) {
			pos_four.setVisibility(View.GONE);
			// 把缓存起来信息置为空。
			SharedPreferencesUtils.putString(context, "address01", "");
			if (address01.contains("北京")) {
				address.setText("北京");
			} else if (address01.contains("上海")) {
				address.setText("上海");
			} else if (address01.contains("重庆")) {
				address.setText("重庆");
			} else if (address01.contains("天津")) {
				address.setText("天津");
			} else {
				address.setText(address01);
			}
		}

		// Listeners are attached on every call; setClickable below decides which rows actually
		// respond.
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_phone);
		TextView bindPhone = (TextView) findViewById(R.id.bindPhone); // 绑定手机
		bindPhone.setOnClickListener(this);
		RelativeLayout layout1 = (RelativeLayout) findViewById(R.id.rl_wechat);
		TextView bindwechat = (TextView) findViewById(R.id.bindwechat); // 绑定微信
		bindwechat.setOnClickListener(this);
		// "0" means both are bound: the phone number is shown and neither row is clickable. "1"
		// means only WeChat is bound, so the phone row invites binding. "2" means only the phone
		// is bound, so the WeChat row invites binding. Any other value leaves both rows as they
		// were. Dark rgb(51,51,51) marks bound values and grey rgb(153,153,153) marks prompts.
		String bind_status = SharedPreferencesUtils.getStringValue(context,
				"bind_status");
		/**
		 * 个人信息绑定图标的显示
		 */
		if ("0".equals(bind_status)) {
			String phone = SharedPreferencesUtils
					.getStringValue(context, "phone");
			bindPhone.setText(phone);
			bindPhone.setTextColor(Color.rgb(51, 51, 51));
			bindwechat.setText("已绑定");
			bindwechat.setTextColor(Color.rgb(51, 51, 51));
			bindPhone.setClickable(false);
			bindwechat.setClickable(false);
		} else if ("1".equals(bind_status)) {
			bindPhone.setText("绑定手机号");
			bindPhone.setTextColor(Color.rgb(153, 153, 153));
			bindwechat.setText("已绑定");
			bindwechat.setTextColor(Color.rgb(51, 51, 51));
			bindPhone.setClickable(true);
			bindwechat.setClickable(false);
		} else if ("2".equals(bind_status)) {
			String phone = SharedPreferencesUtils.getStringValue(context,
					"phone");
			bindPhone.setClickable(false);
			bindwechat.setClickable(true);
			bindPhone.setTextColor(Color.rgb(51, 51, 51));
			bindPhone.setText(phone);
			bindwechat.setText("绑定微信号");
			bindwechat.setTextColor(Color.rgb(153, 153, 153));
		}

	}

	/**
	 * Closes the analytics page span opened in onResume.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd("个人信息");
	}

	/**
	 * 初始化
	 */
	public void init() {

		/**
		 * 姓名 性别 生日 地址 图片
		 */
		pos_one = (ImageView) findViewById(R.id.pos_one);
		// The four red-dot markers for name, sex, birthday and address, toggled by initData and by
		// the field editors.
		pos_two = (ImageView) findViewById(R.id.pos_two);
		pos_three = (ImageView) findViewById(R.id.pos_three);
		pos_four = (ImageView) findViewById(R.id.pos_four);
		// ------------------个人信息赋值-----------------------
		// 保存
		save = (CustomTextView) findViewById(R.id.save);
		save.setOnClickListener(this);
		// 昵称
		nike_name = (CustomEiteTextView) findViewById(R.id.setting_userinfo_mingcheng);
		// 性别设置
		LinearLayout sex_click = (LinearLayout) findViewById(R.id.setting_sex);
		sex = (CustomTextView) findViewById(R.id.setting_userinfo_xingbie);
		sex_click.setOnClickListener(this);
		// 照片设置
		RelativeLayout user_photo = (RelativeLayout) findViewById(R.id.user_photo);
		user_photo.setOnClickListener(this);
		set_user_photo = (RoundImageView) findViewById(R.id.set_user_photo);
		// 生日设置
		LinearLayout date_click = (LinearLayout) findViewById(R.id.date_click);
		born_date = (CustomTextView) findViewById(R.id.born_date);
		date_click.setOnClickListener(this);
		// 地址设置
		LinearLayout address_click = (LinearLayout) findViewById(R.id.address_click);
		address = (CustomTextView) findViewById(R.id.address);
		address_click.setOnClickListener(this);
		// 返回
		backbtn = (CustomTextView) findViewById(R.id.backbtn);
		backbtn.setOnClickListener(this);
		// 图片保存目录
		fileDir = SDCardFileUtils.getSDCardPath() + "supermarket_photo/photo";
		// One progress dialog is shared by upload, save, WeChat login and merge. Each flow except
		// the upload sets its own prompt, so toUploadFile shows whatever prompt was set last.
		mDialog = new ProgressWheelDialog(UserInfoActivity.this,
				R.style.Custom_Progress);
		mDialog.setPrompt("正在上传...");

		/**
		 * 裁剪图片临时文件
		 */
		String uphandpath = Environment.getExternalStorageDirectory().getPath()
				+ "/supermarket_photo/temp";
		File file = new File(uphandpath);
		pngFile = new File(file, "caijiantemp.png");

	}

	@Override
	public void onClick(View v) {
		// The back button only asks about saving when isDataChange finds a difference, and
		// finishes directly otherwise.
		switch (v.getId()) {
		case R.id.backbtn:// 返回
			hideSoftKeyBoard();
			if (isDataChange()) {
				showSaveInfoDialog();
			} else {
				finish();
			}
			break;
		case R.id.save:// 保存
			MobclickAgent.onEvent(this, "Baocunxiugai_Xinxi");
			// Save always sends the form, whether or not anything changed.
			goThread();
			break;

		case R.id.user_photo:// 照相
			hideSoftKeyBoard();
			MobclickAgent.onEvent(this, "Xiugaitouxiang_Xinxi");
			getPhotoData();
			break;

		case R.id.setting_sex:// 性别
			// The sex popup's buttons are handled by itemsOnClick, which sets the label and hides
			// the dot.
			hideSoftKeyBoard();
			// 实例化SelectPicPopupWindow
			menuWindow = new SelectPicPopupWindow(UserInfoActivity.this,
					itemsOnClick);
			// 显示窗口
			menuWindow.showAtLocation(
					(View) UserInfoActivity.this.findViewById(R.id.pop),
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); // 设置layout在PopupWindow中显示的位置
			break;

		case R.id.date_click:// 生日设置
			hideSoftKeyBoard();
			MobclickAgent.onEvent(this, "Xiugaishengri_Xinxi");
			// A new picker is built on each tap, preset to the shown birthday or, when none is
			// shown, to 1990-06-15.
			pvTime = new TimePickerView(this, TimePickerView.Type.YEAR_MONTH_DAY);
			try {
				// If the shown text does not parse as yyyy-MM-dd, the exception skips the preset
				// and the setCyclic and setCancelable calls, but the select listener below is
				// still attached.
				if (!"".equals(born_date.getText().toString())) {
					Date date = new SimpleDateFormat("yyyy-MM-dd")
							.parse(born_date.getText().toString());
					pvTime.setTime(date);
				} else {
					Date date = new SimpleDateFormat("yyyy-MM-dd")
							.parse("1990-06-15");
					pvTime.setTime(date);
				}

				pvTime.setCyclic(false);
				pvTime.setCancelable(true);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			// 时间选择后回调
			pvTime.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {

				@Override
				public void onTimeSelect(Date date) {
					// A date later than the current moment is refused with a toast; an accepted
					// date is shown as yyyy-MM-dd, e.g. 9 March 2001 becomes "2001-03-09".
					if (compareDate(date, new Date()) == 1) {
						Toast.makeText(getApplicationContext(),
								"选择时间不能大于当前时间", Toast.LENGTH_SHORT).show();
					} else {
						pos_three.setVisibility(View.GONE);
						born_date.setText(getTime(date));
					}
				}
			});
			pvTime.show();
			break;

		case R.id.address_click:// 地址设置
			hideSoftKeyBoard();
			MobclickAgent.onEvent(this, "Xiugaidiqu_Xinxi");
			// The chosen region returns through the "address01" key, which updateData reads in
			// onResume.
			Intent mIntent = new Intent(context, ProvincesChooseActivity.class);
			startActivity(mIntent);
			break;

		case R.id.bindPhone:
			MobclickAgent.onEvent(this, "Bangdingshouji_Xinxi");
			// When this screen resumes, updateData reads bind_status again, so a completed phone
			// binding shows without extra code here.
			Intent intent = new Intent(this, BindPhoneActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.anim_in, R.anim.anim_out);
			break;
		case R.id.bindwechat:
			MobclickAgent.onEvent(this, "Bangdingweixin_Xinxi");
			loginWeChat();
			break;

		default:
			break;
		}
	}

	/**
	 * 比较日期选择是否正确
	 * 
	 * @param d1
	 * @param d2
	 * @return d1晚于d2时返回1，否则返回0
	 */
	public int compareDate(Date d1, Date d2) {
		// Only a strictly later d1 gives 1; equal times give 0, so picking exactly the current
		// instant is accepted.
		return d1.getTime() > d2.getTime() ? 1 : 0;
	}

	private void showSaveInfoDialog() {
		// The positive button is labelled 不保存 and closes without saving. The negative button 保存
		// calls getSubmit directly, without the progress dialog that goThread shows; a successful
		// save finishes the screen in myHandler.
		CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage("个人信息已发生改变,是否保存");
		builder.setPositiveButton("不保存", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				MobclickAgent.onEvent(UserInfoActivity.this,
						"Baocunxiugai_Xinxi");
				dialog.dismiss();
				finish();
			}
		});
		builder.setNegativeButton("保存", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				getSubmit();
			}
		});
		builder.create().show();
	}

	/**
	 * 判断有无数据发生改变
	 * 
	 * @return
	 */
	private boolean isDataChange() {
		// Compares each stored value with the shown text and returns at the first difference, in
		// the order name, birthday, sex, address.
		String name = sp.getString("name");
		String birthday = sp.getString("birthday");
		String sex = sp.getString("sex");
		String address = sp.getString("address");
		// Name and birthday are compared after trimming, so a trailing space typed into the
		// nickname does not count as a change.
		if (!name.equals(nike_name.getText().toString().trim())) {
			return true;
		} else if (!birthday.equals(born_date.getText().toString().trim())) {
			return true;
		} else if (!sex.equals(this.sex.getText().toString().trim()
				.equals("男") ? "0" : "1")) {
			return true;
		} else if (!address.equals(this.address.getText().toString().trim())) {
			return true;
		}

		return false;
	}

	// 微信登录
	public void loginWeChat() {
		// The dialog is dismissed when OAuth completes, errors or is cancelled, and is not shown
		// again for the info fetch or the wxLogin request that follow.
		if (mDialog != null) {
			mDialog.setPrompt("正在加载...");
			mDialog.show();
		}
		final UMSocialService mController = UMServiceFactory
				.getUMSocialService("com.umeng.login");
		mController.doOauthVerify(this, SHARE_MEDIA.WEIXIN,
				new SocializeListeners.UMAuthListener() {
					@Override
					public void onStart(SHARE_MEDIA platform) {
					}

					@Override
					public void onError(SocializeException e,
							SHARE_MEDIA platform) {
						if (mDialog != null && mDialog.isShowing()) {
							mDialog.dismiss();
						}
						Toast.makeText(getApplicationContext(), "网络出现异常",
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onComplete(Bundle value, SHARE_MEDIA platform) {
						if (mDialog != null && mDialog.isShowing()) {
							mDialog.dismiss();
						}
						mController.getPlatformInfo(UserInfoActivity.this,
								SHARE_MEDIA.WEIXIN, new SocializeListeners.UMDataListener() {

									@Override
									public void onStart() {
									}

									@Override
									public void onComplete(int status,
											Map<String, Object> info) {
										// Any status other than 200, or a null info map, is only
										// logged, and no request is sent.
										if (status == 200 && info != null) {
											openid = (String) info.get("openid");
											getLoginData(info);
										} else {
											Log.d("TestData", "发生错误：" + status);
										}
									}
								});
					}

					@Override
					public void onCancel(SHARE_MEDIA platform) {
						if (mDialog != null && mDialog.isShowing()) {
							mDialog.dismiss();
						}
					}
				});

	}

	public void getLoginData(Map<String, Object> info) {
		// Sends one form field "json". It holds the device serial, cityId or "", the DES-encrypted
		// id_member or "", and then every platform-info entry as a string. Those entries are added
		// last, so one with the same key replaces the earlier value.
		String url = Constant.ConValue.PATH + "wxLogin";
		StringRequest postRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						processWXLoginData(response);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (mDialog != null && mDialog.isShowing()) {
							mDialog.dismiss();
						}
						Toast.makeText(getApplicationContext(), "网络出现异常",
								Toast.LENGTH_SHORT).show();
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				JSONObject jsondata = new JSONObject();
				String uuid = Constant.getLocaldeviceId(UserInfoActivity.this);
				try {
					jsondata.put("serialno", uuid);
					String cityId = SharedPreferencesUtils.getStringValue(
							UserInfoActivity.this, "cityId");
					if (cityId != null && !cityId.equals("")) {
						jsondata.put("city", cityId);
					} else {
						jsondata.put("city", "");
					}

					String id_member = SharedPreferencesUtils.getStringValue(
							UserInfoActivity.this, "id_member");
					if (id_member != null && !id_member.equals("")) {
						jsondata.put("id_member", Des.encryptDES(id_member));
					} else {
						jsondata.put("id_member", "");
					}

					Set<String> keys = info.keySet();
					for (String key : keys) {
						jsondata.put(key, info.get(key).toString());
					}
					params.put("json", jsondata.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
				return params;
			}
		};
		postRequest.setTag("wxLogin");
		// 5000 ms timeout, one retry, multiplier 1.0: the first try waits 5000 ms and the retry
		// waits 5000 + 5000 × 1.0 = 10000 ms.
		postRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.0f));
		// The activity is passed both here and to cancelPendingRequests in onDestroy.
		SuperMarketApplication.getInstance().addToRequestQueue(postRequest,
				this);
	}

	protected void processWXLoginData(String response) {
		// An empty response is ignored without any message.
		if (!TextUtils.isEmpty(response)) {
			Log.i("test", response);
			try {
				JSONObject mJsonObject = new JSONObject(response);
				// The JSON must contain "error" and "description"; when error is "0" it must also
				// contain "confirm". A missing key throws JSONException, which is only logged, so
				// the user sees nothing.
				String error = mJsonObject.getString("error");
				if ("0".equals(error)) {

					// Overwrites nine stored member fields, but not "phone"; combineAcount's
					// saveInfo writes all ten.
					if (mJsonObject.has("member_info")) {
						JSONObject memberlist = mJsonObject
								.getJSONObject("member_info");

						SharedPreferencesUtils.putString(context, "id_member",
								memberlist.getString("id_member"));
						SharedPreferencesUtils.putString(context, "head",
								memberlist.getString("head"));
						SharedPreferencesUtils.putString(context,
								"id_member_info",
								memberlist.getString("id_member_info"));
						SharedPreferencesUtils.putString(context, "name",
								memberlist.getString("name"));
						SharedPreferencesUtils.putString(context, "age",
								memberlist.getString("age"));
						SharedPreferencesUtils.putString(context, "address",
								memberlist.getString("address"));
						SharedPreferencesUtils.putString(context,
								"bind_status",
								memberlist.getString("bind_status"));
						SharedPreferencesUtils.putString(context, "sex",
								memberlist.getString("sex"));
						SharedPreferencesUtils.putString(context, "birthday",
								memberlist.getString("birthday"));
					}

					String confirm = mJsonObject.getString("confirm");
					String description = mJsonObject.getString("description");
					/**
					 * 初始化数据
					 */
					initData();
					// Views are refreshed from the new stored values before the dialog appears;
					// confirm "1" offers a merge, and anything else shows a plain notice.
					updateData();
					if ("1".equals(confirm)) {
						show2DialogInfo(description);
					} else {
						showDialogInfo(description);
					}
				} else {
					String description = mJsonObject.getString("description");
					Toast.makeText(context, description, Toast.LENGTH_SHORT)
							.show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	private void show2DialogInfo(String description) {
		// Only 立即合并 starts combineAcount; 暂不合并 just closes the dialog and leaves both accounts as
		// they are.
		CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage(description);
		builder.setPositiveButton("暂不合并",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.setNegativeButton("立即合并",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						combineAcount();
					}
				});
		builder.create().show();
	}

	public void showDialog() {
		// Creates the shared dialog only if it is missing, then sets the merge prompt.
		if (mDialog == null) {
			mDialog = new ProgressWheelDialog(this, R.style.Custom_Progress);
		}
		mDialog.setPrompt("正在合并...");
		mDialog.show();
	}

	protected void combineAcount() {
		showDialog();
		// Sends openid, the stored bind_status and the DES-encrypted id_member as one "json" form
		// field, with the same retry policy as the other requests.
		String url = Constant.ConValue.PATH + "mergeMember";
		StringRequest postRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String respone) {
						// The dialog is closed before parsing, so a malformed response leaves no
						// spinner on screen.
						if (mDialog != null && mDialog.isShowing()) {
							mDialog.dismiss();
						}
						try {
							JSONObject mJsonObject = new JSONObject(respone);
							String error = mJsonObject.getString("error");
							String description = mJsonObject
									.getString("description");
							if ("0".equals(error)) {
								Toast.makeText(getApplicationContext(),
										description, Toast.LENGTH_SHORT).show();
								JSONObject id_member_infos = mJsonObject
										.getJSONObject("member_info");

								// A successful merge stores the returned member fields, including
								// phone, and then refreshes the views.
								saveInfo(
										id_member_infos.getString("id_member"),
										id_member_infos
												.getString("id_member_info"),
										id_member_infos.getString("sex"),
										id_member_infos.getString("name"),
										id_member_infos.getString("phone"),
										id_member_infos.getString("age"),
										id_member_infos.getString("address"),
										id_member_infos
												.getString("bind_status"),
										id_member_infos.getString("head"),
										id_member_infos.getString("birthday"));
								/**
								 * 初始化数据
								 */
								initData();
								updateData();
							} else {
								Toast.makeText(getApplicationContext(),
										description, Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
						if (mDialog != null && mDialog.isShowing()) {
							mDialog.dismiss();
						}
						Toast.makeText(UserInfoActivity.this, "网络出现异常",
								Toast.LENGTH_SHORT).show();
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				JSONObject jsondata = new JSONObject();
				Map<String, String> params = new HashMap<String, String>();
				try {
					jsondata.put("openid", openid);
					String bind_status = SharedPreferencesUtils
							.getStringValue(UserInfoActivity.this, "bind_status");

					jsondata.put("bind_status", bind_status);
					jsondata.put(
							"id_member",
							Des.encryptDES(SharedPreferencesUtils
									.getStringValue(UserInfoActivity.this,
											"id_member")));

				} catch (Exception e) {
					e.printStackTrace();
				}
				params.put("json", jsondata.toString());
				return params;
			}
		};
		postRequest.setTag("mergeMember");
		postRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.0f));
		SuperMarketApplication.getInstance().addToRequestQueue(postRequest,
				this);
	}

	/**
	 * Writes through SharedPreferencesUtils. saveinfo, whose name differs only in case, writes
	 * through sp instead and stores a different set of keys.
	 */
	private void saveInfo(String id_member, String id_member_info, String sex,
			String name, String phone, String age, String address,
			String bind_status, String head, String birthday) {
		SharedPreferencesUtils.putString(this, "sex", sex);
		SharedPreferencesUtils.putString(this, "name", name);
		SharedPreferencesUtils.putString(this, "phone", phone);
		SharedPreferencesUtils.putString(this, "age", age);
		SharedPreferencesUtils.putString(this, "address", address);
		SharedPreferencesUtils.putString(this, "head", head);
		SharedPreferencesUtils.putString(this, "id_member", id_member);
		SharedPreferencesUtils.putString(this, "id_member_info", id_member_info);
		SharedPreferencesUtils.putString(this, "bind_status", bind_status);
		SharedPreferencesUtils.putString(this, "birthday", birthday);
	}

	private void showDialogInfo(String description) {
		// Single-button notice used when wxLogin succeeds without a merge offer.
		MyCustomAlertDialog.Builder builder = new MyCustomAlertDialog.Builder(
				this);
		builder.setTitle("提示");
		builder.setMessage(description);
		builder.setPositiveButton("知道了",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		builder.create().show();
	}

	/**
	 * 日期 转字符串
	 * 
	 * @param date
	 * @return str
	 */
	public String getTime(Date date) {
		// A new formatter is made on each call, producing the same yyyy-MM-dd form the date picker
		// parses.
		java.text.SimpleDateFormat format = new java.text.SimpleDateFormat(
				"yyyy-MM-dd");
		return format.format(date);
	}

	/**
	 * 登录状态判断，已登录时弹出头像选择窗口，否则跳转登录
	 */
	private void getPhotoData() {

		// With no stored id_member the login screen opens instead of the photo popup.
		if (sp.getString("id_member") == null
				|| sp.getString("id_member").equals("")) {
			Intent ins = new Intent();
			ins.setClass(UserInfoActivity.this, LoginActivity.class);
			startActivity(ins);
		} else {
			pop = new SelectCarmarsPopupWindow(this, itemsOnClicks);
			pop.showAtLocation((View) this.findViewById(R.id.pop),
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		}

	}

	/**
	 * 为弹出窗口实现监听类
	 */
	private View.OnClickListener itemsOnClicks = new View.OnClickListener() {

		public void onClick(View v) {
			// The popup is dismissed before handling, whichever button was tapped.
			pop.dismiss();
			switch (v.getId()) {
			case R.id.btn_take_pic: // 点击拍照

				// CreateImageFile prepares CameraPhoto.pngFile, which launchCameras checks and
				// passes to the camera as its output file.
				CameraPhoto.CreateImageFile();
				launchCameras(CAMERA_WITH_DATA);

				break;
			case R.id.btn_pick_xiangce:// 从相册选择

				Intent intent = new Intent(Intent.ACTION_PICK,
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				// Result code 5 is handled in onActivityResult, which starts the gallery crop.
				startActivityForResult(intent, 5);

				break;
			default:
				break;
			}
		}

	};

	/**
	 * 性别弹出窗口监听
	 */
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {

		public void onClick(View v) {
			// Logs the event and hides the sex dot before checking which button was tapped.
			MobclickAgent.onEvent(UserInfoActivity.this, "Xiugaixingbie_Xinxi");
			pos_two.setVisibility(View.GONE);
			menuWindow.dismiss();
			switch (v.getId()) {
			case R.id.btn_take_man:
				sex.setText("男");
				break;
			case R.id.btn_pick_wowman:
				sex.setText("女");
				break;
			default:
				break;
			}
		}

	};

	/**
	 * 调用相机拍照
	 *
	 * @param reource
	 */
	public void launchCameras(int reource) {
		// With EXTRA_OUTPUT set, the camera writes the photo to the file; onActivityResult then
		// reads it from CameraPhoto.uphandpath instead of from the result intent.
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);// 照相的Action
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("scale", true);
		intent.putExtra("noFaceDetection", true); // no face detection
		intent.putExtra("scaleUpIfNeeded", true);
		if (CameraPhoto.pngFile != null) {
			intent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(CameraPhoto.pngFile)); // 指定调用相机拍照后照片的储存路径
			intent.putExtra("return-data", false);
			startActivityForResult(intent, reource);
		} else {
			Toast.makeText(this, "存储路径不可用", Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * 裁剪拍摄的照片
	 *
	 * @param uri
	 */
	public void datas(Uri uri) {
		// Crops the camera photo; the result arrives as PHOTO_PICKED_WITH_DATA and is written to
		// pngFile when that handle exists.
		Intent intent = new Intent("com.android.camera.action.CROP");  //启动裁剪程序的Action
		intent.setDataAndType(uri, "image/*"); //设置要裁剪的图片Uri和类型
		intent.putExtra("crop", "true");  //设置要开启的裁剪功能，true表示开启裁剪
		intent.putExtra("aspectX", 1);  //这两项为裁剪框的比例
		intent.putExtra("aspectY", 1);
		// The camera-photo crop asks for 720x720 output with a 1:1 box. The gallery crop in
		// dataXiang uses 320x320.
		intent.putExtra("outputX", 720);  //set crop image size
		intent.putExtra("outputY", 720);//这两项为裁剪后输出图片大小
		intent.putExtra("scale", true);  //设置是否缩放
		intent.putExtra("scaleUpIfNeeded", true);
		if (pngFile != null) {

			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(pngFile)); // 指定裁剪后图片的储存路径
		}
		intent.putExtra("return-data", false);  //若设为true，则表示返回Bitmap对象，false则表示返回Uri对象
		startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);

	}

	/**
	 * Crops a gallery image to 320x320 into pngFile; the result arrives as
	 * PHOTO_PICKED_WITH_DATAS.
	 */
	public void dataXiang(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");  //启动裁剪程序的Action
		intent.setDataAndType(uri, "image/*"); //设置要裁剪的图片Uri和类型
		intent.putExtra("crop", "true");  //设置要开启的裁剪功能，true表示开启裁剪
		intent.putExtra("aspectX", 1);  //这两项为裁剪框的比例，1:1表示正方形
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 320);  //set crop image size
		intent.putExtra("outputY", 320);//这两项为裁剪后输出图片大小
		intent.putExtra("scale", true);  //设置是否缩放
		intent.putExtra("scaleUpIfNeeded", true);

		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(pngFile)); // 指定裁剪后图片的储存路径
		intent.putExtra("return-data", false); //若设为true，则表示返回Bitmap对象，false则表示返回Uri对象
		startActivityForResult(intent, PHOTO_PICKED_WITH_DATAS);

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case CAMERA_WITH_DATA:
			if (resultCode == RESULT_OK) {
				// The photo is compressed from temp.png into a new file named after the current
				// time in milliseconds plus ".png", and that file is what gets cropped.
				String str = System.currentTimeMillis() + "";
				// The rotation is read from temp.png before compression; a non-zero angle goes to
				// rotaingImageView with the decoded compressed file.
				int degree = CameraPhoto
						.readPictureDegree(CameraPhoto.uphandpath + "temp.png");

				CameraPhoto.compressPhoto(this, str + ".png", "temp.png");
				if (degree != 0) {
					CameraPhoto.rotaingImageView(
							degree,
							BitmapFactory.decodeFile(CameraPhoto.uphandpath
									+ str + ".png"));
					Uri uri = Uri.fromFile(new File(CameraPhoto.uphandpath
							+ str + ".png"));
					if (uri != null) {
						datas(uri);
					} else {
						Toast.makeText(this, "图片获取失败", Toast.LENGTH_SHORT)
								.show();
					}
				} else {
					Uri uri = Uri.fromFile(new File(CameraPhoto.uphandpath
							+ str + ".png"));
					if (uri != null) {
						datas(uri);
					} else {
						Toast.makeText(this, "图片获取失败", Toast.LENGTH_SHORT)
								.show();
					}
				}

			}
			break;
		case PHOTO_PICKED_WITH_DATA:
			if (resultCode == RESULT_OK) {
				// Compresses the cropped camera photo and uploads it; a cancelled crop uploads
				// nothing.
				GetCameraBitmap();
			}
			break;
		// Gallery photos come back here after cropping; a cancelled crop uploads nothing.
		case PHOTO_PICKED_WITH_DATAS:
			if (resultCode == RESULT_OK) {
				// Stores the absolute path of the crop output in the CameraPhoto singleton, where
				// setImage reads it back.
				CameraPhoto.getCameraPhoto().setCameraPath(
						AppTools.getAbsolutePath(UserInfoActivity.this,
								Uri.fromFile(pngFile)));
				setImage();
			}
			break;
		// Gallery pick: the result code is not checked, and any returned intent starts the crop of
		// its Uri.
		case 5:
			if (data != null) {
				dataXiang(data.getData());
			}
			break;
		default:
			break;
		}

	}

	// -----------获取图片并进行操作-----------------//
	private void setImage() {

		// An empty SD path stops the upload with a toast; otherwise the stored camera path becomes
		// the upload path.
		if (AppTools.getSDPath().length() == 0) {
			Toast.makeText(this, "请检查sd卡是否可用!", Toast.LENGTH_SHORT).show();
		} else {
			String file = CameraPhoto.getCameraPhoto().getCameraPath();
			if (file != null) {
				path = file;
				if (path != null) {
					// The upload runs later, when the handler processes the message, not inside
					// this call; the sleep then holds the calling thread for 500 ms.
					handler.sendEmptyMessage(UserInfoActivity.TO_UPLOAD_FILE);
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

			}

		}
	}

	/**
	 * Handler message id. It shares the value 1 with CAMERA_WITH_DATA, but message ids and request
	 * codes are matched separately.
	 */
	protected static final int TO_UPLOAD_FILE = 1;
	/**
	 * File to upload, set by setImage or GetCameraBitmap and read by toUploadFile.
	 */
	String path;
	/**
	 * Created with the no-argument constructor on the thread that builds the activity, so
	 * toUploadFile runs on that thread's looper.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case TO_UPLOAD_FILE:
				toUploadFile();
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * 上传服务器具体实现方法
	 */
	@SuppressLint("NewApi")
	private void toUploadFile() {
		// With no stored id_member the "json" field is sent as "{}", and the image still goes as a
		// multipart file part.
		mDialog.show();
		JSONObject jsondata = new JSONObject();
		try {
			if (sp.getString("id_member") != null
					&& !sp.getString("id_member").equals("")) {
				jsondata.put("id_member", Des.encryptDES(sp
						.getString("id_member")));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		String url = Constant.ConValue.PATH + "uploadHead";
		RequestParams params = new RequestParams();
		params.addBodyParameter("json", jsondata.toString());
		params.addBodyParameter("image", new File(path));
		UploadImage.uploadMethod(params, url, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if (mDialog != null && mDialog.isShowing()) {
					mDialog.dismiss();
				}
				String response_str = responseInfo.result;
				if (response_str != null) {
					try {
						JSONObject response = new JSONObject(response_str);
						// The "error" value must be the JSON string "0"; a numeric 0 does not
						// equal "0" and falls into the failure branch.
						if (response.get("error").equals("0")) {
							Toast.makeText(UserInfoActivity.this, "上传成功",
									Toast.LENGTH_SHORT).show();
							JSONObject userobj = response
									.getJSONObject("memberlist");
							// 保存用户信息
							sp.putVal("head", userobj.getString("head"));
							sp.commit();
							if (userobj.getString("head") != null
									&& !userobj.getString("head").equals("")) {
								String photo = userobj.getString("head");
								MyImageLoader.instance().listLoaderImage(photo,
										set_user_photo, 0);
							} else {
								Bitmap bitmap = BitmapFactory.decodeResource(
										FileIO.getContext().getResources(),
										R.drawable.wode_touxiang);
								set_user_photo.setImageBitmap(bitmap);
							}
						} else {
							String description = response
									.getString("description");
							Toast.makeText(UserInfoActivity.this, description,
									Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				if (mDialog != null && mDialog.isShowing()) {
					mDialog.dismiss();
				}
				Toast.makeText(getApplicationContext(), "网络超时,请重新上传",
						Toast.LENGTH_SHORT).show();
			}
		});
	}

	private void GetCameraBitmap() {
		// Compresses caijiantemp.png into yasuotemp.png under CameraPhoto.uphandpath, and that
		// compressed file is what gets uploaded.
		CameraPhoto.compressPhoto(this, "yasuotemp.png", "caijiantemp.png");
		path = CameraPhoto.uphandpath + "yasuotemp.png";

		// Without a connection nothing is queued and a toast is shown; path is never null at this
		// point.
		if (AppTools.isConnect(UserInfoActivity.this)) {
			if (path != null) {
				handler.sendEmptyMessage(UserInfoActivity.TO_UPLOAD_FILE);
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		} else {
			Toast.makeText(this, "网络异常，请检查网络！", Toast.LENGTH_SHORT).show();
		}
	}

	private void goThread() {
		// Shows the shared dialog with the loading prompt and sends the save; myHandler or the
		// error listener closes the dialog.
		if (mDialog == null) {
			mDialog = new ProgressWheelDialog(this, R.style.Custom_Progress);
		}
		mDialog.setPrompt("正在加载...");
		mDialog.show();
		getSubmit();
	}

	/**
	 * Receives the updateInfo response as msg.obj from getSubmit's listener.
	 */
	Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			msg.getData();
			String response_str = (String) msg.obj;
			if (!TextUtils.isEmpty(response_str)) {
				try {
					JSONObject response = new JSONObject(response_str);
					// On error "0" the nine memberlist fields are stored and the screen closes. A
					// missing key throws before the toast and finish, which leaves the page open.
					if (response.get("error").equals("0")) {
						JSONObject userobj = response
								.getJSONObject("memberlist");
						saveinfo(userobj.getString("sex"),
								userobj.getString("name"),
								userobj.getString("phone"),
								userobj.getString("age"),
								userobj.getString("address"),
								userobj.getString("head"),
								userobj.getString("id_member"),
								userobj.getString("birthday"),
								userobj.getString("validate"));

						ToastUtil.showToast(UserInfoActivity.this, "保存成功");
						finish();
					} else {
						ToastUtil.showToast(UserInfoActivity.this, "保存失败");
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// The dialog is closed on every path, including empty and unparsable responses.
			if (mDialog != null) {
				if (mDialog.isShowing()) {
					mDialog.dismiss();
				}
			}

		}

	};

	/**
	 * 更改信息提交保存方法(Volley)
	 */
	public void getSubmit() {
		// Builds the payload from the views when the request is sent, not when it is queued.
		String url = Constant.ConValue.PATH + "updateInfo";
		StringRequest postRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Message msg = new Message();
						msg.obj = response;
						myHandler.sendMessage(msg);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (mDialog != null && mDialog.isShowing()) {
							mDialog.dismiss();
						}
						Toast.makeText(UserInfoActivity.this.context, "网络出现异常",
								Toast.LENGTH_SHORT).show();
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				try {
					JSONObject jsondata = new JSONObject();
					jsondata.put("id_member",
							Des.encryptDES(sp.getString("id_member")));
					// The name is sent untrimmed, while the birthday is trimmed.
					jsondata.put("name", nike_name.getText().toString());
					// Any label other than 男, even an empty one, is sent as sex "1".
					if (sex.getText().toString().trim().equals("男")) {
						jsondata.put("sex", "0"); // 0:男, 1:女
					} else {
						jsondata.put("sex", "1"); // 0:男, 1:女
					}
					jsondata.put("birthday", born_date.getText().toString()
							.trim());
					jsondata.put("address", address.getText().toString());
					jsondata.put("version", ver);
					jsondata.put("platform", "android");
					params.put("json", jsondata.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
				return params;
			}
		};
		postRequest.setTag("updateInfo");
		postRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.0f));
		SuperMarketApplication.getInstance().addToRequestQueue(postRequest,
				this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The check has an empty body, so every key goes to the default handling; back presses are
		// handled in onBackPressed.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
		}
		return super.onKeyDown(keyCode, event);
	}

	public void saveinfo(String sex, String name, String mobilephone,
			String age, String adrress, String head, String id_member,
			String birthday, String validate) {
		// Values are staged through sp and written together by the single commit at the end;
		// id_member_info and bind_status are not touched here.
		sp.putVal("sex", sex);
		sp.putVal("name", name);
		sp.putVal("phone", mobilephone);
		sp.putVal("age", age);
		sp.putVal("address", adrress);
		sp.putVal("head", head);
		sp.putVal("id_member", id_member);
		sp.putVal("birthday", birthday);
		sp.putVal("validate", validate);
		sp.commit();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Cancels any toast still showing from ToastUtil when the screen leaves view.
		ToastUtil.cancel();
	}

	// 取消未完成的网络请求
	@Override
	protected void onDestroy() {
		// Pending Volley requests for this activity are cancelled before teardown, so their
		// listeners do not run against a destroyed screen.
		SuperMarketApplication.getInstance().cancelPendingRequests(this);
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// An open date picker takes the back press first. Otherwise this behaves like the
		// on-screen back button, without hiding the keyboard.
		if (pvTime != null && pvTime.isShowing())
			pvTime.dismiss();
		else {
			if (isDataChange()) {
				showSaveInfoDialog();
			} else {
				super.onBackPressed();
			}
		}
	}

}
