/*
 * Shows the signed-in member's profile and skill names, and links to the password and profile edit
 * screens. onCreate wires the views, then loadData runs two parameterized queries keyed by
 * MEMBER_CODE from shared preferences on a worker thread. It keeps the result lists in fields and
 * posts back to the main thread to fill the views. In each list, entry 0 is a status row holding
 * "code", and data rows start at entry 1. The edit button is only wired once profile data arrives.
 * When UpdateUserInfo returns RESULT_OK, loadData runs again.
 */
package com.app.ekx.service;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.app.ekx.service.util.AppManager;
import com.app.ekx.service.util.CommService;
import com.app.ekx.service.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;

public class UserInfo extends BaseActivity {
	private TextView userName, userSex, userCash, userSkill, userPhone,
			userEmail, user_isceritfy, user_info_account;
	private Button updateInfo, updatePWD;
	private ArrayList<HashMap<String, String>> skillList;
	private ArrayList<HashMap<String, String>> infoList;
	private Handler mHandler = new Handler();
	private SharedPreferences preferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.userinfo_activity);
		AppManager.getInstance().addActivity(this);
		preferences = getSharedPreferences("user_info", MODE_PRIVATE);
		initView();
		loadData();
	}

	/**
	 * Both queries run on one worker thread, one after the other, and their results are read only
	 * inside the posted runnable.
	 */
	private void loadData() {
		new Thread() {
			public void run() {
				try {
					String skisql = "SELECT m.member_code,wc.class_name,wcn.name FROM  p2p_MemberAbility AS ma"
							+ "\tLEFT JOIN  WS_MEMBER AS m "
							+ "\tON m.member_code=ma.member_code"
							+ "\tLEFT JOIN WS_COMMODITY AS wc "
							+ "\tON ma.server_clazzs=wc.comdy_class_id "
							+ "\tLEFT JOIN ws_commodity_name AS wcn "
							+ "\tON ma.serbver_code=wcn.comdity_id "
							+ "\tWHERE wc.orgid='ekx' AND m.member_code=?";
					String infosql = "SELECT member_code,mem_name,gender,birthday,cash,wshop_name,isceritfy,phone,email from ws_member where member_code=?";
					String memberCode = preferences.getString("MEMBER_CODE", "");
					skillList = CommService.query(UserInfo.this, skisql,
							Utils.getDateEN(), memberCode);
					infoList = CommService.query(UserInfo.this, infosql,
							Utils.getDateEN(), memberCode);
					mHandler.post(new Runnable() {
						public void run() {

							// A status of 200 with no data row only logs; the views keep whatever
							// they showed before.
							if (null != infoList && Integer.parseInt(infoList.get(0).get("code")
									.toString()) == 200) {
								if (null != infoList && infoList.size() > 1) {
									userInfo(infoList.get(1));
								} else {
									System.err.println("回去用户信息失败！");
								}
							}
							if (null != skillList && Integer.parseInt(skillList.get(0).get("code")
									.toString()) == 200) {
								// When only the status row exists, userSkill is skipped, so
								// earlier skill text remains after a reload.
								if (null != skillList && skillList.size() > 1) {
									userSkill();
								} else {
									System.err.println("获取用户技能失败！");
								}
							}
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	private void initView() {
		userName = (TextView) findViewById(R.id.user_info_name_content);
		userSex = (TextView) findViewById(R.id.user_info_sex_content);
		userCash = (TextView) findViewById(R.id.user_info_cash);
		userSkill = (TextView) findViewById(R.id.user_info_skill_content);
		userPhone = (TextView) findViewById(R.id.user_info_phone_content);
		userEmail = (TextView) findViewById(R.id.user_info_email_content);
		user_info_account = (TextView) findViewById(R.id.user_info_account);
		user_isceritfy = (TextView) findViewById(R.id.user_info_isceritfy_content);
		updateInfo = (Button) findViewById(R.id.user_info_update);
		updatePWD = (Button) findViewById(R.id.update_pwd);
		updatePWD.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(UserInfo.this, UpdatePWD.class);
				startActivity(intent);
			}
		});
	}

	private void userInfo(final HashMap<String, String> info) {
		userName.setText(info.get("MEM_NAME"));
		// 性别可以为空（修改资料界面也允许），为空时不显示性别图标
		int sex = TextUtils.isEmpty(info.get("GENDER")) ? 0 : Integer.parseInt(info.get("GENDER"));
		if (sex == 1) {
			userSex.setBackgroundResource(R.drawable.xing_bie_nan);
		} else if (sex == 2) {
			userSex.setBackgroundResource(R.drawable.xing_bie_nv);
		}
		// ISCERITFY values 1, 2 and 3 select a label, and only 2 and 3 change the text colour; any
		// other value leaves the layout's text untouched.
		int isceritfy = Integer.parseInt(info.get("ISCERITFY"));
		if (isceritfy == 1) {
			user_isceritfy.setText("会员未认证");
		} else if (isceritfy == 2) {
			user_isceritfy.setText("已认证会员");
			user_isceritfy.setTextColor(getResources().getColor(R.color.green));
		} else if (isceritfy == 3) {
			user_isceritfy.setText("会员认证失败！");
			user_isceritfy.setTextColor(getResources().getColor(R.color.red));
		}
		userCash.setText(info.get("CASH"));
		user_info_account.setText(info.get("WSHOP_NAME"));
		userPhone.setText(info.get("PHONE"));
		userEmail.setText(info.get("EMAIL"));
		// Set here rather than in initView, so the button does nothing until the profile loads,
		// and each reload binds it to the newest map.
		updateInfo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(UserInfo.this, UpdateUserInfo.class);
				// The map is the data row itself, which UpdateUserInfo reads by the same
				// upper-case keys.
				intent.putExtra("user_info", info);
				startActivityForResult(intent, 1);
			}
		});
	}

	private void userSkill() {
		StringBuffer content = new StringBuffer();
		// Starts at 1 to skip the status row and puts newlines only between names, e.g. rows
		// [status, A, B] give "A\nB".
		for (int i = 1; i < skillList.size(); i++) {
			if (i == 1) {
				content.append(skillList.get(i).get("NAME"));
			} else {
				content.append("\n" + skillList.get(i).get("NAME"));
			}
		}
		userSkill.setText(content);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any request code counts; only RESULT_OK triggers a reload, so backing out of the edit
		// screen keeps the current data.
		if (resultCode == RESULT_OK) {
			loadData();
		}
	}

}
