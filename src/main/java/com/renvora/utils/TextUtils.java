/*
 * Builds one styled text piece by piece through a Builder from getBuilder: each call appends a
 * segment to a shared SpannableStringBuilder and attaches colour or click spans that cover that
 * segment only. into or clickInto then hands the accumulated text to a TextView, and clickInto
 * also enables the movement method that ClickableSpan needs in order to receive taps. Click spans
 * report the index of the matched placeholder to an OnClickListener.
 */
package com.renvora.utils;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

/**
 * 多颜色文本或多文本设置工具，有一些点击操作
 */
public class TextUtils {

    /**
     * Receives the index, within the placeholders array, of the span that was tapped.
     */
    public interface OnClickListener{
        void onClick(int position);
    }
    /**
     *
     * 获取builder实例
     * @return Builder
     */
    public static Builder getBuilder(){
        return new Builder();
    }

    /**
     * 文本颜色、点击内容设置builder
     */
    public static class Builder{
        /**
         * Holds all segments appended so far; offsets of earlier spans stay valid because the
         * Builder methods only add text at the end.
         */
        private SpannableStringBuilder strBuilder=new SpannableStringBuilder();

        private Builder(){

        }

        /**
         * 添加一段文本
         * @param text 内容
         * @return Builder
         */
        public Builder append(CharSequence text){
            strBuilder.append(text);
            return this;
        }

        /**
         * 添加一段文本并设置文本颜色
         * @param text 文本内容
         * @param color 颜色
         * @return Builder
         */
        public Builder append(CharSequence text, int color){
            // The span runs from the old length to the new length, so it covers just the text
            // added by this call.
            int start=strBuilder.length();
            strBuilder.append(text);
            int end=strBuilder.length();
            strBuilder.setSpan(new ForegroundColorSpan(color), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            return this;
        }

        /**
         * 添加一段文本，将文本中将要设置颜色的部分颜色设置为指定颜色
         * @param text 添加的文本
         * @param color 将要设置的颜色
         * @param placeholders 设定要设置颜色的部分字段
         * @return Builder
         */
        public Builder replace(CharSequence text, int color, String... placeholders){
            int start=strBuilder.length();
            strBuilder.append(text);
            for (int i = 0; i < placeholders.length; i++) {
                // indexOf is relative to the new segment, so start is added to place it in the
                // whole text; only the first occurrence of each placeholder is coloured, and a
                // placeholder that is not found is skipped. For example, appending "Read the
                // Terms" after 10 characters colours "Terms" from 19 to 24.
                int s=text.toString().indexOf(placeholders[i]);
                if(s>=0){
                    int len=s+placeholders[i].length();
                    strBuilder.setSpan(new ForegroundColorSpan(color), start+s, start+len,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            return this;
        }

        /**
         * 添加一段文本，将文本中将要设置颜色的部分颜色设置为指定颜色，并对额外添加的部分添加文本点击监听
         * @param text 添加的文本
         * @param color 将要设置的颜色
         * @param listener 要设置的点击监听，监听参数列表为点击组件在placeholders中的位置
         * @param placeholders 设定要设置颜色的部分字段
         * @return Builder
         */
        public Builder click(CharSequence text, final int color, final OnClickListener listener, String... placeholders){
            int start=strBuilder.length();
            strBuilder.append(text);
            for (int i = 0; i < placeholders.length; i++) {
                // Copied into a final local so each anonymous span reports its own index rather
                // than the loop variable.
                final int postion=i;
                int s=text.toString().indexOf(placeholders[i]);
                if(s>=0){
                    int len=s+placeholders[i].length();
                    strBuilder.setSpan(new ClickableSpan() {

                        @Override
                        public void onClick(View widget) {
                            if(listener!=null){
                                listener.onClick(postion);
                            }
                        }
                        @Override
                        public void updateDrawState(TextPaint paint) {
                            super.updateDrawState(paint);
                            paint.setColor(color);
                            paint.setUnderlineText(false);
                        }
                    }, start+s, start+len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            return this;
        }

        /**
         * 设置好点击监听之后把内容注入指定textview中，并使能点击监听，不会处理textview原有的内容和属性
         * @param text 目标TextView
         * @return Builder
         */
        public Builder clickInto(TextView text){
            // Without LinkMovementMethod the TextView ignores taps on ClickableSpan; the fully
            // transparent highlight hides the tint that is otherwise drawn behind a tapped span.
            text.setMovementMethod(LinkMovementMethod.getInstance());
            text.setHighlightColor(0x00000000);
            text.setText(strBuilder);
            return this;
        }

        /**
         * 将文本注入指定的txtview中，不会处理txtview原有的内容和属性
         * @param text 目标TextView
         * @return Builder
         */
        public Builder into(TextView text){
            text.setText(strBuilder);
            return this;
        }

    }
}
