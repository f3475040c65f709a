/*
 * Lists the user's loan credit cards, fetched from CREDITCARD_LIST each time onStart runs, and
 * returns the tapped card to the caller as an activity result. getCardListData empties mCards and
 * refills it from the response. CardAdapter renders each CreditBean with its bank name, last four
 * digits and an asset icon chosen by bank code. The adapter's getCount also shows or hides mTab
 * depending on whether any cards exist. onCreate sizes the list from measured header heights and
 * the screen height.
 */
package com.renvora.creditBorrow;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrinex.mpos.WebJsonHelper;
import com.elrinex.mpos.bean.CommandBean;
import com.elrinex.mpos.tools.AppLogger;
import com.elrinex.mpos.user.AccountManager;
import com.renvora.base.BaseActivity;
import com.renvora.creditBorrow.AuthBean.CreditBean;
import com.renvora.mpos.R;
import com.renvora.network.volley.VolleyCallBack;
import com.renvora.network.volley.VolleyHelper;
import com.renvora.realname.WaterMarkUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 信用卡列表
 */

public class CreditCardsListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private ListView mListView;
    private RelativeLayout mAddCardsLayout;
    /**
     * mcontext and mContext both refer to this activity. mcontext is set in initView and passed to
     * getCardListData, while mContext is set after initView and used by the adapter to open
     * assets.
     */
    private Context mcontext;
    private CardAdapter adapter;
    private ArrayList<CreditBean> mCards;
    /**
     * Index of the row showing the check mark. It starts at -1, so no row is marked until a tap,
     * and that tap finishes the screen.
     */
    private int SelectId = -1;
    private Context mContext;
    CreditBean creditBean = null;
    private int screenHeight;
    private int screenWidth;
    private View mTab;
    private RelativeLayout mTitleLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.creditcardslist_activity);
        initView();
        mContext = this;
        adapter = new CardAdapter();
        mListView.setAdapter(adapter);
        // A weighted average of the three fixed views' natural heights, with the tab counted
        // twice: heights 40, 50 and 60 give (80 + 50 + 60) / 3 = 63. The result becomes the space
        // reserved beside the list.
        int titleHeight = (getMeasure(mTab)*2 + getMeasure(mAddCardsLayout) +
                getMeasure(mTitleLayout)) / 3;
        setListViewHeightBasedOnChildren(mListView,titleHeight);

    }


    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every return to the screen, including from AddCreditCardActivity, so the list is
        // refetched rather than kept.
        getCardListData(mcontext);
    }


    /**
     * 初始化控件
     */
    private void initView() {
        mcontext = this;
        mCards = new ArrayList<CreditBean>();
        TextView title=(TextView) findViewById(R.id.title);
        title.setText("选择借款信用卡");
        mListView = (ListView) findViewById(R.id.mlistview);
        mAddCardsLayout = (RelativeLayout) findViewById(R.id.addCards);
        mTitleLayout = (RelativeLayout) findViewById(R.id.titlelayout);
        mTab = findViewById(R.id.tab);
        mAddCardsLayout.setOnClickListener(this);
        mListView.setOnItemClickListener(this);
        getHeightofScreen();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.addCards:
                // Extras are null and no result is awaited. The refetch in onStart picks up the
                // card list after this screen is left.
                forwardTargetActivity(this, AddCreditCardActivity.class, null, false);
                break;

        }
    }

    /**
     * 请求数据
     */
    private void getCardListData(Context context) {
        // Clearing and notifying before the request empties the rows, and through getCount hides
        // mTab, while the request is in flight. The response then appends into the cleared list.
        mCards.clear();
        adapter.notifyDataSetChanged();
        AppLogger.d("用户手机号usermp: " + AccountManager.getInstance().getUserName());
        JSONObject obj = new JSONObject();
        try {
            obj.put("USERMP", AccountManager.getInstance().getCustomerId());
        } catch (JSONException e) {
            AppLogger.e(e.toString());
        }
        JSONObject mJSON = WebJsonHelper.webJson(CommandBean.COMMONBEAN, obj);
        showProgress(CreditCardsListActivity.this);
        VolleyHelper.getInstance().addSSLTask(CommonLoan.CREDITCARD_LIST, mJSON, new VolleyCallBack() {
            @Override
            public void onResponse_Error(String errorCode, String errorMessage) {
                dismissProgress();
                toastShort(errorMessage);
            }

            @Override
            public void onResponse_Body(int status, String message, JSONObject body) {
                dismissProgress();
                try {
                    AppLogger.e("JAMY", "body：" + body.toString());
                    // A missing "loanCreditcards" array throws and is caught below, leaving the
                    // list empty. Missing card fields become empty strings through optString.
                    JSONArray jsonArray = body.getJSONArray("loanCreditcards");
                    int size = jsonArray.length();
                    for (int i = 0; i < size; i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        creditBean = new CreditBean();
                        creditBean.setBankcardNo(jsonObject.optString("bankcardNo"));
                        creditBean.setBankcardId(jsonObject.optString("bankcardId"));
                        creditBean.setBankcode(jsonObject.optString("bankcode"));
                        creditBean.setBankname(jsonObject.optString("bankname"));
                        mCards.add(creditBean);
                    }
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    AppLogger.e(e.toString());
                }
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        SelectId = position;
        Intent intent=new Intent();
        String BankCardId=mCards.get(SelectId).getBankcardId();
        String cardno=mCards.get(SelectId).getBankcardNo();
        String bankname = mCards.get(position).getBankname();

        // Takes the last four characters, so the number must be at least four long:
        // "6222021234567890" gives "7890". The four extras reach the starting activity through
        // setResult(RESULT_OK).
        String lastnum=cardno.substring(cardno.length()-4,cardno.length());
        intent.putExtra("bankcardId",BankCardId);
        intent.putExtra("lastnum",lastnum);
        intent.putExtra("cardnum",cardno);
        intent.putExtra("bankname",bankname);
        adapter.notifyDataSetChanged();
        setResult(RESULT_OK,intent);
        finish();

    }


    /**
     * 获取隐藏卡号 出现*号
     *
     * @param str             卡号
     * @param currentItemName 卡片显示名称
     * @return 返回带*号的银行卡
     */

    private String getSpecialCardNum(String str, String currentItemName) {
        // Masks the first twelve characters and puts a tab before every fourth position.
        // "6222021234567890" with name "A" becomes "****\t****\t****\t7890\t(A)", and numbers of
        // twelve characters or fewer are masked entirely.
        StringBuffer bankcard = new StringBuffer();
        char[] arr = str.toCharArray();
        for (int i = 0; i < arr.length; i++) {
            if (i < 12) {
                arr[i] = '*';
            } else {
                arr[i] = arr[i];
            }
            if (i != 0 && i % 4 == 0) {
                // 每四位添加制表符
                bankcard.append('\t');
            }
            bankcard.append(arr[i]);
        }
        bankcard.append("\t(" + currentItemName + ")");
        // A substring over the whole length copies the buffer's content into a String.
        return bankcard.substring(0, bankcard.length());
    }

    class CardAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // getCount has a side effect: every call shows or hides mTab, including the calls made
            // by setListViewHeightBasedOnChildren.
            int i = mCards.size();
            if (i == 0) {
                mTab.setVisibility(View.GONE);
            } else {
                mTab.setVisibility(View.VISIBLE);
            }
            return i;
        }

        @Override
        public Object getItem(int position) {
            return mCards.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder = null;
            if (convertView != null) {
                holder = (ViewHolder) convertView.getTag();
            } else {
                convertView = View.inflate(CreditCardsListActivity.this, R.layout.creditcards_item, null);
                holder = new ViewHolder();
                holder.mBankImage = (ImageView) convertView.findViewById(R.id.bank_image);
                holder.mSelectImage = (ImageView) convertView.findViewById(R.id.select_image);
                holder.mBankName = (TextView) convertView.findViewById(R.id.tv_bankname);
                convertView.setTag(holder);
            }
            // Rows are recycled, so the visibility is set in both branches. Otherwise a reused row
            // could keep another row's check mark.
            if (position == SelectId) {
                holder.mSelectImage.setVisibility(View.VISIBLE);
            } else {
                holder.mSelectImage.setVisibility(View.GONE);
            }
            String cardno=mCards.get(position).getBankcardNo();
            // The same four-character rule as in onItemClick applies: "6222021234567890" shows
            // "(尾号7890)" after the bank name.
            String lastnum=cardno.substring(cardno.length()-4,cardno.length());

            holder.mBankName.setText(mCards.get(position).getBankname()+" (尾号"+lastnum+")");
            String bankcode = mCards.get(position).getBankcode();
            Bitmap originalBitmap;
            InputStream iconStream = null;
            try {
                // The icon path is icon_bank/bank_<code>.png in assets. A missing file throws
                // IOException and decodeStream can return null, and both cases end in the bank_yl
                // fallback below.
                iconStream = mContext.getAssets().open("icon_bank/bank_" +
                        bankcode + ".png");
                originalBitmap = BitmapFactory.decodeStream(iconStream);
            } catch (IOException e) {
                e.printStackTrace();
                AppLogger.d("MyBankCardActivity转换图片错误");
                originalBitmap = null;
            } finally {
                // Closed in finally whether or not decoding succeeded.
                if (iconStream != null) {
                    try {
                        iconStream.close();
                    } catch (IOException e) {
                        AppLogger.e(e.toString());
                    }
                }
            }
            if (originalBitmap == null) {
                holder.mBankImage.setImageResource(R.drawable.bank_yl);
            } else {
                holder.mBankImage.setImageBitmap(originalBitmap);
            }
            return convertView;
        }
    }

    /**
     * Cached in each row's tag, so getView finds the three child views without repeating
     * findViewById.
     */
    public static class ViewHolder {
        ImageView mBankImage;
        ImageView mSelectImage;
        TextView mBankName;
    }

    /**
     * @功能描述: 动态设置listview的高度
     */
    public void setListViewHeightBasedOnChildren(ListView listView,int devideheight) {
        // Returns without resizing when the list has no CardAdapter or no rows.
        CardAdapter modelListViewAdapter = null;
        if ((modelListViewAdapter = (CardAdapter) listView.getAdapter()) == null) {
            return;
        }
        if (modelListViewAdapter.getCount() == 0) {
            return;
        }
        int totalHeight = 0;
        for (int i = 0; i < modelListViewAdapter.getCount(); i++) {
            // Each row is built fresh and measured with an unspecified size, so the loop sums the
            // natural item heights.
            View modelListItem = modelListViewAdapter.getView(i, null, listView);
            modelListItem.measure(0, 0);
            totalHeight += modelListItem.getMeasuredHeight();//计算高度
        }
        AppLogger.e("JAMY","devideheight: " + devideheight);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) listView.getLayoutParams();
        // The reserved value becomes the header value plus one divider per row and then goes
        // through dp2px, so it is treated as dp before being compared with the pixel screen
        // height. For example, 63 plus three rows of 2-pixel dividers is 69, which dp2px scales by
        // density.
        devideheight = devideheight + (listView.getDividerHeight() * (modelListViewAdapter.getCount()));
        AppLogger.e("JAMY","devideheight: " + devideheight);
        devideheight = WaterMarkUtils.dp2px(this, devideheight);
        // If the rows need more than the screen minus the reserved space, the list is capped there
        // and scrolls. Otherwise it is exactly the rows plus their dividers.
        if (totalHeight>(screenHeight-devideheight)){
            params.height = screenHeight-devideheight;
        }else {
            params.height = totalHeight + (listView.getDividerHeight() * (modelListViewAdapter.getCount()));
        }
        listView.setLayoutParams(params);
    }

    private void getHeightofScreen() {
        WindowManager wm = this.getWindowManager();
        // Display size in pixels, read once from initView. Only screenHeight feeds the list
        // sizing.
        screenWidth = wm.getDefaultDisplay().getWidth();
        screenHeight = wm.getDefaultDisplay().getHeight();
    }

    /**
     * Both measure specs are UNSPECIFIED with size 0, so the view reports its natural height
     * regardless of parent bounds. This works before layout, as in onCreate.
     */
    private int getMeasure(View view){
        //w，h的值  即为指定View大小的参考大小值
        int w = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        //测量View的大小  此后值为返回值
        view.measure(w, h);

        return view.getMeasuredHeight();

    }

}
