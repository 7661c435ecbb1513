/*
 * Feeds a list of CustomDialog items to a list view as plain TextViews, one per item, and colours
 * the selected one.
 */
package cn.norletro.dp.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.norletro.dp.entityClass.CustomDialog;
import cn.norletro.dp.util.DensityUtil;

import java.util.List;

/**
 * 列表弹框的适配器，选中项（count为1）显示为蓝色
 */
public class CustomDialogAdapter extends BaseAdapter {
    private Context context;
    private List<CustomDialog> list;

    public CustomDialogAdapter(Context context, List<CustomDialog> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just the position.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as is. Padding of 12 dp and text size 16 are set only when a
        // new view is created, while text and colour are set every time because a recycled row may
        // have shown another item.
        TextView textView = (TextView) convertView;
        if (textView == null) {
            textView = new TextView(context);
            int padding = DensityUtil.dip2px(context, 12);
            textView.setPadding(padding, padding, padding, padding);
            textView.setTextSize(16);
        }
        CustomDialog customDialog = list.get(position);
        textView.setText(customDialog.getName());
        // Only a count of exactly 1 marks the selected row; the default 0 and any other value use
        // the normal colour.
        textView.setTextColor(customDialog.getCount() == 1 ? 0xFF22ACFD : 0xFF333333);
        return textView;
    }
}
