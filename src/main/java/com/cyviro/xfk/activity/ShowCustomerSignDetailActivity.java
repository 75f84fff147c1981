/*
 * Performs only the base query activity's creation, setting no layout or data of its own.
 */
package com.cyviro.xfk.activity;

import android.os.Bundle;

public class ShowCustomerSignDetailActivity extends BaseQueryActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
