/*
 * Lets the user pick a start date, an end date and a single transaction type, then sends the
 * chosen filter to the rest of the app. One SelectBillParam is the shared state: the date pickers,
 * the type checkboxes, reset and setData all write into it. On create the screen is first reset to
 * yesterday and the "all" type, and a SelectBillParam passed in under "param" replaces those
 * defaults. Confirming validates the dates, posts the SelectBillParam object on the default
 * EventBus and closes the screen.
 */
package com.renvora.profit.bill;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.renvora.base.BaseActivity;
import com.renvora.bean.SelectBillParam;
import com.renvora.mpos.R;
import com.renvora.utils.DateUtil;

import java.util.Calendar;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;

public class SelectBillTypeActivity extends BaseActivity {
    @BindView(R.id.tv_start_time)
    CheckBox tv_start_time;
    @BindView(R.id.tv_end_time)
    CheckBox tv_end_time;
    @BindView(R.id.tv_deal_type_all)  //来源全部
            CheckBox tv_deal_type_all;
    @BindView(R.id.tv_deal_type_card)//刷卡交易
            CheckBox tv_deal_type_card;
    @BindView(R.id.tv_deal_type_barcode)  //条形码
            CheckBox tv_deal_type_barcode;
    @BindView(R.id.tv_deal_type_recharge)//话费充值
            CheckBox tv_deal_type_recharge;
    @BindView(R.id.tv_deal_type_cash_out)//余额提现
            CheckBox tv_deal_type_cash_out;
    @BindView(R.id.tv_deal_type_cash_back)//代退款
            CheckBox tv_deal_type_cash_back;

    @BindView(R.id.tv_reset)
    TextView tv_reset;
    @BindView(R.id.tv_ok)
    TextView tv_ok;

    /**
     * Holds both the Date objects, used for ordering, and their formatted strings, used for the
     * empty and same-year checks; each setter below keeps the pair in step.
     */
    private SelectBillParam param = new SelectBillParam();//入参
    private int type = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_bill_type);
        initTitle();
        // reset runs here before the incoming param is read, so a screen opened without "param"
        // still has both dates and a type set.
        initView();
        initData();
        // The incoming param must carry non-null start and end dates, because setData calls
        // getTime on them.
        if (getIntent().getSerializableExtra("param") != null) {
            param = (SelectBillParam) getIntent().getSerializableExtra("param");
            setData(param);
        }


    }


    private void initView() {
        reset();//重置
    }

    private void initTitle() {
        ((TextView) findViewById(com.moxie.client.R.id.title)).setText("筛选");
        ((ImageView) findViewById(R.id.back_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @OnClick({R.id.tv_start_time, R.id.tv_end_time, R.id.tv_deal_type_all, R.id.tv_deal_type_card, R.id.tv_deal_type_barcode, R.id.tv_deal_type_recharge, R.id.tv_deal_type_cash_out, R.id.tv_deal_type_cash_back, R.id.tv_reset, R.id.tv_ok})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_start_time:
                //定义起始日期
                //时间晚于今天,不可选
                long yesterday = System.currentTimeMillis() - 24 * 60 * 60 * 1000;
                // Both pickers allow dates from 1 January 2010 (Calendar months start at 0) up to
                // now minus 86,400,000 ms, which is one day, and open on that latest day.
                Calendar startDate = Calendar.getInstance();
                Calendar endDate = Calendar.getInstance();
                startDate.set(2010, 0, 1);
                endDate.setTime(new Date(yesterday));

                // Only year, month and day are shown; the chosen Date goes into param and its
                // formatted text onto the checkbox.
                TimePickerView pvTime = new TimePickerBuilder(this, new OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date, View v) {
                        param.setStartDate(date);
                        param.setStartTime(DateUtil.getFormatTime(date.getTime()));
                        tv_start_time.setText(DateUtil.getFormatTime(date.getTime()));

                    }
                })
                        .setType(new boolean[]{true, true, true, false, false, false})
                        .setRangDate(startDate, endDate)
                        .setDate(endDate)
                        .build();
                pvTime.show();
                break;
            case R.id.tv_end_time:
                //定义起始日期
                //时间晚于今天,不可选
                long yesterday2 = System.currentTimeMillis() - 24 * 60 * 60 * 1000;
                Calendar startDate2 = Calendar.getInstance();
                Calendar endDate2 = Calendar.getInstance();
                startDate2.set(2010, 0, 1);
                endDate2.setTime(new Date(yesterday2));

                TimePickerView pvTime2 = new TimePickerBuilder(this, new OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date, View v) {
                        param.setEndDate(date);
                        param.setEndTime(DateUtil.getFormatTime(date.getTime()));
                        tv_end_time.setText(DateUtil.getFormatTime(date.getTime()));
                    }
                })
                        .setType(new boolean[]{true, true, true, false, false, false})
                        .setRangDate(startDate2, endDate2)
                        .setDate(endDate2)
                        .build();
                pvTime2.show();

                break;
            // Each type box maps to the code stored in param: all 0, card 1, barcode 10, recharge
            // 5, cash out 2, cash back 7.
            case R.id.tv_deal_type_all:

                updateDealType(0);
                break;
            case R.id.tv_deal_type_card:
                updateDealType(1);
                break;
            case R.id.tv_deal_type_barcode:
                updateDealType(10);
                break;
            case R.id.tv_deal_type_recharge:
                updateDealType(5);
                break;
            case R.id.tv_deal_type_cash_out:
                updateDealType(2);
                break;
            case R.id.tv_deal_type_cash_back:
                updateDealType(7);
                break;
            case R.id.tv_reset:  //重置
                reset();
                break;
            case R.id.tv_ok:  //确定
                getSelectParams();
                break;

        }
    }

    private void initData() {
    }

    /**
     * Keeps exactly one type box checked and stores the code; a code with no case changes neither
     * the boxes nor param.
     */
    private void updateDealType(int type) {
        switch (type) {
            case 0://全部
                param.setType(0);
                tv_deal_type_all.setChecked(true);
                tv_deal_type_card.setChecked(false);
                tv_deal_type_barcode.setChecked(false);
                tv_deal_type_recharge.setChecked(false);
                tv_deal_type_cash_out.setChecked(false);
                tv_deal_type_cash_back.setChecked(false);


                break;
            case 1: //刷卡交易
                param.setType(1);
                tv_deal_type_all.setChecked(false);
                tv_deal_type_card.setChecked(true);
                tv_deal_type_barcode.setChecked(false);
                tv_deal_type_recharge.setChecked(false);
                tv_deal_type_cash_out.setChecked(false);
                tv_deal_type_cash_back.setChecked(false);

                break;
            case 10: //条形码类型
                param.setType(10);
                tv_deal_type_all.setChecked(false);
                tv_deal_type_card.setChecked(false);
                tv_deal_type_barcode.setChecked(true);
                tv_deal_type_recharge.setChecked(false);
                tv_deal_type_cash_out.setChecked(false);
                tv_deal_type_cash_back.setChecked(false);

                break;


            case 5:  //话费充值
                param.setType(5);
                tv_deal_type_all.setChecked(false);
                tv_deal_type_card.setChecked(false);
                tv_deal_type_barcode.setChecked(false);
                tv_deal_type_recharge.setChecked(true);
                tv_deal_type_cash_out.setChecked(false);
                tv_deal_type_cash_back.setChecked(false);

                break;
            case 2: //余额提现
                param.setType(2);
                tv_deal_type_all.setChecked(false);
                tv_deal_type_card.setChecked(false);
                tv_deal_type_barcode.setChecked(false);
                tv_deal_type_recharge.setChecked(false);
                tv_deal_type_cash_out.setChecked(true);
                tv_deal_type_cash_back.setChecked(false);

                break;
            case 7:  //代退款
                param.setType(7);
                tv_deal_type_all.setChecked(false);
                tv_deal_type_card.setChecked(false);
                tv_deal_type_barcode.setChecked(false);
                tv_deal_type_recharge.setChecked(false);
                tv_deal_type_cash_out.setChecked(false);
                tv_deal_type_cash_back.setChecked(true);

                break;
        }
    }

    /**
     * Restores the UI from a passed-in filter; a type with no matching case leaves the "all"
     * selection made by reset.
     */
    private void setData(SelectBillParam param) {
        if (param == null) {
            return;
        }
        setStartStatu(param.getStartDate());
        setEndStatu(param.getEndDate());
        updateDealType(param.getType());
    }


    /**
     * Both dates become yesterday, so start equals end and the filter passes validation as-is.
     */
    private void reset() {
        long yesterday = System.currentTimeMillis() - 24 * 60 * 60 * 1000;
        Date date = new Date(yesterday);
        setStartStatu(date);
        setEndStatu(date);
        updateDealType(0);  //全部
    }

    /**
     * Writes the Date, its formatted string and the visible text together so param and the screen
     * agree.
     */
    private void setStartStatu(Date selectDate) {
        param.setStartDate(selectDate);
        param.setStartTime(DateUtil.getFormatTime(selectDate.getTime()));
        tv_start_time.setText(DateUtil.getFormatTime(selectDate.getTime()));
    }


    private void setEndStatu(Date selectDate) {
        param.setEndDate(selectDate);
        param.setEndTime(DateUtil.getFormatTime(selectDate.getTime()));
        tv_end_time.setText(DateUtil.getFormatTime(selectDate.getTime()));
    }


    /**
     * Checks run in order and stop at the first failure with a toast: start set, end set, end not
     * before start, same year.
     */
    private void getSelectParams() {

        if (TextUtils.isEmpty(param.getStartTime())) {
            toastLong("请选择开始时间");
            return;
        }
        if (TextUtils.isEmpty(param.getEndTime())) {
            toastLong("请选择结束时间");
            return;
        }

        // Compared in milliseconds; equal start and end pass.
        if (param.getEndDate().getTime() < param.getStartDate().getTime()) {  //开始时间在后面
            toastLong("请选择结束时间在开始时间之后");
            return;
        }
        // Compares the first four characters of the two formatted strings, which the existing
        // comment treats as the year, e.g. "2019…" against "2020…" is rejected; a string shorter
        // than four characters would throw.
        if (!param.getStartTime().substring(0, 4).equals(param.getEndTime().substring(0, 4))) {  //跨年查询入账记录
            toastLong("不可跨年查询");
            return;
        }
        // Subscribers get this same param object; the screen closes only after the post.
        EventBus.getDefault().post(param);
        finish();

    }


}
