package com.renvora.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvora.mpos.R;

/**
 * Screen with the common title bar (back button and title). The subclass gives its content
 * layout and title; its content is placed below the bar before the views are bound, then
 * initView() and initData() run in that order.
 */
public abstract class BaseTitleActivity extends BaseActivity {

    public abstract int getLayoutId();

    public abstract String getTitleStr();

    public abstract void initView();

    public abstract void initData();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = LayoutInflater.from(this);
        View root = inflater.inflate(R.layout.uibase_activity_base_title, null);
        ViewGroup content = (ViewGroup) root.findViewById(R.id.uibase_content);
        inflater.inflate(getLayoutId(), content, true);
        // BaseActivity binds the subclass's views here, so the content must already be inside.
        setContentView(root);
        ((TextView) findViewById(R.id.title)).setText(getTitleStr());
        initView();
        initData();
    }
}
