/*
 * Screen that shows customers in a paged list with pull-to-refresh and bottom-of-list loading.
 * initView looks up the views, reads s_id from CacheUtil, sets up the list and refresh handlers,
 * then requests page 1 from CustomerServiceImpl. Both the refresh and scroll listeners change page
 * and call the service again. invalidate takes the wrapped model as a list of CustomerList, then
 * either shows the empty hint or hands the rows to the adapter, and re-enables loading through
 * flag. The shared fields page, flag and customerList connect the listeners to invalidate.
 */
package com.solvitix.upun.activity;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvitix.upun.R;
import com.solvitix.upun.adapter.CustomerAdapter;
import com.solvitix.upun.base.BaseFragmentActivity;
import com.solvitix.upun.entity.CustomerList;
import com.solvitix.upun.service.CustomerServiceImpl;
import com.solvitix.upun.util.CacheUtil;
import com.solvitix.upun.util.ModelWrapper;

import java.util.ArrayList;
import java.util.List;

public class CustomerActivity extends BaseFragmentActivity {

    //申明下拉刷新控件
    private SwipeRefreshLayout swl_customer_list;

    //申明RecyclerView
    private RecyclerView rcv_customer_list;
    //申明RecyclerView适配器
    private CustomerAdapter adapter;
    //申明线性布局器
    private LinearLayoutManager linearLayoutManager;
    //最后一个可见条目
    private int lastVisibleItem;
    //条目数量
    private int totalItemCount;
    //加载更多
    private LinearLayout ll_load_more;
    //加载更多
    private TextView tv_load_more;

    //客户列表数据获取类
    private CustomerServiceImpl customerService;

    //记录页数
    private int page = 1;

    /**
     * Read once in initView from CacheUtil; the refresh and load-more calls reuse this value,
     * while the first request reads the cache again.
     */
    private Integer s_id;

    //客户列表集合(接收Json)
    private List<CustomerList> customerList = new ArrayList<>();

    //客户列表为空时提示性文字
    private TextView tv_customer_item_is_null;

    private String tag = "---CustomerActivity---";

    //控制加载更多执行次数
    private boolean flag = true;

    @Override
    public View initView() {
        View view = View.inflate(activity, R.layout.activity_customer, null);

        swl_customer_list = view.findViewById(R.id.swl_customer_list);
        rcv_customer_list = view.findViewById(R.id.rcv_customer_list);

        ll_load_more = view.findViewById(R.id.ll_load_more);
        tv_load_more = view.findViewById(R.id.tv_load_more);

        tv_customer_item_is_null = view.findViewById(R.id.tv_customer_item_is_null);

        customerService = new CustomerServiceImpl(this);
        adapter = new CustomerAdapter(this);

        rcv_customer_list.setAdapter(adapter);

        s_id = CacheUtil.getInteger(activity, "s_id");

        initRecy();
        initSwipeRefresh();

        // Requests page 1, because page still holds its initial value here.
        customerService.getCustomerList(CacheUtil.getInteger(activity, "s_id"), page);
        return view;
    }

    /**
     * 初始化RecyclerView配置相关
     */
    private void initRecy() {
        //初始化线性布局器,分别传递上下文对象,方向,是否反转
        linearLayoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        //给RecyclerView设置布局器
        rcv_customer_list.setLayoutManager(linearLayoutManager);

        //为RecyclerView设置动画
        rcv_customer_list.setItemAnimator(new DefaultItemAnimator());
    }

    /**
     * 初始化下拉刷新配置相关
     */
    private void initSwipeRefresh() {
        //设置进度条背景颜色
        swl_customer_list.setProgressBackgroundColorSchemeResource(android.R.color.white);
        //设置下拉刷新进度条颜色(可为多个)
        swl_customer_list.setColorSchemeResources(
                R.color.colorAccent,
                R.color.colorPrimary,
                R.color.colorPrimaryDark);
        swl_customer_list.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Log.e("-------", "111111111111111");
                tv_customer_item_is_null.setVisibility(View.GONE);
                // Empties the shared list so the page-1 result replaces, rather than extends, what
                // invalidate passes to adapter.addItem.
                customerList.removeAll(customerList);

                page = 1;
                customerService.getCustomerList(s_id, page);

                // The spinner is stopped right after the request is sent, not when the result
                // arrives in invalidate.
                swl_customer_list.setRefreshing(false);
            }
        });

        //为RecyclerView滚动事件监听
        rcv_customer_list.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                //如果滚动状态为静止
                //最后一个可见条目+1等于条目总数量表示滑动的时已经拉到底部
                //客户列表大于0,为了防止数据为空时触发
                if (newState == RecyclerView.SCROLL_STATE_IDLE
                        && lastVisibleItem + 1 == totalItemCount
                        && customerList.size() > 0 && flag) {
                    //切换加载更多状态
                    tv_load_more.setText("正在加载~");
                    //设置可见
                    ll_load_more.setVisibility(View.VISIBLE);

                    // Blocks further triggers while this page is pending. invalidate sets it back
                    // to true only when a non-empty page arrives, so an empty page leaves bottom
                    // loading off, and refresh does not reset it.
                    flag = false;
                    //先移除已加载的数据，只保留下一页返回的数据
                    customerList.removeAll(customerList);

                    //在page的基础上累加
                    page += 1;

                    // Example: with 10 rows, lastVisibleItem 9 plus 1 equals totalItemCount 10, so
                    // page goes from 1 to 2 before this call.
                    customerService.getCustomerList(s_id, page);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Cached here because onScrollStateChanged gets no position data of its own; the
                // values reflect the last scroll movement.
                super.onScrolled(recyclerView, dx, dy);
                //获取条目总数量
                totalItemCount = linearLayoutManager.getItemCount();
                //获取界面最后一个可见条目
                lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
            }
        });
    }

    @Override
    public void invalidate(ModelWrapper modelWrapper) {
        // The model is assumed to be a List of CustomerList. A non-List model throws
        // ClassCastException here, and element types are not checked by the cast.
        List<CustomerList> data = (List<CustomerList>) modelWrapper.getModel();
        if (data != null && data.size() > 0) {
            customerList.addAll(data);

            //客户列表不为空时隐藏加载更多条目并允许再次加载
            if (customerList.size() > 0) {
                ll_load_more.setVisibility(View.GONE);

                flag = true;
            }

            //判断page是否是第一页，若不是，追加数据
            if (page != 1) {

                //追加数据后隐藏加载更多条目
                ll_load_more.setVisibility(View.GONE);
                //追加数据
                adapter.loadMore(customerList);

            } else {
                // On page 1, customerList holds only this page's rows, since it started empty or
                // was cleared by refresh.
                adapter.addItem(customerList);
            }
        } else {
            //第一页无数据时显示提示性文字,并隐藏加载更多条目
            if (page == 1) {
                // Only an empty first page shows the hint; an empty later page just hides the
                // loading row and leaves the adapter untouched.
                tv_customer_item_is_null.setVisibility(View.VISIBLE);
            }
            ll_load_more.setVisibility(View.GONE);
        }
    }
}
