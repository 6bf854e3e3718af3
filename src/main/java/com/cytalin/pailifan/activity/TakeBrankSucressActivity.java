/*
 * Shows the result of a withdrawal: the amount, the bank name with the card's last four digits,
 * and the expected arrival time, all taken from Intent extras. onCreate registers the activity
 * with ScreenManagers, and both the back button and the complete button call its exit().
 */
package com.cytalin.pailifan.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.cytalin.pailifan.R;
import com.cytalin.pailifan.utils.ScreenManagers;
import com.cytalin.pailifan.utils.SpUtil;
import com.cytalin.pailifan.view.CustomButtonTextView;
import com.cytalin.pailifan.view.CustomTextView;
import com.umeng.analytics.MobclickAgent;

/**
 * 提现成功的显示页面
 *
 */
public class TakeBrankSucressActivity extends Activity implements View.OnClickListener{
	private CustomTextView back;/**返回键**/
	private CustomTextView brank_money;/**余额钱数显示**/
	private CustomTextView brank_name;/**银行名称显示**/
	private CustomTextView amount_time;/**到账时间**/
	private CustomButtonTextView goTake;/**完成**/
	SpUtil sp;
	String amount;/**余额**/
	String bank_branch;/**银行名字**/
	String bank_cardno;/**银行账号**/
	Context context;
	ScreenManagers sc;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context=this;
		setContentView(R.layout.activity_takebranksucress);
		back=(CustomTextView) findViewById(R.id.retbtn);
		brank_name=(CustomTextView) findViewById(R.id.take_brankname);
		brank_money=(CustomTextView) findViewById(R.id.take_money);
		amount_time=(CustomTextView) findViewById(R.id.money);
		goTake=(CustomButtonTextView) findViewById(R.id.givebankmoney);
		sp=new SpUtil(context);
		// Runs after the views are found because it writes into brank_name and brank_money.
		getString();
		goTake.setOnClickListener(this);
		back.setOnClickListener(this);
		sc=ScreenManagers.getScreenManager();
		sc.addActivity(this);
		// Without this extra the arrival-time view keeps its layout text; with "2天" it shows
		// "预计2天前到账".
		String amount_times=getIntent().getStringExtra("amount_time");//到账时间
		if (amount_times!=null) {
			amount_time.setText("预计"+amount_times+"前到账");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.retbtn:/**返回**/
			// Back calls sc.exit() and then also finishes this activity; the complete button below
			// calls only sc.exit().
			sc.exit();
			finish();
			break;
		case R.id.givebankmoney:/**完成提现**/
			sc.exit();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("sucessScreen"); //统计页面
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("sucessScreen");
		MobclickAgent.onResume(this);
		
	}
	/**
	 * 获取传过来的参数
	 */
	public void getString(){
		// The amount comes from the extra named "show".
		amount=getIntent().getStringExtra("show");
		bank_cardno=getIntent().getStringExtra("bank_cardno");
		bank_branch=getIntent().getStringExtra("bank_name");
		// The card line is built only when bank_name was passed, and expects bank_cardno with at
		// least four characters; substring keeps the last four, e.g. "6222000012345678" gives
		// "尾号5678".
		if (bank_branch!=null) {
			String card=bank_cardno.substring(bank_cardno.length()-4);
			brank_name.setText(bank_branch+"  尾号"+card);  /**银行账号显示**/
		}
		if (amount!=null) {
			// Prefixes the yuan sign, e.g. "100.00" shows as "¥100.00".
			brank_money.setText("¥"+amount);
		}
		
	}
}
