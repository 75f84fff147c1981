/*
 * Shows one how-to image and title chosen by the boolean "status" extra: true gives the unbinding
 * picture and title, false the binding ones.
 */
package com.cyviro.xfk.activity;

import android.os.Bundle;
import android.widget.ImageView;

import com.cyviro.xfk.R;

/**
 * 如何绑定
 *
 * @ClassName: HowToBindingActivity
 */
public class HowToBindingActivity extends BaseQueryActivity {
    private ImageView imageView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.how_to_binding_activity);
        imageView = findViewById(R.id.img_binding);
        // Without the extra neither branch runs, so the image keeps what the layout gives it and
        // no title or back button is set.
        if (getIntent().hasExtra("status")) {
            if (getIntent().getBooleanExtra("status", false)) {
                imageView.setImageResource(R.drawable.how_to_unbinding);
                setTitleAndBackButton(getString(R.string.how_to_unbinding_title), true);

            } else {
                imageView.setImageResource(R.drawable.how_to_binding);
                setTitleAndBackButton(getString(R.string.how_to_binding_title), true);

            }
        }
    }


}
