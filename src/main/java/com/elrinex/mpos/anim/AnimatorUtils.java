/*
 * Runs view animations through one shared instance: a click zoom, an animated ellipsis on a button
 * label, alpha fade-in and fade-out, and a text colour pulse. Every ObjectAnimator here gets an
 * MAnimatorListener. The listener marks the view busy with setTag(true) on start and clears it
 * with setTag(false) on end or cancel. isAnimating reads that tag, so zoom, showButtonProgress and
 * argbGradual skip a view that is already running. Animators drive either the view itself or an
 * MView wrapper, whose getters and setters ObjectAnimator finds by property name.
 */
package com.elrinex.mpos.anim;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.TypeEvaluator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.TextView;

/**
 * 动画效果
 */
public class AnimatorUtils {

	/**
	 * Holds the label read in showButtonProgress until it is copied into that call's listener;
	 * animationReSet sets it back to null.
	 */
	private String buttonText;
	private static AnimatorUtils instance;

	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static AnimatorUtils getInstance() {
		if (instance == null) {
			instance = new AnimatorUtils();
		}
		return instance;
	}

	private AnimatorUtils() {
	}

	/**
	 * 点击缩放效果,设置 用view.setTag(true)表示已经在动画中
	 * 
	 * @param v
	 * @param ratio
	 * @param duration
	 * */
	public void zoom(View v, float ratio, int duration) {
		// The view's tag must be null or a Boolean; a view tagged true, or a null view, makes this
		// call return at once.
		if (isAnimating(v))
			return;
		MView mv = new MView(v);
		// Scales from ratio back to 1 on both axes: ratio 0.9 makes the view jump to 90% and grow
		// back to full size over duration ms.
		ObjectAnimator anim1 = ObjectAnimator.ofPropertyValuesHolder(v, PropertyValuesHolder.ofFloat("scaleX", ratio, 1f), PropertyValuesHolder.ofFloat("scaleY", ratio, 1f));
		anim1.setDuration(duration);
		anim1.addListener(new MAnimatorListener(v));
		anim1.start();// 设置 用view.setTag(true)表示已经在动画中
		// Also set here, not only in onAnimationStart, so the busy mark does not depend on when
		// the listener runs.
		v.setTag(true);
	}

	/**
	 * 按钮文字加载动画
	 */
	public ObjectAnimator showButtonProgress(TextView btn) {
		// The current label serves both as the base text for the dots and as the fallback label.
		return showButtonProgress(btn, btn.getText().toString());
	}

	/**
	 * 按钮文字加载动画
	 */
	public ObjectAnimator showButtonProgress(TextView btn, final String s) {
		if (isAnimating(btn))
			return null;
		MView mv = new MView(btn);
		buttonText = btn.getText().toString();// 记录点前text
		if (TextUtils.isEmpty(buttonText))
			buttonText = s;// 若记录不够，则取默认
		// Animates MView's text property; the start and end values are both s, and the evaluator
		// ignores them, building each frame from the fraction alone.
		ObjectAnimator anim = ObjectAnimator.ofObject(mv, "text", new TypeEvaluator<String>() {
			@Override
			public String evaluate(float d, String start, String end) {
				// Scales the fraction 0..1 to 0..4 quarters: 0.3 gives 1.2, so two dots plus
				// padding; 0.8 gives 3.2, which is past 3, so only spaces. The padding keeps every
				// frame at the length of s plus four characters.
				d = d / 0.25f;
				if (d < 1)
					return s + ".   ";
				if (d < 2)
					return s + "..  ";
				if (d <= 3)
					return s + "... ";
				return s + "    ";
			}
		}, s, s).setDuration(2000);
		// With 100 repeats the 2000 ms cycle plays 101 times, unless the returned animator is
		// cancelled, which also restores the label.
		anim.setRepeatCount(100);
		MAnimatorListener listener = new MAnimatorListener(btn);
		// The listener puts this recorded label back when the animation ends or is cancelled.
		listener.text = buttonText;
		anim.addListener(listener);
		anim.start();
		return anim;
	}

	/**
	 * A null view counts as busy, so callers bail out early; a tag that is not a Boolean throws
	 * ClassCastException on the cast.
	 */
	private boolean isAnimating(View v) {
		if (v == null)
			return true;
		return ((Boolean) v.getTag() == null ? false : ((Boolean) v.getTag()));
	}

	/**
	 * Exposes height, width, alpha and text as getter/setter pairs for ObjectAnimator; width and
	 * height are written straight into the layout params, followed by a layout request.
	 */
	private class MView {
		private View mView;
		private int height;
		private int width;

		public MView(View v) {
			mView = v;
			// Without layout params the cached sizes stay 0.
			if (mView.getLayoutParams() == null)
				return;
			height = mView.getLayoutParams().height;
			width = mView.getLayoutParams().width;
		}

		public int getHeight() {
			// Height is reread from the layout params on every call, while getWidth returns the
			// cached field.
			height = mView.getLayoutParams().height;
			return height;
		}

		public void setHeight(int height) {
			this.height = height;
			mView.getLayoutParams().height = height;
			mView.requestLayout();
		}

		public int getWidth() {
			return width;
		}

		public void setWidth(int width) {
			this.width = width;
			mView.getLayoutParams().width = width;
			mView.requestLayout();
		}

		public void setAlpha(float alpha) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				mView.setAlpha(alpha);
		}

		public float getAlpha() {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				return mView.getAlpha();
			else
				return 1f;
		}

		/**
		 * Button extends TextView, so the TextView test alone already matches both; any other view
		 * yields an empty string.
		 */
		public String getText() {
			if (mView instanceof TextView || mView instanceof Button)
				return ((TextView) mView).getText().toString();
			return "";
		}

		public void setText(String text) {
			if (mView instanceof TextView || mView instanceof Button)
				((TextView) mView).setText(text);
		}

	}

	/**
	 * show View Alpha [0 -> 1]
	 * */
	@SuppressLint("NewApi")
	public void alphaShow(final View v, int duration) {
		// A view that is not yet VISIBLE is made visible with no fade; only an already visible
		// view fades from its current alpha to 1.
		if (v.getVisibility() == View.VISIBLE) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				ObjectAnimator animator = ObjectAnimator.ofFloat(new MView(v), "alpha", new float[] { v.getAlpha(), 1 });
				animator.setDuration(duration);
				animator.addListener(new MAnimatorListener(v));
				animator.start();
				v.setTag(true);
			} else {
				v.setVisibility(View.VISIBLE);
				// Below Honeycomb a tween AlphaAnimation plays instead, and no busy tag is set.
				AlphaAnimation anim = new AlphaAnimation(0, 1);
				anim.setDuration(duration);// 设置动画显示时间
				v.startAnimation(anim);
			}
		} else {
			v.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * show View Alpha [1 -> 0]
	 * */
	@SuppressLint("NewApi")
	public void alphaDismiss(final View v, int duration) {
		// Only a visible view is handled. On Honeycomb and later it fades to alpha 0 but keeps its
		// visibility; older versions set INVISIBLE right after the tween starts.
		if (v.getVisibility() == View.VISIBLE) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				ObjectAnimator animator = ObjectAnimator.ofFloat(new MView(v), "alpha", new float[] { v.getAlpha(), 0 });
				animator.setDuration(duration);
				animator.addListener(new MAnimatorListener(v));
				animator.start();
				v.setTag(true);
			} else {
				AlphaAnimation anim = new AlphaAnimation(1, 0);
				anim.setDuration(duration);// 设置动画显示时间
				v.startAnimation(anim);
				v.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Shared by every animator here: it marks the view busy on start, and on end or cancel it
	 * clears the mark and puts back any saved label.
	 */
	private class MAnimatorListener implements Animator.AnimatorListener {
		private View v;
		private String text;

		private MAnimatorListener(View v) {
			this.v = v;
		}

		@Override
		public void onAnimationStart(Animator arg0) {
			v.setTag(true);
		}

		@Override
		public void onAnimationRepeat(Animator arg0) {
		}

		@Override
		public void onAnimationEnd(Animator arg0) {
			animationReSet();
		}

		@Override
		public void onAnimationCancel(Animator arg0) {
			animationReSet();
		}

		/**
		 * Restores the label saved for this listener's own view, if any, and clears buttonText.
		 */
		private void animationReSet() {
			// Cleared before the label check, so a view with no saved label is still released.
			v.setTag(false);
			if (TextUtils.isEmpty(text))
				return;
			if (v instanceof TextView || v instanceof Button)
				((TextView) v).setText(text);
			buttonText = null;
		}
	}

	/***
	 * 文字颜色渐变闪烁
	 * 
	 * @param v
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public final ObjectAnimator argbGradual(final TextView v) {
		if (isAnimating(v))
			return null;
		String propertyName;
		int start;
		int end;
		// Blank text animates the hint colour toward a fixed integer colour; otherwise the text
		// colour pulses toward the current hint colour.
		if (TextUtils.isEmpty(v.getText().toString().trim())) {
			propertyName = "hintTextColor";
			start = v.getCurrentHintTextColor();
			end = -10560098;
		} else {
			// ObjectAnimator turns this name into a call to setTextColor.
			propertyName = "TextColor";
			start = v.getCurrentTextColor();
			end = v.getCurrentHintTextColor();
		}
		ObjectAnimator anim = ObjectAnimator.ofObject(v, propertyName, new TypeEvaluator<Integer>() {
			@Override
			public Integer evaluate(float f, Integer star2, Integer end2) {
				// fl is progress within the current half. At f 0.75, fl is 0.25/0.5 = 0.5 and
				// (int)1.5 = 1 is odd, so the colours swap and the second half runs from end back
				// to start. At f 1, fl is 0 and the result is the start colour.
				float fl = f % 0.5f / 0.5f;
				int s;
				int s1;
				// 每半程交换起止颜色
				if ((int) (f / 0.5f) % 2 == 0) {
					s = star2;
					s1 = end2;
				} else {
					s = end2;
					s1 = star2;
				}
				// Each ARGB channel is unpacked, interpolated linearly and repacked: red going
				// from 0 to 200 at fl 0.5 gives 100.
				int sA = (s >> 24) & 0xFF;
				int sR = (s >> 16) & 0xFF;
				int sG = (s >> 8) & 0xFF;
				int sB = s & 0xFF;
				int eA = (s1 >> 24) & 0xFF;
				int eR = (s1 >> 16) & 0xFF;
				int eG = (s1 >> 8) & 0xFF;
				int eB = s1 & 0xFF;
				return (sA + (int) (fl * (eA - sA))) << 24 | (sR + (int) (fl * (eR - sR))) << 16 | (sG + (int) (fl * (eG - sG))) << 8 | (sB + (int) (fl * (eB - sB)));
			}
		}, start, end).setDuration(1000);
		anim.addListener(new MAnimatorListener(v));
		anim.start();
		return anim;
	}

}
