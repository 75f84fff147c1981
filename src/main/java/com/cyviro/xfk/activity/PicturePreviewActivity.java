package com.cyviro.xfk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.cyviro.xfk.common.Define;

import java.util.ArrayList;

/**
 * 图片预览: the server pictures of extra "List" (paths under Define.URL_NEW_HOUSE_IMG), opened at
 * index "ID". Unless "no_del" is given the shown picture can be deleted; removing the last one
 * returns 110, going back after deleting returns 510 with the removed paths in "delPicList".
 */
public class PicturePreviewActivity extends BaseQueryActivity {
    private ArrayList<String> picList;
    private final ArrayList<String> delPicList = new ArrayList<String>();
    private int current;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picture_preview);
        picList = new ArrayList<String>(getIntent().getStringArrayListExtra("List"));
        if (getIntent().hasExtra("no_del")) {
            aq.id(R.id.picture_delete_btn).gone();
        }
        show(getIntent().getIntExtra("ID", 0));
    }

    private void show(int index) {
        current = index;
        setTitleAndBackButton((current + 1) + "/" + picList.size(), true);
        aq.id(R.id.picture_img).image(Define.URL_NEW_HOUSE_IMG + picList.get(current), true, true, 0, R.drawable.nopic);
    }

    public void showPrevious(View view) {
        if (current > 0) show(current - 1);
    }

    public void showNext(View view) {
        if (current < picList.size() - 1) show(current + 1);
    }

    public void deletePicture(View view) {
        delPicList.add(picList.remove(current));
        if (picList.isEmpty()) {
            setResult(110);
            finish();
            return;
        }
        show(Math.min(current, picList.size() - 1));
    }

    @Override
    public void goBack(View view) {
        if (delPicList.isEmpty()) {
            setResult(410);
        } else {
            Intent intent = new Intent();
            intent.putStringArrayListExtra("delPicList", delPicList);
            setResult(510, intent);
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        goBack(null);
    }
}
