/*
 * Keeps an EditText formatted as groups of four characters separated by single spaces, and shows a
 * clear button only while the field has text. beforeTextChanged records the old length and space
 * count. onTextChanged copies the new text into a shared buffer and decides whether to reformat.
 * afterTextChanged rebuilds the spaced text, writes it back and restores the cursor, and the
 * isChanged flag stops that write from being reformatted again.
 */
package com.renvora.realname;

import android.content.Context;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

public class MyWatcher implements TextWatcher {
    int beforeTextLength = 0;
    int onTextLength = 0;
    /**
     * Carries the reformat decision from onTextChanged to afterTextChanged; the nested callbacks
     * fired by setText see it true, clear it, and skip formatting.
     */
    boolean isChanged = false;
    private ImageButton bt3;
    private EditText ed1;
    public Context mContext;

    int location = 0;// 记录光标的位置
    private char[] tempChar;
    // 定义一个缓冲区，新增字符串时所有的情况都做测试，只是最后输出的结果有变化而已
    private StringBuffer buffer = new StringBuffer();

    /**
     * Spaces counted before the current change, compared with the spaces after reformatting to
     * shift the cursor.
     */
    int konggeNumberB = 0;

    public MyWatcher(EditText ed1, ImageButton bt3, Context context) {
        this.ed1 = ed1;
        this.bt3 = bt3;
        this.mContext = context;
    }

    //在edittext的内容被该类中的方法修改前被调用,第一个参数为变化前的字符串，start：该值用不着，count：如果对s的某个地方进行了更改（删除或增加），该值就>0,after不用管
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        beforeTextLength = s.length();
        if (buffer.length() > 0) {
            buffer.delete(0, buffer.length());
        }
        konggeNumberB = 0;
        for (int i = 0; i < s.length(); i++) {
            if (s.charAt(i) == ' ') {
                konggeNumberB++;
            }
        }
    }

    //正在变化的时候调 s：变化后的字符串，other：没有变化是的字符串。没有修改前是什么样子，也就是说 s =【other】+begin【所有字符=count】
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        onTextLength = s.length();
        //这里我使用了缓冲区，随时存储接收的字符串暂时保存，可以在最后输出
        buffer.append(s.toString());
        // An unchanged length, three or fewer characters, or the pass caused by this class's own
        // setText all skip formatting.
        if (onTextLength == beforeTextLength || onTextLength <= 3 || isChanged) {
            isChanged = false;
            return;
        }
        isChanged = true;

    }

    @Override
    public void afterTextChanged(Editable s) {

        if (TextUtils.isEmpty(s.toString())) {
            bt3.setVisibility(View.GONE);
        } else {
            bt3.setVisibility(View.VISIBLE);
        }

        if (isChanged) {
            location = ed1.getSelectionEnd();
            int index = 0;
            while (index < buffer.length()) {
                if (buffer.charAt(index) == ' ') {
                    buffer.deleteCharAt(index);
                } else {
                    index++;
                }
            }
            index = 0;
            int konggeNumberC = 0;
            while (index < buffer.length()) {
                // With spaces stripped first, inserting at these positions gives a space after
                // every four characters, at most four spaces; '12345678' becomes '1234 5678'.
                if ((index == 4 || index == 9 || index == 14
                        || index == 19)) {
                    buffer.insert(index, ' ');
                    konggeNumberC++;
                }
                index++;
            }
            // Typing '5' after '1234' leaves the cursor at 5, and '1234 5' has one more space than
            // before, so the cursor moves to 6.
            if (konggeNumberC > konggeNumberB) {
                location += (konggeNumberC - konggeNumberB);

            }
            tempChar = new char[buffer.length()];
            buffer.getChars(0, buffer.length(), tempChar, 0);
            String str = buffer.toString();
            // Clamped so setSelection always gets an offset inside the new text.
            if (location > str.length()) {
                location = str.length();
            } else if (location < 0) {
                location = 0;
            }
            ed1.setText(str);
            Editable etable = ed1.getText();
            Selection.setSelection(etable, location);//恢复光标位置
            isChanged = false;
        }
    }
}
