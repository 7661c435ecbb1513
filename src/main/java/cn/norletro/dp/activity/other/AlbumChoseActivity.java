/*
 * Lists image files found under the public Pictures and DCIM folders and lets the user tick them,
 * capping the number in multi mode. onCreate scans both trees into images and shows their names in
 * the same order; the OK button maps checked positions back to files. List positions and the
 * images list share indices, so the two must be built together and never reordered.
 */
package cn.norletro.dp.activity.other;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import cn.norletro.dp.R;
import cn.norletro.dp.activity.base.BaseActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 从手机的图片（Pictures、DCIM目录）里选一张，或最多max张（extras multi、max），
 * 返回RESULT_OK和图片路径imageList
 */
public class AlbumChoseActivity extends BaseActivity implements View.OnClickListener {
    private ListView listView;
    private List<File> images = new ArrayList<File>();
    /**
     * Upper limit of checked rows. It is 1 in single mode whatever the extras say, and "max"
     * defaults to 1 when multi is set without it.
     */
    private int max;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_chose);
        initActionBar("选择图片");
        boolean multi = getIntent().getBooleanExtra("multi", false);
        max = multi ? getIntent().getIntExtra("max", 1) : 1;
        findImages(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
        findImages(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM));
        List<String> names = new ArrayList<String>();
        for (File image : images) {
            names.add(image.getName());
        }
        listView = (ListView) findViewById(R.id.album_list);
        listView.setChoiceMode(multi ? ListView.CHOICE_MODE_MULTIPLE : ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(new ArrayAdapter<String>(this, multi ? android.R.layout.simple_list_item_multiple_choice
                : android.R.layout.simple_list_item_single_choice, names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row is already checked when this runs, so a count above max means the last
                // tap overflowed. Example: with max 3 a fourth tick gives 4, so that row is
                // unchecked again and a toast is shown. In single mode the count never exceeds 1.
                if (listView.getCheckedItemCount() > max) {
                    listView.setItemChecked(position, false);
                    showToast("最多选择" + max + "张图片");
                }
            }
        });
        findViewById(R.id.album_ok).setOnClickListener(this);
    }

    private void findImages(File dir) {
        // listFiles returns null for a missing or unreadable folder, which then contributes
        // nothing.
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                findImages(file);
            } else if (file.getName().toLowerCase().matches(".*\\.(jpg|jpeg|png)")) {
                images.add(file);
            }
        }
    }

    @Override
    public void onClick(View v) {
        ArrayList<String> imageList = new ArrayList<String>();
        // Only the OK button uses this listener, so the view id is not checked. An empty selection
        // still returns RESULT_OK with an empty list.
        SparseBooleanArray checked = listView.getCheckedItemPositions();
        for (int i = 0; i < images.size(); i++) {
            if (checked.get(i)) {
                imageList.add(images.get(i).getAbsolutePath());
            }
        }
        setResult(RESULT_OK, new Intent().putStringArrayListExtra("imageList", imageList));
        finish();
    }
}
