/*
 * Shows the current member's pending orders, meaning dispatch status 0, in a pull-to-refresh
 * XListView, loaded page by page through CommService.query. onCreateView, onRefresh and onLoadMore
 * each start a worker thread that runs initData, which stores the result in qureyList and sends a
 * status Message to handler. A Runnable posted to mHandler then reads qureyList on the UI thread
 * and copies its data rows into dlist. dlist, qureyList, currentPage and pageSize are shared by
 * those threads. setActivity must be called before the view is created.
 */
package com.app.ekx.service.order;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.ekx.service.R;
import com.app.ekx.service.util.CommService;
import com.app.ekx.service.util.Utils;
import com.app.ekx.service.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 
 * @Description 未接订单
 */
public class NotReceiveOrders extends Fragment implements XListView.IXListViewListener {

    /**
     * Context for preferences, queries, the adapter, toasts and dialogs. It is supplied through
     * setActivity.
     */
    private Activity activity;
    private XListView mListView;
    /**
     * Bound to the fragment's creating thread, and workers post their UI work through it.
     */
    private Handler mHandler = new Handler();
    private OrderAdapter mAdapter;
    /**
     * 1-based page used for the OFFSET. A failed load-more steps it back.
     */
    private int currentPage = 1;// 默认页面为第一页
    /**
     * A reload multiplies this by currentPage, and the larger size stays in effect for later
     * pages.
     */
    private int pageSize = 7;// 默认每页显示7条
    /**
     * Index 0 is a status row with "code" and "codeDes", and data rows follow it. It is filled by
     * a worker thread and consumed on the UI thread.
     */
    private ArrayList<HashMap<String, String>> qureyList = null;
    private ProgressBar refresh_pb;
    /**
     * Hint text shown when no rows are loaded.
     */
    private TextView tishi;

    /**
     * Must run before onCreateView, because the network check and initData read this activity.
     */
    public void setActivity(Activity activity) 
    {

        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        RelativeLayout view = initView(inflater);
        // 视图重建时重新加载已显示过的所有行，不接在旧数据后面
        pageSize = pageSize * currentPage;
        // For example, after two pages of 7 rows, pageSize becomes 14 and currentPage becomes 1,
        // so one query with LIMIT 14 OFFSET 0 restores both pages.
        currentPage = 1;
        dlist.clear();
        if (Utils.isNetworkAvailable(activity)) { // 判断本地网络状态
        	refresh_pb.setVisibility(View.VISIBLE);
            // The query runs on a worker thread. Unlike the finished-orders list, it posts the UI
            // update without any pause.
            new Thread() {
                @Override
                public void run() {
					try {
                    	
                        initData();
                        
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                try 
                                {
                                   // Needs status 200 and at least one data row. If the list is
                                   // empty, get(0) throws, and the catch below only hides the
                                   // spinner.
                                   if (qureyList != null && Integer.parseInt(qureyList.get(0).get("code").toString()) == 200 && qureyList.size() > 1) {

									    qureyList.remove(0);
									    dlist.addAll(qureyList);
									    // A full load builds a new adapter over dlist. onLoadMore
									    // only appends to dlist and calls notifyDataSetChanged on
									    // it.
									    mAdapter = new OrderAdapter(activity, dlist, 0);
									    mListView.setAdapter(mAdapter);
									    qureyList.clear();
									    refresh_pb.setVisibility(View.GONE);
									    tishi.setVisibility(View.GONE);
	
									} else {
										
										// Reached for a null result, a status other than 200, or a
										// status row with no data.
										refresh_pb.setVisibility(View.GONE);
										tishi.setVisibility(View.VISIBLE);
									}
                                } catch (Exception e) {
                                	refresh_pb.setVisibility(View.GONE);
                                    e.printStackTrace();
                                }
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                        refresh_pb.setVisibility(View.GONE);
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(activity, "系统数据异常，请检查数据库！",
                                        Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            }.start();
        } else {
            // Without a network no query starts. The dialog's positive button opens the wireless
            // settings screen.
            new AlertDialog.Builder(activity)
                    .setTitle("温馨提示")
                    .setMessage("亲！您的网络连接未打开哦")
                    .setPositiveButton("前往打开",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                        int which) 
                                {

                                    // 跳转到网络页面
                                    Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                                    startActivity(intent);
                                }
                            }).setNegativeButton("取消", null).create().show();
        }

        return view;
    }

    /**
     * Rows currently displayed, collected across pages and cleared before every full reload.
     */
    private ArrayList<HashMap<String, String>> dlist = new ArrayList<HashMap<String, String>>();

    /**
     * Runs on a worker thread. It queries one page into qureyList and reports the status row to
     * handler. Exceptions inside are printed, so callers see qureyList unchanged when the query
     * throws.
     */
    private void initData() throws Exception
    {

    	try 
    	{
        	// MEMBER_CODE defaults to an empty string when it is not stored.
        	SharedPreferences preferences = activity.getSharedPreferences("user_info", Context.MODE_PRIVATE);

            // Selects dispatch records with orstatus 0 for commodity type 3, leaving out
            // data_status 7 and 8, for the member in the single placeholder. For example,
            // currentPage 2 with pageSize 7 gives LIMIT 7 OFFSET 7.
            String sql = " select a.order_code,a.member_code,a.recv_detail,a.recv_name,a.recv_phone,b.orstatus ,a.infocosts "
                    + "from ws_order  a,p2p_dispatchrecod  b,ws_commodity_name c where a.order_code=b.order_code "
                    + "and a.comdity_id=c.comdity_id and b.orstatus = 0  and c.type=3 and a.data_status<>7 and a.data_status<>8 and "
                    + " b.member_code = ?"
                    + " order by b.id limit " + pageSize + " offset " + ((currentPage - 1) * pageSize);

            System.err.println("执行sql=" + sql);
            
            // Passes the SQL, the value of Utils.getDateEN() and the member code to
            // CommService.query.
            qureyList = CommService.query(activity, sql, Utils.getDateEN(), preferences.getString("MEMBER_CODE", ""));
			
			// A status row with no data rows falls to the else branch even when its code is 200. A
			// null result throws here and is caught below.
			if (qureyList.size() > 1) {

				// Statuses 200, 404 and 500 forward codeDes, and others send a fixed text. Only
				// the 200 branch sets what explicitly.
				if (Integer.parseInt(qureyList.get(0).get("code").toString()) == 200) {  // 查询成功

					Message mm = new Message();
					mm.what = 0;
					mm.obj = qureyList.get(0).get("codeDes").toString();
					handler.sendMessage(mm);

				} else if (Integer.parseInt(qureyList.get(0).get("code").toString()) == 404) {

					Message mm = new Message();
					mm.obj = qureyList.get(0).get("codeDes").toString();
					handler.sendMessage(mm);

				} else if (Integer.parseInt(qureyList.get(0).get("code").toString()) == 500) {

					Message mm = new Message();
					mm.obj = qureyList.get(0).get("codeDes").toString();
					handler.sendMessage(mm);

				} else {

					Message mm = new Message();
					mm.obj = "未知的异常";
					handler.sendMessage(mm);
				}

			} else {

				Message mm = new Message();
				mm.obj = "没有加载到数据";
				handler.sendMessage(mm);
			}
		} catch (Exception e) {
			refresh_pb.setVisibility(View.GONE);
			e.printStackTrace();
		}
    }

    /**
     * handleMessage runs on the fragment's creating thread. It logs the text when what is 0 and
     * toasts it otherwise, and it always hides the spinner.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() 
    {

        @Override
        public void handleMessage(Message msg) 
        {
            if (msg.what == 0) 
            {
                System.err.println(msg.obj.toString());
            } else 
            {
                Toast.makeText(activity, msg.obj.toString(), Toast.LENGTH_SHORT).show();
            }
            
            refresh_pb.setVisibility(View.GONE);
        };
    };

    /**
     * 
     * @Description 获取View
     * @param inflater
     * @return
     */
    private RelativeLayout initView(LayoutInflater inflater) {

        // Inflated with no parent and returned by onCreateView.
        RelativeLayout view = (RelativeLayout) inflater.inflate(R.layout.no_receive_orders, null);
        refresh_pb = (ProgressBar) view.findViewById(R.id.not_refresh_pb);
        tishi = (TextView) view.findViewById(R.id.not_refresh_text);
        mListView = (XListView) view.findViewById(R.id.not_order);

        // Turns on the load-more footer. This fragment handles both list callbacks.
        mListView.setPullLoadEnable(true);
        mListView.setXListViewListener(this);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
        {

            @SuppressWarnings("unchecked")
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) 
            {

                @SuppressWarnings("rawtypes")
                HashMap<String, String> data =(HashMap<String, String>)parent.getAdapter().getItem(position);
                Intent intent = new Intent(activity, OrderDetail.class);
                intent.putExtra("tag", "NOT");                        // 标识从哪个界面进入详情界面
                intent.putExtra("data", data);                        // 点击某一条记录获取到的数据  
                // Request code 0 identifies this list's detail screen.
                startActivityForResult(intent, 0);
            }
        });

        return view;
    }

    /**
     * Closes the refresh header and the load-more footer after each attempt, whether it succeeded
     * or not.
     */
    private void onLoad() {

        mListView.stopRefresh();
        mListView.stopLoadMore();
        mListView.setRefreshTime("刚刚");
    }

    /**
     * Pull-to-refresh reloads all rows shown so far in a single query and then sets currentPage
     * back to 1.
     */
    @Override
    public void onRefresh() 
    {

        pageSize = pageSize * currentPage;
        currentPage = 1;
        // Cleared before the worker starts, so the list has no rows until the posted Runnable
        // refills it.
        dlist.clear();

        new Thread() {
            @Override
            public void run() {
                try {
                    initData();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                mHandler.post(new Runnable() {

                    @Override
                    public void run() {

                        try {

                            if (qureyList != null
                                    && Integer.parseInt(qureyList.get(0)
                                            .get("code").toString()) == 200
                                    && qureyList.size() > 1) {
                                qureyList.remove(0);
                                dlist.addAll(qureyList);
                                mAdapter = new OrderAdapter(activity, dlist, 0);
                                mListView.setAdapter(mAdapter);
                                qureyList.clear();
                                tishi.setVisibility(View.GONE);
                            } else {
                                // dlist is already empty here, so the existing adapter is told
                                // about it. mAdapter is null until a first load succeeds.
                                if (mAdapter != null) {
                                    mAdapter.notifyDataSetChanged();
                                }
                                tishi.setVisibility(View.VISIBLE);
                                Toast.makeText(activity, "没有加载到数据！", Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {

                            e.printStackTrace();
                        }
                        // Runs after either branch and after a caught exception.
                        onLoad();
                    }
                });
            }
        }.start();
    }

    /**
     * Load-more queries the next page and appends its rows to dlist.
     */
    @Override
    public void onLoadMore() 
    {

        // Raised before initData reads it so the OFFSET moves past the rows already shown.
        currentPage = currentPage + 1;

        new Thread() 
        {
            @Override
            public void run() 
            {
                try 
                {
                    initData();
                } catch (Exception e) 
                {
                    e.printStackTrace();
                }

                mHandler.post(new Runnable() 
                {

                    @Override
                    public void run() 
                    {

                        try {
                            if (qureyList != null
                                    && Integer.parseInt(qureyList.get(0)
                                            .get("code").toString()) == 200
                                    && qureyList.size() > 1) {
                                qureyList.remove(0);
                                dlist.addAll(qureyList);
                                // Uses the adapter from an earlier full load. If it is null, the
                                // exception is caught and printed.
                                mAdapter.notifyDataSetChanged();
                                qureyList.clear();
                            } else {
                                currentPage = currentPage - 1; // 这一页没加载到，下次还加载它
                                Toast.makeText(activity, "没有加载到数据！", Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        onLoad();
                    }
                });
            }
        }.start();

    }

	/**
	 * Adds nothing beyond the superclass teardown.
	 */
	@Override
	public void onDestroy() 
	{

		super.onDestroy();
	}
	

}
