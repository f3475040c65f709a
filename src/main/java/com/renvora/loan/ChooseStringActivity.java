/*
 * Lets the user pick one string from a list and returns it to the caller as the activity result.
 * newInstance puts the array and the title into the intent and starts this screen for a result.
 * onCreate fills a ListView through ChooseAdapter, whose rows hide each string's first character.
 * onItemClick returns the full, unstripped string under "data" with RESULT_OK. The cancel action
 * returns RESULT_CANCELED, and a missing "data" extra shows a toast and finishes the screen at
 * once.
 */
package com.renvora.loan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.renvora.base.BaseActivity;
import com.renvora.mpos.R;

public class ChooseStringActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    /**
     * The caller gets the choice in onActivityResult, matched by the given requestCode.
     */
    public static void newInstance(Activity mContext, String title, String[] data, int requestCode) {
        Intent intent = new Intent(mContext, ChooseStringActivity.class);
        intent.putExtra("data", data);
        intent.putExtra("title", title);
        mContext.startActivityForResult(intent, requestCode);
    }

    String title;
    /**
     * Shared by the adapter and the click handler; set only when the intent has a "data" extra.
     */
    String data[];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.choose_str_list_layout);
        if (getIntent().hasExtra("data")) {
            data = getIntent().getStringArrayExtra("data");
            title = getIntent().getStringExtra("title");
            ListView listView = (ListView) findViewById(R.id.list);
            listView.setAdapter(new ChooseAdapter());
            listView.setOnItemClickListener(this);
            ((TextView) findViewById(R.id.title)).setText(title);
            // The title bar's amount TextView is reused as a visible cancel button.
            TextView btn_cancel = (TextView) findViewById(R.id.title_tv_amount);
            btn_cancel.setText("取消");
            btn_cancel.setVisibility(View.VISIBLE);
            btn_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ChooseStringActivity.this.setResult(RESULT_CANCELED);
                    ChooseStringActivity.this.finish();
                }
            });
        } else {
            Toast.makeText(this, "数据为空", Toast.LENGTH_LONG).show();
            finish();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent();
        // The full string is returned, including the first character that the list row hides.
        if (data != null && position <= data.length)
            intent.putExtra("data", data[position]);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Reads the enclosing activity's data array. getCount uses data.length, so the adapter is
     * installed only after data has been read.
     */
    class ChooseAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return data.length;
        }

        @Override
        public Object getItem(int position) {
            return data[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A recycled row reuses the ViewHolder stored in its tag instead of calling
            // findViewById again.
            if (convertView != null) {
                holder = (ViewHolder) convertView.getTag();
            } else {
                convertView = View.inflate(ChooseStringActivity.this, R.layout.choose_str_item, null);
                holder = new ViewHolder();
                holder.textView = (TextView) convertView.findViewById(R.id.text1);
                convertView.setTag(holder);
            }
            String str = data[position];
            // the first character is a prefix and is not shown
            if (!TextUtils.isEmpty(str) && str.length() > 0) {
                // For an entry "Aoption" the row shows "option"; empty or null entries are shown
                // unchanged.
                str = str.substring(1);
            }
            holder.textView.setText(str);
            return convertView;
        }
    }

    /**
     * Holds a row's TextView so getView can reach it through the row's tag.
     */
    public static class ViewHolder {
        TextView textView;
    }
}
