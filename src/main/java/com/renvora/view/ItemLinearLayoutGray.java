/*
 * Builds a two-text row by inflating item_line_layout_gray into this LinearLayout and keeping its
 * left (tv_key_desc) and right (tv_key_value) text views. All constructors funnel into the
 * three-argument one, which inflates first and then copies two ItemLinearLayout attributes into
 * the texts. Every setter treats an empty string or a zero resource id as no change, and the
 * styled setters apply a positive size in sp, then the text, then fake bold.
 */
package com.renvora.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvora.mpos.R;

/**
 * 自定义View：左文本右文本线性布局，背景为灰白色
 */
public class ItemLinearLayoutGray extends LinearLayout {

    private static final String TAG = "ItemLinearLayoutGray";

    private TextView tv_key_desc;
    private TextView tv_key_value;

    public ItemLinearLayoutGray(Context context) {
        this(context, null);
    }

    public ItemLinearLayoutGray(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * initView must run before the attributes are read, because it assigns the two text view
     * fields that the setText calls below use.
     */
    public ItemLinearLayoutGray(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        //初始化布局
        initView(context);
        // Indexes 0 and 1 follow the attribute order of the ItemLinearLayout styleable; an absent
        // or empty attribute leaves the text the inflated layout supplies.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ItemLinearLayout);
        if (null != ta) {
            String keyDesc = ta.getString(0);
            if (!TextUtils.isEmpty(keyDesc)) {
                this.tv_key_desc.setText(keyDesc);
            }
            String keyValue = ta.getString(1);
            if (!TextUtils.isEmpty(keyValue)) {
                this.tv_key_value.setText(keyValue);
            }
            ta.recycle();
        }
    }

    private void initView(Context context) {
        // Attaching to this view as root puts the inflated children under it, which is why
        // findViewById on this view can find them.
        LayoutInflater.from(context).inflate(R.layout.item_line_layout_gray, this, true);
        tv_key_desc = (TextView) findViewById(R.id.tv_key_desc);
        tv_key_value = (TextView) findViewById(R.id.tv_key_value);
    }

    /**
     * 设置左侧文本
     *
     * @param leftText
     */
    public void setLeftText(String leftText) {
        // A null or empty string is skipped, so this cannot clear the left text; the earlier text
        // remains.
        if (!TextUtils.isEmpty(leftText)) {
            this.tv_key_desc.setText(leftText);
        }
    }

    /**
     * 设置左侧文本
     *
     * @param leftTextId
     */
    public void setLeftText(int leftTextId) {
        // Zero is never a valid resource id, so it stands for no text and leaves the view
        // unchanged.
        if (0 != leftTextId) {
            this.tv_key_desc.setText(leftTextId);
        }
    }

    /**
     * 设置左侧文本
     *
     * @param isBold    是否加粗
     * @param textSize  字体大小
     * @param leftTextString
     */
    public void setLeftText(boolean isBold, int textSize, String leftTextString) {
        // With an empty string the size and boldness are skipped too: setLeftText(true, 16, "")
        // changes nothing.
        if(!TextUtils.isEmpty(leftTextString)){
            //设置字体大小
            if (textSize > 0) {
                // A size of 0 or below keeps the current size; 16 sets 16sp, scaled by the user's
                // font setting.
                this.tv_key_desc.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
            }
            //设置文本
            this.tv_key_desc.setText(leftTextString);
            //设置是否加粗
            this.tv_key_desc.getPaint().setFakeBoldText(isBold);
        }
    }

    /**
     * 设置左侧文本
     *
     * @param isBold    是否加粗
     * @param textSize  字体大小
     * @param leftTextId
     */
    public void setLeftText(boolean isBold, int textSize, int leftTextId) {
        if (0 != leftTextId) {
            //设置字体大小
            if (textSize > 0) {
                // Boldness is set on the view's paint, so passing false also removes bold left
                // there by an earlier call.
                this.tv_key_desc.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
            }
            //设置文本
            this.tv_key_desc.setText(leftTextId);
            //设置是否加粗
            this.tv_key_desc.getPaint().setFakeBoldText(isBold);
        }
    }

    /**
     * 设置右侧文本
     *
     * @param rightText
     */
    public void setRightText(String rightText) {
        if (!TextUtils.isEmpty(rightText)) {
            this.tv_key_value.setText(rightText);
        }
    }

    /**
     * 设置右侧文本
     *
     * @param rightTextId
     */
    public void setRightText(int rightTextId) {
        if (0 != rightTextId) {
            this.tv_key_value.setText(rightTextId);
        }
    }

    /**
     * 设置右侧文本
     *
     * @param isBold    是否加粗
     * @param textSize  字体大小
     * @param rightTextString
     */
    public void setRightText(boolean isBold, int textSize, String rightTextString) {
        if(!TextUtils.isEmpty(rightTextString)){
            //设置字体大小
            if (textSize > 0) {
                this.tv_key_value.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
            }
            //设置文本
            this.tv_key_value.setText(rightTextString);
            //设置是否加粗
            this.tv_key_value.getPaint().setFakeBoldText(isBold);
        }
    }

    /**
     * 设置右侧文本
     *
     * @param isBold    是否加粗
     * @param textSize  字体大小
     * @param rightTextId
     */
    public void setRightText(boolean isBold, int textSize, int rightTextId) {
        if (0 != rightTextId) {
            //设置字体大小
            if (textSize > 0) {
                this.tv_key_value.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
            }
            //设置文本
            this.tv_key_value.setText(rightTextId);
            //设置是否加粗
            this.tv_key_value.getPaint().setFakeBoldText(isBold);
        }
    }

    /**
     * 拼接右侧文本
     *
     * @param rightText
     */
    public void appendRightText(String rightText){
        // Text is appended only while the right view is visible; when it is hidden or gone the
        // call is dropped, not kept for later.
        if (tv_key_value.getVisibility() == VISIBLE) {
            tv_key_value.append(rightText);
        }
    }
}
