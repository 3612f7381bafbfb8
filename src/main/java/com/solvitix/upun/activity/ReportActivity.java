/*
 * Paged list of follow-up reports for one customer, whose ID comes in the "c_id" intent extra.
 * onCreate looks up the views and builds ReportServiceImpl and ReportAdapter with that ID. It then
 * sets up the refresh, back, list and add handlers and requests page 1. Pull-to-refresh resets
 * page to 1 and reloads, and stopping at the bottom of the list requests the next page. invalidate
 * takes the wrapped model as a list of ReportList, then either shows the empty hint or hands the
 * rows to the adapter, and re-enables loading through flag.
 */
package com.solvitix.upun.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvitix.upun.R;
import com.solvitix.upun.adapter.ReportAdapter;
import com.solvitix.upun.base.BaseActivity;
import com.solvitix.upun.entity.ReportList;
import com.solvitix.upun.service.ReportServiceImpl;
import com.solvitix.upun.util.ModelWrapper;

import java.util.ArrayList;
import java.util.List;

public class ReportActivity extends BaseActivity {

    //申明下拉刷新控件
    private SwipeRefreshLayout swl_report_list;

    //返回按钮
    private ImageView iv_report_list_back;

    //申明RecyclerView
    private RecyclerView rcv_report_list;
    //申明RecyclerView适配器
    private ReportAdapter adapter;
    //申明线性布局器
    private LinearLayoutManager linearLayoutManager;
    //最后一个可见条目
    private int lastVisibleItem;
    //条目数量
    private int totalItemCount;
    //加载更多
    private LinearLayout ll_report_load_more;
    //加载更多
    private TextView tv_report_load_more;
    //日跟进添加按钮
    private ImageView iv_report_add;

    //日跟进数据获取类
    private ReportServiceImpl reportService;

    //记录页数
    private int page = 1;

    //客户ID
    private Integer c_id;

    //日跟进列表集合(接收Json)
    private List<ReportList> reportList;

    //日跟进列表为空时提示性文字
    private TextView tv_report_item_is_null;

    private String tag = "---ReportActivity---";

    //控制加载更多执行次数
    private boolean flag = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_report);

        ll_report_load_more = findViewById(R.id.ll_report_load_more);
        tv_report_load_more = findViewById(R.id.tv_report_load_more);
        tv_report_item_is_null = findViewById(R.id.tv_report_item_is_null);

        reportService = new ReportServiceImpl(this);

        // A missing extra yields 0, which is still sent as the customer ID to both the service and
        // the adapter.
        c_id = getIntent().getIntExtra("c_id", 0);

        rcv_report_list = findViewById(R.id.rcv_report_list);
        adapter = new ReportAdapter(this, c_id);
        // Created before any listener or request can use it; the refresh, scroll and invalidate
        // code all read this one list.
        reportList = new ArrayList<>();

        // initRecycler needs rcv_report_list, which is looked up above, and all setup finishes
        // before the first request.
        initSwipe();
        initBack();
        initRecycler();
        initAdd();

        reportService.getReportList(c_id, page);
    }

    private void initAdd() {
        //日跟进添加
        iv_report_add = findViewById(R.id.iv_report_add);
        iv_report_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ReportActivity.this, ReportAddActivity.class);
                //传递客户ID到ReportAddActivity
                intent.putExtra("c_id", c_id);
                startActivity(intent);
                // This list screen finishes when the add screen opens, so it is not left on the
                // back stack behind it.
                finish();
            }
        });
    }

    /**
     * 初始化RecyclerView配置相关
     */
    private void initRecycler() {
        rcv_report_list.setAdapter(adapter);
        //初始化线性布局器,分别传递上下文对象,方向,是否反转
        linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        //给RecyclerView设置布局器
        rcv_report_list.setLayoutManager(linearLayoutManager);

        //为RecyclerView设置动画
        rcv_report_list.setItemAnimator(new DefaultItemAnimator());

        rcv_report_list.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                //如果滚动状态为静止
                //最后一个可见条目+1等于条目总数量表示滑动的时已经拉到底部
                //日跟进列表大于0,为了防止数据为空时触发
                Log.e("-------", "1111111111111");
                // Example: 15 rows with row 14 visible last gives 14 + 1 == 15, so stopping there
                // triggers a load while flag is still true.
                if (newState == RecyclerView.SCROLL_STATE_IDLE
                        && lastVisibleItem + 1 == totalItemCount
                        && reportList.size() > 0 && flag) {
                    //切换加载更多状态
                    tv_report_load_more.setText("正在加载~");
                    //设置可见
                    ll_report_load_more.setVisibility(View.VISIBLE);

                    // Stays false until invalidate receives a non-empty page. An empty page leaves
                    // bottom loading off, and refresh does not reset it.
                    flag = false;
                    //先移除已加载的数据，只保留下一页返回的数据
                    reportList.removeAll(reportList);

                    //在page的基础上累加
                    page += 1;

                    // page is raised before the call, so this requests page 2 after the first page
                    // and page 3 after the second.
                    reportService.getReportList(c_id, page);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // These two fields are updated on every scroll step and read when scrolling stops.
                super.onScrolled(recyclerView, dx, dy);
                //获取条目总数量
                totalItemCount = linearLayoutManager.getItemCount();
                //获取界面最后一个可见条目
                lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
            }
        });
    }

    private void initBack() {
        iv_report_list_back = findViewById(R.id.iv_report_list_back);
        iv_report_list_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only finishes this screen; no result is returned.
                finish();
            }
        });
    }

    /**
     * 初始化下拉刷新配置相关
     */
    private void initSwipe() {
        swl_report_list = findViewById(R.id.swl_report_list);
        //设置进度条背景颜色
        swl_report_list.setProgressBackgroundColorSchemeResource(android.R.color.white);
        //设置下拉刷新进度条颜色(可为多个)
        swl_report_list.setColorSchemeResources(
                R.color.colorAccent,
                R.color.colorPrimary,
                R.color.colorPrimaryDark);
        swl_report_list.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                tv_report_item_is_null.setVisibility(View.GONE);
                // Empties the list so the page-1 results reach adapter.addItem without older rows.
                reportList.removeAll(reportList);

                page = 1;
                reportService.getReportList(c_id, page);

                // Stops the spinner right after sending the request rather than when the data
                // arrives.
                swl_report_list.setRefreshing(false);
            }
        });
    }

    @Override
    public void invalidate(ModelWrapper modelWrapper) {
        // A non-List model throws ClassCastException here, and element types are not checked by
        // the cast.
        List<ReportList> data = (List<ReportList>) modelWrapper.getModel();
        if (data != null && data.size() > 0) {
            reportList.addAll(data);

            //日跟进列表不为空时隐藏加载更多条目并允许再次加载
            if (reportList.size() > 0) {
                ll_report_load_more.setVisibility(View.GONE);

                flag = true;
            }

            //判断page是否是第一页，若不是，追加数据
            if (page != 1) {

                //追加数据后隐藏加载更多条目
                ll_report_load_more.setVisibility(View.GONE);
                //追加数据
                adapter.loadMore(reportList);

            } else {
                // On page 1, reportList holds only this page's rows, since it started empty or was
                // cleared by refresh.
                adapter.addItem(reportList);
            }
        } else {
            //第一页无数据时显示提示性文字,并隐藏加载更多条目
            if (page == 1) {
                // Only an empty first page shows the hint; an empty later page hides the loading
                // row and leaves the adapter untouched.
                tv_report_item_is_null.setVisibility(View.VISIBLE);
            }
            ll_report_load_more.setVisibility(View.GONE);
        }
    }
}
