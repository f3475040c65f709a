package com.renvora.view.pwdkeyboard;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvora.mpos.R;

/**
 * Six-digit payment password entry: a title bar with a close button, six boxes that fill with a
 * dot per digit, and a {@link VirtualKeyboardView} to type on. When the sixth digit is typed the
 * password goes to {@link OnPasswordInputFinish#inputFinish(String)}.
 */
public class PasswordView extends LinearLayout {

    public interface OnPasswordInputFinish {
        void inputFinish(String password);
    }

    private static final int PASSWORD_LENGTH = 6;
    private static final int BORDER_COLOR = 0xFFCCCCCC;
    private static final int TEXT_COLOR = 0xFF333333;

    private final ImageView imgCancel;
    private final TextView[] boxes = new TextView[PASSWORD_LENGTH];
    private final VirtualKeyboardView virtualKeyboardView;
    private final StringBuilder password = new StringBuilder();
    private OnPasswordInputFinish onPasswordInputFinish;

    public PasswordView(Context context) {
        this(context, null);
    }

    public PasswordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setBackgroundColor(0xFFFFFFFF);
        float density = getResources().getDisplayMetrics().density;
        int padding = (int) (12 * density);

        RelativeLayout titleBar = new RelativeLayout(context);
        titleBar.setPadding(padding, padding, padding, padding);
        imgCancel = new ImageView(context);
        imgCancel.setImageDrawable(new KeyIconDrawable(KeyIconDrawable.CLOSE, (int) (20 * density), TEXT_COLOR));
        RelativeLayout.LayoutParams cancelParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        cancelParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        cancelParams.addRule(RelativeLayout.CENTER_VERTICAL);
        titleBar.addView(imgCancel, cancelParams);
        TextView title = new TextView(context);
        title.setText(R.string.uiv_pwd_title);
        title.setTextColor(TEXT_COLOR);
        title.setTextSize(17);
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        titleParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        titleBar.addView(title, titleParams);
        addView(titleBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        LinearLayout boxRow = new LinearLayout(context);
        boxRow.setOrientation(HORIZONTAL);
        GradientDrawable border = new GradientDrawable();
        border.setColor(0xFFFFFFFF);
        border.setStroke(Math.max(1, (int) density), BORDER_COLOR);
        boxRow.setBackground(border);
        int boxSize = (int) (46 * density);
        for (int i = 0; i < PASSWORD_LENGTH; i++) {
            if (i > 0) {
                View divider = new View(context);
                divider.setBackgroundColor(BORDER_COLOR);
                boxRow.addView(divider, new LayoutParams(Math.max(1, (int) density), LayoutParams.MATCH_PARENT));
            }
            TextView box = new TextView(context);
            box.setGravity(Gravity.CENTER);
            box.setTextColor(TEXT_COLOR);
            box.setTextSize(22);
            boxes[i] = box;
            boxRow.addView(box, new LayoutParams(0, boxSize, 1));
        }
        LayoutParams rowParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        rowParams.setMargins(padding * 2, padding, padding * 2, padding * 2);
        addView(boxRow, rowParams);

        virtualKeyboardView = new VirtualKeyboardView(context);
        // A password has no decimal point: that key stays blank and does nothing.
        virtualKeyboardView.getValueList().get(9).put("name", "");
        ((BaseAdapter) virtualKeyboardView.getGridView().getAdapter()).notifyDataSetChanged();
        virtualKeyboardView.getGridView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position < 11 && position != 9) {
                    if (password.length() < PASSWORD_LENGTH) {
                        password.append(virtualKeyboardView.getValueList().get(position).get("name"));
                        showPassword();
                        if (password.length() == PASSWORD_LENGTH && onPasswordInputFinish != null) {
                            onPasswordInputFinish.inputFinish(password.toString());
                        }
                    }
                } else if (position == 11 && password.length() > 0) {
                    password.deleteCharAt(password.length() - 1);
                    showPassword();
                }
            }
        });
        addView(virtualKeyboardView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    private void showPassword() {
        for (int i = 0; i < PASSWORD_LENGTH; i++) {
            boxes[i].setText(i < password.length() ? "\u25CF" : "");
        }
    }

    public void setOnFinishInput(OnPasswordInputFinish onPasswordInputFinish) {
        this.onPasswordInputFinish = onPasswordInputFinish;
    }

    /**
     * Empties the boxes, for typing the password again.
     */
    public void clearPassword() {
        password.setLength(0);
        showPassword();
    }

    /**
     * The close button of the title bar.
     */
    public ImageView getImgCancel() {
        return imgCancel;
    }

    public VirtualKeyboardView getVirtualKeyboardView() {
        return virtualKeyboardView;
    }
}
