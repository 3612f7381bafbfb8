/*
 * Shows customer rows in a RecyclerView for CustomerActivity, keeping its own list that loadMore
 * appends to and addItem replaces. Each row holds the customer id as text, and the row, arrive and
 * leave clicks parse it back. A row tap opens ReportActivity for that id. Arrive and leave send
 * the shared Constant.latlng position, filled by SplashActivity's location listener, to
 * CustomerServiceImpl.addLocation with a type flag.
 */
package com.solvitix.upun.adapter;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solvitix.upun.R;
import com.solvitix.upun.activity.CustomerActivity;
import com.solvitix.upun.activity.ReportActivity;
import com.solvitix.upun.entity.CustomerList;
import com.solvitix.upun.service.CustomerServiceImpl;
import com.solvitix.upun.util.Constant;
import com.solvitix.upun.util.Latlng;

import java.util.ArrayList;
import java.util.List;

//adapter适配类
public class CustomerAdapter extends RecyclerView.Adapter{
    /**
     * Its getContext() is used for inflation, and its activity field is used for intents and
     * toasts.
     */
    private CustomerActivity context;
    /**
     * Owned by the adapter and starts empty; it changes only through loadMore and addItem.
     */
    private List<CustomerList> datas  = new ArrayList<CustomerList>();
    private CustomerServiceImpl service;//控制类

    public CustomerAdapter(CustomerActivity context) {
        this.context = context;
        service = new CustomerServiceImpl(context);


    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context.getContext()).inflate(R.layout.layout_customer_item,parent, false);
        return new MyHolder(view);
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MyHolder mHolder = (MyHolder) holder;
        mHolder.tv_customer_item_address.setText(datas.get(position).getAddress());
        // The id shown here is the only source the click handlers use, so it must stay plain
        // integer text or Integer.valueOf will throw.
        mHolder.tv_customer_item_c_id.setText(datas.get(position).getId().toString());
        mHolder.tv_customer_item_name.setText(datas.get(position).getName());
        mHolder.tv_customer_item_time.setText(datas.get(position).getLast_time());


    }
    //添加列表数据
    public void loadMore(List<CustomerList> cuslist){
        // Appends a page to the end: 10 existing rows plus a page of 10 gives 20, followed by a
        // full refresh.
        datas.addAll(cuslist);
        notifyDataSetChanged();
    }
    //刷新列表数据
    public void addItem(List<CustomerList> cuslist){
        // Passing the list itself to removeAll empties it. The new page then replaces the old
        // rows, and an empty page leaves the list empty.
        datas.removeAll(datas);
        datas.addAll(cuslist);
        notifyDataSetChanged();
    }

    //item
    class MyHolder extends RecyclerView.ViewHolder{
        public TextView tv_customer_item_name;
        public TextView tv_customer_item_address;
        public TextView tv_customer_item_time;
        public TextView tv_customer_item_c_id;
        public LinearLayout ll_customer_item;
        public TextView tv_customer_item_arrive , tv_customer_item_leave;//到达，离开
        public MyHolder(View itemView) {
            super(itemView);
            tv_customer_item_name = itemView.findViewById(R.id.tv_customer_item_name);
            tv_customer_item_address = itemView.findViewById(R.id.tv_customer_item_address);
            tv_customer_item_time = itemView.findViewById(R.id.tv_customer_item_time);
            tv_customer_item_c_id = itemView.findViewById(R.id.tv_customer_item_c_id);
            ll_customer_item = itemView.findViewById(R.id.ll_customer_item);
            tv_customer_item_arrive = itemView.findViewById(R.id.tv_customer_item_arrive);
            tv_customer_item_leave = itemView.findViewById(R.id.tv_customer_item_leave);
            //item的点击事件配置
            ll_customer_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent toIntent = new Intent(context.activity,ReportActivity.class);
                    toIntent.putExtra("c_id",Integer.valueOf(tv_customer_item_c_id.getText().toString()));
                    context.activity.startActivity(toIntent);
                }
            });
            //到达
            tv_customer_item_arrive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // If no position object exists, a failure toast is shown and nothing is sent.
                    Latlng latlng = Constant.latlng;
                    if(latlng==null){
                        Toast.makeText(context.activity,R.string.customer_location_save_fail,Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Type 0 records an arrival; the leave handler below sends 1 with the same
                    // position and id.
                    service.addLocation(latlng,0,Integer.valueOf(tv_customer_item_c_id.getText().toString()));
                }
            });
            //离开
            tv_customer_item_leave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Latlng latlng = Constant.latlng;
                    if(latlng==null){
                        Toast.makeText(context.activity,R.string.customer_location_save_fail,Toast.LENGTH_SHORT).show();
                        return;
                    }
                    service.addLocation(latlng,1,Integer.valueOf(tv_customer_item_c_id.getText().toString()));
                }
            });
        }
    }

}
