/*
 * Shows TaskListBean rows with a title, content text and a drawable icon, and forwards row clicks
 * to an optional OnRecyItemClickListener. The click handler is attached once per holder in
 * onCreateViewHolder. It resolves the bean from the holder's current adapter position, so the
 * listener can be set through setOnRecyItemClickListener either before or after rows exist.
 */
package com.renvora.home.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvora.guide.TaskListBean;
import com.renvora.mpos.R;

import java.util.List;

public class TaskListAdapter extends RecyclerView.Adapter<TaskListAdapter.ViewHolder> {
    private Context context;
    private List<TaskListBean> taskListBeanList;
    /**
     * Null until setOnRecyItemClickListener is called; while it is null, row clicks are ignored.
     */
    private OnRecyItemClickListener listener;

    public interface OnRecyItemClickListener {
        void onClick(TaskListBean taskListBean, int position);
    }

    public TaskListAdapter(Context context, List<TaskListBean> taskListBeanList) {
        this.context = context;
        this.taskListBeanList = taskListBeanList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the context given to the constructor rather than the parent's, so theming
        // follows that context.
        View view = LayoutInflater.from(context).inflate(R.layout.item_task_list, parent, false);
        final ViewHolder holder = new ViewHolder(view);
        holder.ll_task.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taken at click time so a recycled holder reports the row it currently shows, not
                // the one it was created for.
                int position = holder.getAdapterPosition();
                TaskListBean bean = taskListBeanList.get(position);
                if (listener != null) {
                    listener.onClick(bean, position);
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        TaskListBean bean = taskListBeanList.get(position);
        holder.tv_title.setText(bean.getTitle());
        holder.tv_content.setText(bean.getContent());
        // getImageId must return a drawable resource id; the icon is set directly, with no image
        // loader.
        holder.iv_task_icon.setImageResource(bean.getImageId());
    }

    @Override
    public int getItemCount() {
        return taskListBeanList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_title;
        TextView tv_content;
        ImageView iv_task_icon;
        LinearLayout ll_task;

        public ViewHolder(View view) {
            super(view);
            ll_task = view.findViewById(R.id.ll_task);
            tv_title = view.findViewById(R.id.tv_title);
            tv_content = view.findViewById(R.id.tv_content);
            iv_task_icon = view.findViewById(R.id.iv_task_icon);
        }
    }

    public void setOnRecyItemClickListener(OnRecyItemClickListener listener) {
        this.listener = listener;
    }
}
