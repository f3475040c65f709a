/*
 * Four-step progress indicator for the authentication pages: it inflates a fixed layout into
 * itself, caches each step's number, image, divider and description views, and redraws them when
 * setStatusStep is called. Each step ends up in one of three looks (passed, selected or not
 * passed), chosen by whether it lies before, at or after the current step. updateViewSelect,
 * updateViewPass and updateViewNotPass each restyle one step and can be called directly, but
 * setStatusStep is what keeps all four steps consistent.
 */
package com.renvora.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvora.mpos.R;

/**
 * 认证页面的进度条
 */
public class AuthStatusBar  extends LinearLayout {

    /**
     * Step numbers accepted by setStatusStep and the three updateView methods; any other value
     * changes nothing.
     */
    public static final int STATUS_STEP_1 = 1;
    public static final int STATUS_STEP_2 = 2;
    public static final int STATUS_STEP_3 = 3;
    public static final int STATUS_STEP_4 = 4;

    /**
     * Circles holding the step number; passed steps show no number.
     */
    TextView tv_setep_1;
    TextView tv_setep_2;
    TextView tv_setep_3;
    TextView tv_setep_4;

    /**
     * Step images, shown only for passed steps.
     */
    ImageView im_setep_1;
    ImageView im_setep_2;
    ImageView im_setep_3;
    ImageView im_setep_4;

    /**
     * Lines between steps; divider n follows step n and turns orange once step n is passed, so
     * step 4 has none.
     */
    ImageView divider_step_1;
    ImageView divider_step_2;
    ImageView divider_step_3;

    /**
     * Labels under the steps, orange for passed and selected steps and gray otherwise.
     */
    TextView tv_des_1;
    TextView tv_des_2;
    TextView tv_des_3;
    TextView tv_des_4;


    /**
     * All three constructors call initView, so the child views exist whether the bar is built in
     * code or from XML.
     */
    public AuthStatusBar(Context context) {
        super(context);
        initView(context);
    }
    public AuthStatusBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }
    public AuthStatusBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context){
        // With a null root the inflated layout's own layout_ attributes are not applied, and
        // addView gives it this LinearLayout's default params instead.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_auth_status_bar, null);
        addView(view);
        tv_setep_1 = (TextView) view.findViewById(R.id.tv_setep_1);
        tv_setep_2 = (TextView) view.findViewById(R.id.tv_setep_2);
        tv_setep_3 = (TextView) view.findViewById(R.id.tv_setep_3);
        tv_setep_4 = (TextView) view.findViewById(R.id.tv_setep_4);

        im_setep_1 = (ImageView) view.findViewById(R.id.im_setep_1);
        im_setep_2 = (ImageView) view.findViewById(R.id.im_setep_2);
        im_setep_3 = (ImageView) view.findViewById(R.id.im_setep_3);
        im_setep_4 = (ImageView) view.findViewById(R.id.im_setep_4);

        divider_step_1 = (ImageView) view.findViewById(R.id.divider_step_1);
        divider_step_2 = (ImageView) view.findViewById(R.id.divider_step_2);
        divider_step_3 = (ImageView) view.findViewById(R.id.divider_step_3);

        tv_des_1 = (TextView) view.findViewById(R.id.tv_des_1);
        tv_des_2 = (TextView) view.findViewById(R.id.tv_des_2);
        tv_des_3 = (TextView) view.findViewById(R.id.tv_des_3);
        tv_des_4 = (TextView) view.findViewById(R.id.tv_des_4);
    }

    /**
     * set status of step, 1,2,3,4
     * @param step current step
     */

    public void setStatusStep(int step){
        // Steps before the current one are drawn as passed, the current one as selected and later
        // ones as not passed; for step 3, steps 1 and 2 are passed with orange dividers, step 3 is
        // orange with its number and a gray divider after it, and step 4 is gray. A value outside
        // 1 to 4 leaves the bar as it was.
        switch (step){
            case STATUS_STEP_1:
                updateViewSelect(1);
                updateViewNotPass(2);
                updateViewNotPass(3);
                updateViewNotPass(4);
                break;
            case STATUS_STEP_2:
                updateViewPass(1);
                updateViewSelect(2);
                updateViewNotPass(3);
                updateViewNotPass(4);
                break;
            case STATUS_STEP_3:
                updateViewPass(1);
                updateViewPass(2);
                updateViewSelect(3);
                updateViewNotPass(4);
                break;
            // No not-passed call follows because there is no later step.
            case STATUS_STEP_4:
                updateViewPass(1);
                updateViewPass(2);
                updateViewPass(3);
                updateViewSelect(4);
                break;
        }
    }

    /**
     * Selected look: orange circle showing the number, step image hidden, gray divider after it
     * because the next step is not done yet, and orange label.
     */
    public void updateViewSelect(int step){
        switch (step){
            case STATUS_STEP_1:
                tv_setep_1.setText("1");
                tv_setep_1.setBackgroundResource(R.drawable.ls_icon_circle_orangex);
                im_setep_1.setVisibility(GONE);
                divider_step_1.setImageResource(R.drawable.ls_icon_line_gary);
                // The label colour matches the passed look, so only the number, the image and the
                // divider tell selected and passed apart.
                tv_des_1.setTextColor(getResources().getColor(R.color.tv_orange));
                break;
            case STATUS_STEP_2:
                tv_setep_2.setText("2");
                tv_setep_2.setBackgroundResource(R.drawable.ls_icon_circle_orangex);
                im_setep_2.setVisibility(GONE);
                divider_step_2.setImageResource(R.drawable.ls_icon_line_gary);
                tv_des_2.setTextColor(getResources().getColor(R.color.tv_orange));
                break;
            case STATUS_STEP_3:
                tv_setep_3.setText("3");
                tv_setep_3.setBackgroundResource(R.drawable.ls_icon_circle_orangex);
                im_setep_3.setVisibility(GONE);
                divider_step_3.setImageResource(R.drawable.ls_icon_line_gary);
                tv_des_3.setTextColor(getResources().getColor(R.color.tv_orange));
                break;
            // Step 4 has no divider, so only its circle, image and label change.
            case STATUS_STEP_4:
                tv_setep_4.setBackgroundResource(R.drawable.ls_icon_circle_orangex);
                tv_setep_4.setText("4");
                im_setep_4.setVisibility(GONE);
                tv_des_4.setTextColor(getResources().getColor(R.color.tv_orange));
                break;
        }
    }

    /**
     * Passed look: orange circle with the number cleared, step image visible and an orange divider
     * leading to the next step.
     */
    public void updateViewPass(int step){
        switch (step){
            case STATUS_STEP_1:
                tv_setep_1.setText("");
                tv_setep_1.setBackgroundResource(R.drawable.ls_icon_circle_orangex);
                im_setep_1.setVisibility(VISIBLE);
                divider_step_1.setImageResource(R.drawable.ls_icon_line_orange);
                tv_des_1.setTextColor(getResources().getColor(R.color.tv_orange));
                break;
            case STATUS_STEP_2:
                tv_setep_2.setText("");
                tv_setep_2.setBackgroundResource(R.drawable.ls_icon_circle_orangex);
                im_setep_2.setVisibility(VISIBLE);
                divider_step_2.setImageResource(R.drawable.ls_icon_line_orange);
                tv_des_2.setTextColor(getResources().getColor(R.color.tv_orange));
                break;
            case STATUS_STEP_3:
                tv_setep_3.setText("");
                tv_setep_3.setBackgroundResource(R.drawable.ls_icon_circle_orangex);
                im_setep_3.setVisibility(VISIBLE);
                divider_step_3.setImageResource(R.drawable.ls_icon_line_orange);
                tv_des_3.setTextColor(getResources().getColor(R.color.tv_orange));
                break;
            case STATUS_STEP_4:
                tv_setep_4.setText("");
                tv_setep_4.setBackgroundResource(R.drawable.ls_icon_circle_orangex);
                im_setep_4.setVisibility(VISIBLE);
                tv_des_4.setTextColor(getResources().getColor(R.color.tv_orange));
                break;
        }
    }

    /**
     * Not-passed look: gray circle showing the number, step image hidden, gray divider and light
     * gray label.
     */
    public void updateViewNotPass(int step){
        switch (step){
            case STATUS_STEP_1:
                tv_setep_1.setText("1");
                tv_setep_1.setBackgroundResource(R.drawable.ls_icon_circle_gray);
                im_setep_1.setVisibility(GONE);
                divider_step_1.setImageResource(R.drawable.ls_icon_line_gary);
                tv_des_1.setTextColor(getResources().getColor(R.color.tv_light_gray));
                break;
            case STATUS_STEP_2:
                tv_setep_2.setText("2");
                tv_setep_2.setBackgroundResource(R.drawable.ls_icon_circle_gray);
                im_setep_2.setVisibility(GONE);
                divider_step_2.setImageResource(R.drawable.ls_icon_line_gary);
                tv_des_2.setTextColor(getResources().getColor(R.color.tv_light_gray));
                break;
            case STATUS_STEP_3:
                tv_setep_3.setText("3");
                tv_setep_3.setBackgroundResource(R.drawable.ls_icon_circle_gray);
                im_setep_3.setVisibility(GONE);
                divider_step_3.setImageResource(R.drawable.ls_icon_line_gary);
                tv_des_3.setTextColor(getResources().getColor(R.color.tv_light_gray));
                break;
            case STATUS_STEP_4:
                tv_setep_4.setText("4");
                tv_setep_4.setBackgroundResource(R.drawable.ls_icon_circle_gray);
                im_setep_4.setVisibility(GONE);
                tv_des_4.setTextColor(getResources().getColor(R.color.tv_light_gray));
                break;
        }
    }

}
