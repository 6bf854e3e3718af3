/*
 * Collects a cardholder's name, card number, bank, branch and phone, and submits them to bind a
 * bank card for withdrawal. The card field regroups itself into blocks of four as the user types.
 * The bank is picked in SelectBrankActivity, whose result fills id_bank and the bank label. On
 * submit, judgeNull copies the trimmed inputs into fields, a background thread checks connectivity
 * and queues a Volley POST whose getParams reads those fields, and a success reply opens
 * TakeBrankMoneyActivity with the returned account id. The progress dialog opened by goThread is
 * closed by whichever outcome path runs.
 */
package com.cytalin.pailifan.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.cytalin.pailifan.R;
import com.cytalin.pailifan.constant.Constant;
import com.cytalin.pailifan.globalapplication.SuperMarketApplication;
import com.cytalin.pailifan.utils.AppTools;
import com.cytalin.pailifan.utils.Des;
import com.cytalin.pailifan.utils.ScreenManagers;
import com.cytalin.pailifan.utils.SpUtil;
import com.cytalin.pailifan.view.CustomButtonTextView;
import com.cytalin.pailifan.view.CustomEiteTextView;
import com.cytalin.pailifan.view.CustomTextView;
import com.cytalin.pailifan.view.MyCustomAlertDialog;
import com.cytalin.pailifan.view.ProgressWheelDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 给银行卡提现页
 */
public class GiveMoneyActivity extends Activity implements View.OnClickListener {
	
	private Context mContext;
	private CustomTextView back;
	
	/**
	 * Preference store that getParams reads for id_member when it builds the bind request.
	 */
	private SpUtil cookie;
	private CustomEiteTextView userName;
	private CustomEiteTextView bank;//银行号
	CustomTextView brank_mingcheng;
	
	private CustomEiteTextView bankBranch;
	private CustomEiteTextView phone;
	private CustomButtonTextView submit;
	private CustomEiteTextView giverecord;
	
	private String username, userphone;
	private String bankNameString,cardNoString,branchString;
	private String money;
	
	/**
	 * id_bank is filled from the picker's result, handed back to the picker the next time it
	 * opens, and sent only when non-empty; bank_name mirrors the label text.
	 */
	String id_bank,bank_name;//银行ID
	private RelativeLayout select_brank;
	/**
	 * Created on the first submit and reused by later ones.
	 */
	private ProgressWheelDialog mDialog;
	
	SuperMarketApplication application;
	
	ScreenManagers sc;
	
	String ver;
	String amount,id_account;//金额
	private boolean isRun = false;
	private String extraInfo = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_givemoney);
		
		mContext = this;
		application = (SuperMarketApplication) this.getApplication();
		
		init();
		
		//加入集合
		ScreenManagers.getScreenManager().addActivity(this);
	}
	
	public void init() {
		back = (CustomTextView) this.findViewById(R.id.retbtn);
		back.setOnClickListener(this);
		
		userName = (CustomEiteTextView) this.findViewById(R.id.give_bank_username);
		
		bank = (CustomEiteTextView) this.findViewById(R.id.login_name);
		
		// 卡号每四位插入一个空格
		bank.addTextChangedListener(new TextWatcher() {

			private char[] tempChar;
			int beforeTextLength = 0;
			int onTextLength = 0;
			// Set when an edit needs regrouping and cleared after setText; while it is set, the
			// nested watcher pass that setText triggers returns early, which stops endless
			// reformatting.
			boolean isChanged = false;
			int location = 0;// 记录光标的位置
			// Holds the new text captured in onTextChanged; beforeTextChanged clears it, so each
			// edit starts from an empty buffer.
			private StringBuffer buffer = new StringBuffer();
			// Spaces in the text before the edit, compared later to decide how far the cursor
			// moves.
			int konggeNumberB = 0;

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
				onTextLength = s.length();
				buffer.append(s.toString());
				// No regrouping when the length is unchanged, the text has three or fewer
				// characters, or this is the nested pass from setText (isChanged still true),
				// which also resets the flag.
				if (onTextLength == beforeTextLength || onTextLength <= 3 || isChanged) {
				    isChanged = false;
				    return;
				}
				isChanged = true;
				
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
				beforeTextLength = s.length();
				if (buffer.length() > 0) {
				    buffer.delete(0, buffer.length());
				}
				konggeNumberB = 0;
				for (int i = 0; i < s.length(); i++) {
				    if (s.charAt(i) == ' ')
					konggeNumberB++;
				}
			
			}

			@Override
			public void afterTextChanged(Editable s) {
				
				if (isChanged) {
				    location = bank.getSelectionEnd();
				    int index = 0;
				    // Strip every space so grouping restarts from bare digits.
				    while (index < buffer.length()) {
					if (buffer.charAt(index) == ' ') {
				            buffer.deleteCharAt(index);
				        } else {
				            index++;
				        }
				    }

				    index = 0;
				    int konggeNumberC = 0;
				    while (index < buffer.length()) {
					// Positions are in the growing spaced string: after a space at 4, the next
					// group ends at 4+1+4=9, and so on, so at most five spaces are inserted.
					// Typing a fifth digit turns 12345 into 1234 5.
					if (index == 4 || index == 9 || index == 14 || index == 19 || index == 24) {
				            buffer.insert(index, ' ');
				            konggeNumberC++;
				        }
				        index++;
				    }

				    // The cursor moves right only by the spaces added. For 12345 with the cursor
				    // at 5, there were 0 spaces and now there is 1, so the cursor goes to 6; when
				    // spaces drop, the old position is kept and then clamped below.
				    if (konggeNumberC > konggeNumberB) {
						location += (konggeNumberC-konggeNumberB);
				    }

				    tempChar = new char[buffer.length()];
				    buffer.getChars(0, buffer.length(), tempChar, 0);
				    String str = buffer.toString();
				    if (location > str.length()) {
				    	location = str.length();
				    } else if (location < 0) {
						location = 0;
				    }
				    
				    // setText re-enters this watcher; because isChanged is still true, that nested
				    // pass changes nothing.
				    bank.setText(str);
				    Editable etable = bank.getText();
				    Selection.setSelection(etable, location);
				    isChanged = false;
				}
			
			}

		}); 
		
		brank_mingcheng = (CustomTextView) this.findViewById(R.id.branke_mingcheng);
		
		phone = (CustomEiteTextView) this.findViewById(R.id.phone);
		bankBranch = (CustomEiteTextView) this.findViewById(R.id.bank);
		submit = (CustomButtonTextView) this.findViewById(R.id.givebankmoney);
		
		select_brank = (RelativeLayout) this.findViewById(R.id.select_bankname);
		select_brank.setOnClickListener(this);
		
		submit.setOnClickListener(this);
		
		cookie = new SpUtil(mContext);
		
		//获取版本号
		PackageManager pm = mContext.getPackageManager();
		try {
			PackageInfo pi = pm.getPackageInfo(mContext.getPackageName(), 0);
			ver = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Has the View-argument signature that layout android:onClick handlers use, and shows a
	 * one-button dialog about the cardholder rule; phonenotebutton follows the same pattern for
	 * the reserved phone number.
	 */
	public void namenotebutton(View v) {
		MyCustomAlertDialog.Builder builder = new MyCustomAlertDialog.Builder(mContext);
		builder.setTitle("持卡人说明");
		builder.setMessage("为了你的账户资金安全,只能绑定持卡人本人的银行卡");
		builder.setPositiveButton("知道了", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				arg0.dismiss();
			}
		});
		builder.create().show();
	}
	
	public void phonenotebutton(View v) {
		MyCustomAlertDialog.Builder builder = new MyCustomAlertDialog.Builder(mContext);
		builder.setTitle("手机号说明");
		builder.setMessage("银行预留手机号是您在办理该银行卡时所填写的手机号");
		builder.setPositiveButton("知道了", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				arg0.dismiss();
			}
		});
		builder.create().show();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.retbtn:
			finish();
			break;
			
		case R.id.select_bankname:
			// Passes the current id_bank, which is null before any pick; the choice comes back
			// through onActivityResult.
			Intent in = new Intent(this, SelectBrankActivity.class);
			in.putExtra("id_bank", id_bank);
			startActivityForResult(in, 1);
			break;
			
		case R.id.givebankmoney:
			// The phone is checked after judgeNull, so messages for the other fields come first;
			// only when every check passes is the phone stored and the request started.
			if (judgeNull()) {
				if (phone==null || phone.getText().toString().trim().equals("")) {
					Toast.makeText(mContext, "手机号码不能为空", Toast.LENGTH_SHORT).show();
				}else {
					userphone = phone.getText().toString().trim();
					goThread();
				}
			}
			break;
		}
	}
	
	/**
	 * The dialog is shown on the UI thread before the worker starts, so both outcome paths have a
	 * dialog to dismiss.
	 */
	private void goThread() {
		if (mDialog == null) {
			mDialog = new ProgressWheelDialog(this, R.style.Custom_Progress);
		}
		mDialog.setPrompt("正在加载...");
		mDialog.show();
		new Thread(bindThread).start();
	}
	
	Runnable bindThread = new Runnable() {

		@Override
		public void run() {
			
			// Runs off the UI thread. When connected, the request is only queued here and Volley
			// delivers its callbacks later; the offline branch must return to the UI thread to
			// touch the dialog and show the toast.
			if (AppTools.isConnect(mContext)) {
				//银行卡绑定接口
				requestBindBankCard();
			} else {// 没有网络：关掉加载框并提示
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mDialog.dismiss();
						Toast.makeText(mContext, "网络出现异常", Toast.LENGTH_SHORT).show();
					}
				});
			}
		}
	};    
	
	/**
	 * Checks card, bank label, branch and name in that order and toasts only the first empty one.
	 * Returning true also stores the trimmed values that getParams sends, so this must run before
	 * requestBindBankCard.
	 */
	private boolean judgeNull() {
		if (bank.getText().toString().trim().equals("")) {
			Toast.makeText(this, "银行卡号不能为空", Toast.LENGTH_SHORT).show();
			return false;
		} else if (brank_mingcheng.getText().toString().trim().equals("")) {
			Toast.makeText(this, "请选择开户行", Toast.LENGTH_SHORT).show();
			return false;
		} else if (bankBranch.getText().toString().trim().equals("")) {
			Toast.makeText(this, "支行信息不能为空", Toast.LENGTH_SHORT).show();
			return false;
		} else if (userName.getText().toString().trim().equals("")) {
			Toast.makeText(this, "姓名不能为空", Toast.LENGTH_SHORT).show();
			return false;
		}

		bankNameString = brank_mingcheng.getText().toString().trim();
		cardNoString = bank.getText().toString().trim();
		branchString = bankBranch.getText().toString().trim();
		username = userName.getText().toString().trim();
		return true;
	}
	
	public void requestBindBankCard() {
		
		String url = Constant.ConValue.PATH +"newBindBankCard";
		
		StringRequest postRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				
				// The dialog is closed before parsing, so a malformed reply, which only logs the
				// JSONException, does not leave it spinning.
				if (mDialog != null && mDialog.isShowing()) {
					mDialog.dismiss();
				}
				
				try {
					JSONObject mJsonObject = new JSONObject(response);
					
					String error = mJsonObject.getString("error");
					
					// An error of "0" means success: the description is toasted, id_account goes
					// to TakeBrankMoneyActivity with type "1", and this screen closes. Any other
					// code just toasts the description and keeps the form filled.
					if ("0".equals(error)) {
						
		                Toast.makeText(mContext, mJsonObject.getString("description"),Toast.LENGTH_SHORT).show();
		                
		                String id_account = mJsonObject.getString("id_account");
		                
		                Intent in = new Intent(GiveMoneyActivity.this, TakeBrankMoneyActivity.class);
		                in.putExtra("id_account", id_account);
		                in.putExtra("type", "1");
						startActivity(in);
						finish();
						
					} else {
						Toast.makeText(mContext, mJsonObject.getString("description"),Toast.LENGTH_SHORT).show();
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				
				if (mDialog != null && mDialog.isShowing()) {
					mDialog.dismiss();
				}
				
				Toast.makeText(mContext, "网络出现异常", Toast.LENGTH_SHORT).show();
			}
		}) {

			@Override
			protected Map<String, String> getParams() {
				// The body is a single form field, json, holding an object: id_member
				// DES-encrypted and only when stored, the card number without its display spaces
				// (1234 5678 becomes 12345678), the name and branch from judgeNull, and phone and
				// id_bank only when non-empty.
				Map<String, String> params = new HashMap<String, String>();
				
				JSONObject jsondata = new JSONObject();
				try {
					if (cookie.getString("id_member")!=null && !cookie.getString("id_member").equals("")) {
						jsondata.put("id_member", Des.encryptDES(cookie.getString("id_member")));
					}
				
					jsondata.put("bank_cardno", cardNoString.replace(" ", ""));
					jsondata.put("realname", username);
					if (phone!=null && !phone.getText().toString().trim().equals("")) {
						jsondata.put("phone", phone.getText().toString().trim());
					}
					if (id_bank!=null && !"".equals(id_bank)) {
						jsondata.put("id_bank", id_bank);
					}
					jsondata.put("bank_branch", branchString);
					
					params.put("json", jsondata.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				return params;
			}
		};
		
		//volley请求标记
		postRequest.setTag("bank");
		
		//volley超时设置（绑卡不可重发）
		postRequest.setRetryPolicy(new DefaultRetryPolicy(5000,
                            0, 1.0f));
		
		//把对象添加到请求队列中
		SuperMarketApplication.getInstance().addToRequestQueue(postRequest, this);
	}
	
	@Override
    protected void onDestroy() { 
		super.onDestroy();
		// Requests tagged with this activity are cancelled once it is destroyed, so their
		// callbacks do not touch a finished activity; leaving it for a while does not lose them.
		SuperMarketApplication.getInstance().cancelPendingRequests(this);
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {    
        super.onActivityResult(requestCode, resultCode, data);    
        // Request and result codes are not checked: any returned data replaces id_bank and the
        // label, and a missing bank_name clears the label, so judgeNull then rejects submit.
        if (data != null) {
        	Bundle bundleData = data.getExtras();
            bank_name = bundleData.getString("bank_name");
            id_bank = bundleData.getString("id_bank");
            if (bank_name != null) {
            	brank_mingcheng.setText(bank_name);
            }else {
            	brank_mingcheng.setText("");
            }
        }
     }
	
	@Override
	public void onResume() {
		// This page name must match the one ended in onPause so the analytics page span pairs up.
		super.onResume();
		//分析统计
		MobclickAgent.onPageStart("提现申请提交");
		MobclickAgent.onResume(this);
	}
	 
	@Override
	public void onPause() {
		super.onPause();
		//分析统计
		MobclickAgent.onPageEnd("提现申请提交"); 
		MobclickAgent.onPause(this);
	}
}
