/*
 * Shows a cancelable dialog listing CustomDialog items. Tapping any item except the last writes
 * its name into the given TextView, marks it as the only selected item through its count, and
 * refreshes the adapter.
 */
package cn.norletro.dp.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.norletro.dp.R;
import cn.norletro.dp.adapter.CustomDialogAdapter;
import cn.norletro.dp.entityClass.CustomDialog;

import java.util.List;

public class DialogUtil {
    public void customListViewDialog(Activity activity,final List<CustomDialog> customDialogs, final TextView textView) {
		LayoutInflater layoutInflater = LayoutInflater.from(activity);
		View view = layoutInflater.inflate(R.layout.custom_dialog_listview_layout, null);
		final CustomDialogAdapter customDialogAdapter = new CustomDialogAdapter(activity,customDialogs);
		ListView listView = (ListView) view.findViewById(R.id.custom_listView);
		listView.setAdapter(customDialogAdapter);

        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
		// The dialog is shown before the listener is attached; the listener captures it so every
		// tap dismisses it.
		final AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.setView(view);
		alertDialog.setCancelable(true);
		alertDialog.show();

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				alertDialog.dismiss();
				// With four items, tapping position 3 only dismisses the dialog.
				if (position != customDialogs.size()-1) {  //点击最后一项时不改变textView的值
					textView.setText(customDialogs.get(position).getName());
					unFocus(customDialogs, position);
					customDialogAdapter.notifyDataSetChanged();  //通知Adapter绑定的数据已改变
				};
			}
		});
	}
	/**
	 * Sets count 1 at index j and 0 everywhere else; an out-of-range j leaves every count at 0.
	 */
	public void unFocus(List<CustomDialog> customDialogs,int j) {
		for (int i = 0; i < customDialogs.size(); i++) {
			if (i == j) {
				customDialogs.get(i).setCount(1);
			} else {
				customDialogs.get(i).setCount(0);
			}
		}
	}
}
