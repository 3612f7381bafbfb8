/*
 * Shows a customer's reports in a RecyclerView for ReportActivity. loadMore appends to the
 * adapter's own list and addItem replaces it. Each row stores the report id as text, which the
 * detail and update buttons parse back. Update finishes the list screen and passes both the report
 * id and the customer id given at construction to ReportServiceImpl.
 */
package com.solvitix.upun.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solvitix.upun.R;
import com.solvitix.upun.activity.ReportActivity;
import com.solvitix.upun.entity.ReportList;
import com.solvitix.upun.service.ReportServiceImpl;

import java.util.ArrayList;
import java.util.List;

//adapter适配类
public class ReportAdapter extends RecyclerView.Adapter{
    private ReportActivity context;
    private List<ReportList> datas  = new ArrayList<ReportList>();
    private ReportServiceImpl service;//控制类
    /**
     * Given at construction and used only by the update action, so it must match the customer
     * whose reports are listed.
     */
    private int c_id;//客户id
    public ReportAdapter(ReportActivity context,int c_id) {
        this.context = context;
        service = new ReportServiceImpl(context);
        this.c_id = c_id;

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The ReportActivity itself is the inflation context.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_report_item,parent, false);
        return new MyHolder(view);
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MyHolder mHolder = (MyHolder) holder;
        mHolder.tv_report_item_content.setText(datas.get(position).getContent());
        // Both buttons read this text back with Integer.valueOf, so it must stay plain integer
        // text.
        mHolder.tv_report_item_r_id.setText(datas.get(position).getId().toString());
        mHolder.tv_report_item_time.setText(datas.get(position).getLast_time());
        mHolder.tv_report_item_title.setText(datas.get(position).getTitle());

    }
    //添加列表数据
    public void loadMore(List<ReportList> reportlist){
        // Appends a page and refreshes the whole list; earlier rows are kept.
        datas.addAll(reportlist);
        notifyDataSetChanged();
    }
    //刷新列表数据
    public void addItem(List<ReportList> reportlist){
        // removeAll on the list itself empties it before the new page is added, so an empty page
        // clears the screen.
        datas.removeAll(datas);
        datas.addAll(reportlist);
        notifyDataSetChanged();
    }

    //item
    class MyHolder extends RecyclerView.ViewHolder{
        public TextView tv_report_item_title;
        public TextView tv_report_item_content;
        public TextView tv_report_item_time;
        public TextView tv_report_item_r_id;
        public TextView tv_report_item_detail;
        public TextView tv_report_item_update;
        public MyHolder(View view) {
            super(view);
            tv_report_item_title = view.findViewById(R.id.tv_report_item_title);
            tv_report_item_content = view.findViewById(R.id.tv_report_item_content);
            tv_report_item_time = view.findViewById(R.id.tv_report_item_time);
            tv_report_item_r_id = view.findViewById(R.id.tv_report_item_r_id);
            tv_report_item_detail = view.findViewById(R.id.tv_report_item_detail);
            tv_report_item_update = view.findViewById(R.id.tv_report_item_update);
            //详情
            tv_report_item_detail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String r_id = tv_report_item_r_id.getText().toString();
                    // Asks the service for the detail of the report whose id is shown in this row.
                    service.getReportDetail(Integer.valueOf(r_id));
                }
            });
            //修改
            tv_report_item_update.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String r_id = tv_report_item_r_id.getText().toString();
                    // The list screen is finished before the service is asked for the update
                    // screen, so leaving that screen does not return to this list instance.
                    context.finish();
                    service.jumpReportUpdate(Integer.valueOf(r_id),c_id);
                }
            });
        }
    }
}
