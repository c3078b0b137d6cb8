/*
 * Screen with a back button and a RecyclerView. The list is handed to a ServiceNewsController,
 * which starts loading at the end of onCreate. It sets a white status bar color and a status bar
 * mode before finding its views, and the back button finishes the activity.
 */
package com.tencent.belnonor.apps.newsv2.ui.servicenews;

import app.ui.util.StatusBarUtil;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.belnonor.R;
import common.display.StatusBarUtil2;

public class MobileNewLocalActivity extends AppCompatActivity implements View.OnClickListener {
    public static final int NEWS_PAGE_INDEX = 0;
    public static final int SERVICE_PAGE_INDEX = 1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mobile_new_local);
        StatusBarUtil2.setStatusBarColor(this, 0xffffffff);
        StatusBarUtil.setStatusBarMode(this, true);

        back=findViewById(R.id.activity_mobile_new_local_back);
        recyclerView = findViewById(R.id.activity_mobile_new_local_recv);

        // The controller receives the list, this activity and a clean listener whose two callbacks
        // do nothing here.
        presenter = new ServiceNewsController(recyclerView, this, new ServiceNewsController.CleanListener() {
            @Override
            public void onNeedClean() {

            }

            @Override
            public void onNoNeedClean() {

            }
        });

        back.setOnClickListener(this);

        // Loading starts only after the views are found and the click listener is set.
        presenter.load();
    }

    private ServiceNewsController presenter;
    private ImageView back;
    private RecyclerView recyclerView;

    @Override
    public void onClick(View v) {
        // Only the back button is registered with this listener, so clicks with any other id are
        // ignored.
        if(v.getId() == R.id.activity_mobile_new_local_back){
            finish();
        }
    }
}
