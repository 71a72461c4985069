/*
 * Home screen that stacks three order-list fragments (waiting, accepted, finished) in one
 * container and shows one at a time as the tab radio group changes, with a button that opens
 * UserInfo. A broadcast receiver registered in onCreate and unregistered in onDestroy reloads the
 * lists that an order move affects. The fragment fields are set in onCreate before the
 * registration, so they exist before any broadcast can arrive.
 */
package com.app.ekx.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.RadioGroup;

import com.app.ekx.service.order.AlreadyReceiveOrders;
import com.app.ekx.service.order.FinishReceiveOrders;
import com.app.ekx.service.order.NotReceiveOrders;
import com.app.ekx.service.util.AppManager;

/**
 * 主界面：未接、已接、已完成三个订单列表和个人信息入口
 */
public class HomeActivity extends BaseActivity {

	private NotReceiveOrders notReceiveOrders;
	private AlreadyReceiveOrders alreadyReceiveOrders;
	private FinishReceiveOrders finishReceiveOrders;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_activity);
		AppManager.getInstance().addActivity(this);

		notReceiveOrders = new NotReceiveOrders();
		notReceiveOrders.setActivity(this);
		alreadyReceiveOrders = new AlreadyReceiveOrders();
		alreadyReceiveOrders.setActivity(this);
		finishReceiveOrders = new FinishReceiveOrders();
		finishReceiveOrders.setActivity(this);
		// All three are added in one transaction and two are hidden, so the waiting list shows
		// first. Tab switches then only hide and show the existing fragments instead of rebuilding
		// them.
		getSupportFragmentManager().beginTransaction().add(R.id.content_frame, notReceiveOrders)
				.add(R.id.content_frame, alreadyReceiveOrders).add(R.id.content_frame, finishReceiveOrders)
				.hide(alreadyReceiveOrders).hide(finishReceiveOrders).commit();

		RadioGroup tabView = (RadioGroup) findViewById(R.id.tab_view);
		tabView.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Any id other than the two named tabs, including the first tab, selects the
				// waiting list.
				Fragment shown = checkedId == R.id.already_receive ? alreadyReceiveOrders
						: checkedId == R.id.finish_receive ? finishReceiveOrders : notReceiveOrders;
				// Hiding all three and then showing one means no record of the visible fragment is
				// needed.
				getSupportFragmentManager().beginTransaction().hide(notReceiveOrders).hide(alreadyReceiveOrders)
						.hide(finishReceiveOrders).show(shown).commit();
			}
		});
		findViewById(R.id.user_info).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(HomeActivity.this, UserInfo.class));
			}
		});

		IntentFilter filter = new IntentFilter("REFRESH_RECEIVER_NOT");
		filter.addAction("REFRESH_RECEIVER_ALREADY");
		registerReceiver(refreshReceiver, filter);
	}

	/** 接单后刷新未接和已接列表，完成订单后刷新已接和已完成列表 */
	private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Any other action, which with this filter can only be REFRESH_RECEIVER_ALREADY, takes
			// the else branch.
			if ("REFRESH_RECEIVER_NOT".equals(intent.getAction())) {
				notReceiveOrders.onRefresh();
				alreadyReceiveOrders.onRefresh();
			} else {
				alreadyReceiveOrders.onRefresh();
				finishReceiveOrders.onRefresh();
			}
		}
	};

	@Override
	protected void onDestroy() {
		// Pairs with the registration in onCreate; leaving it registered would leak the receiver.
		unregisterReceiver(refreshReceiver);
		super.onDestroy();
	}
}
