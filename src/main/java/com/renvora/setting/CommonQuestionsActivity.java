/*
 * Shows a fixed list of eight frequently asked questions whose answers expand and collapse on tap.
 * initViews binds each clickable header row to its answer panel and arrow icon. onClick uses the
 * tapped row's id to pick the matching panel, icon and flag. Each flag is the only record of a
 * section's state, so the panel visibility, the icon and the flag must always be changed together.
 */
package com.renvora.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvora.base.BaseActivity;
import com.renvora.mpos.R;

/**
 * 常见问题的详情页面
 */
public class CommonQuestionsActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Arrow icons, numbered 1 to 8 in step with the answer panels and flags below; number n in
	 * each group belongs to header row n.
	 */
	private ImageView iv1, iv2, iv3, iv4, iv5, iv6, iv7, iv8;
	private LinearLayout lLayout1, lLayout2, lLayout3, lLayout4, lLayout5,
			lLayout6, lLayout7, lLayout8;
	/**
	 * True means section 1 is treated as collapsed, so the next tap expands it, and onClick flips
	 * the flag on every tap. The flags start true, so the first tap on any row always takes the
	 * expand branch, whatever visibility the layout gave the panel.
	 */
	private boolean flag1 = true;
	private boolean flag2 = true;
	private boolean flag3 = true;
	private boolean flag4 = true;
	private boolean flag5 = true;
	private boolean flag6 = true;
	private boolean flag7 = true;
	private boolean flag8 = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_common_question);
		initViews();

	}

	/**
	 * Must run after setContentView, since every lookup searches the inflated layout. The header
	 * rows stay local because only their click listener is needed, while panels and icons are kept
	 * in fields for onClick.
	 */
	private void initViews() {
		// The title view id comes from the com.moxie.client R class rather than this app's own R,
		// and the text is a literal rather than a string resource.
		TextView title = (TextView) findViewById(com.moxie.client.R.id.title);
		title.setText("常见问题");
		RelativeLayout rLayout1 = (RelativeLayout) findViewById(R.id.my_interests_activity_rLayout1);
		RelativeLayout rLayout2 = (RelativeLayout) findViewById(R.id.my_interests_activity_rLayout2);
		RelativeLayout rLayout3 = (RelativeLayout) findViewById(R.id.my_interests_activity_rLayout3);
		RelativeLayout rLayout4 = (RelativeLayout) findViewById(R.id.my_interests_activity_rLayout4);
		RelativeLayout rLayout5 = (RelativeLayout) findViewById(R.id.my_interests_activity_rLayout5);
		RelativeLayout rLayout6 = (RelativeLayout) findViewById(R.id.my_interests_activity_rLayout6);
		RelativeLayout rLayout7 = (RelativeLayout) findViewById(R.id.my_interests_activity_rLayout7);
		RelativeLayout rLayout8 = (RelativeLayout) findViewById(R.id.my_interests_activity_rLayout8);
		lLayout1 = (LinearLayout) findViewById(R.id.my_interests_activity_lLayout1);
		lLayout2 = (LinearLayout) findViewById(R.id.my_interests_activity_lLayout2);
		lLayout3 = (LinearLayout) findViewById(R.id.my_interests_activity_lLayout3);
		lLayout4 = (LinearLayout) findViewById(R.id.my_interests_activity_lLayout4);
		lLayout5 = (LinearLayout) findViewById(R.id.my_interests_activity_lLayout5);
		lLayout6 = (LinearLayout) findViewById(R.id.my_interests_activity_lLayout6);
		lLayout7 = (LinearLayout) findViewById(R.id.my_interests_activity_lLayout7);
		lLayout8 = (LinearLayout) findViewById(R.id.my_interests_activity_lLayout8);
		iv1 = (ImageView) findViewById(R.id.my_interests_activity_iv1);
		iv2 = (ImageView) findViewById(R.id.my_interests_activity_iv2);
		iv3 = (ImageView) findViewById(R.id.my_interests_activity_iv3);
		iv4 = (ImageView) findViewById(R.id.my_interests_activity_iv4);
		iv5 = (ImageView) findViewById(R.id.my_interests_activity_iv5);
		iv6 = (ImageView) findViewById(R.id.my_interests_activity_iv6);
		iv7 = (ImageView) findViewById(R.id.my_interests_activity_iv7);
		iv8 = (ImageView) findViewById(R.id.my_interests_activity_iv8);
		// All eight rows share this activity as their listener, so onClick must tell them apart by
		// view id.
		rLayout1.setOnClickListener(this);
		rLayout2.setOnClickListener(this);
		rLayout3.setOnClickListener(this);
		rLayout4.setOnClickListener(this);
		rLayout5.setOnClickListener(this);
		rLayout6.setOnClickListener(this);
		rLayout7.setOnClickListener(this);
		rLayout8.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		// Each case toggles one section. Example: with flag1 true, a tap on row 1 sets flag1 to
		// false, makes lLayout1 VISIBLE and shows the select icon. A second tap sets flag1 back to
		// true, hides lLayout1 with GONE so it takes no space, and shows select_up.
		switch (v.getId()) {
		case R.id.my_interests_activity_rLayout1:
			if (flag1) {
				flag1 = false;
				lLayout1.setVisibility(View.VISIBLE);
				iv1.setImageResource(R.drawable.select);

			} else {
				flag1 = true;
				lLayout1.setVisibility(View.GONE);
				iv1.setImageResource(R.drawable.select_up);
			}

			break;
		case R.id.my_interests_activity_rLayout2:
			if (flag2) {
				flag2 = false;
				lLayout2.setVisibility(View.VISIBLE);
				iv2.setImageResource(R.drawable.select);

			} else {
				flag2 = true;
				lLayout2.setVisibility(View.GONE);
				iv2.setImageResource(R.drawable.select_up);
			}

			break;
		case R.id.my_interests_activity_rLayout3:
			if (flag3) {
				flag3 = false;
				lLayout3.setVisibility(View.VISIBLE);
				iv3.setImageResource(R.drawable.select);

			} else {
				flag3 = true;
				lLayout3.setVisibility(View.GONE);
				iv3.setImageResource(R.drawable.select_up);
			}

			break;
		case R.id.my_interests_activity_rLayout4:
			if (flag4) {
				flag4 = false;
				lLayout4.setVisibility(View.VISIBLE);
				iv4.setImageResource(R.drawable.select);

			} else {
				flag4 = true;
				lLayout4.setVisibility(View.GONE);
				iv4.setImageResource(R.drawable.select_up);
			}

			break;
		case R.id.my_interests_activity_rLayout5:
			if (flag5) {
				flag5 = false;
				lLayout5.setVisibility(View.VISIBLE);
				iv5.setImageResource(R.drawable.select);

			} else {
				flag5 = true;
				lLayout5.setVisibility(View.GONE);
				iv5.setImageResource(R.drawable.select_up);
			}

			break;
		case R.id.my_interests_activity_rLayout6:
			if (flag6) {
				flag6 = false;
				lLayout6.setVisibility(View.VISIBLE);
				iv6.setImageResource(R.drawable.select);

			} else {
				flag6 = true;
				lLayout6.setVisibility(View.GONE);
				iv6.setImageResource(R.drawable.select_up);
			}

			break;
		case R.id.my_interests_activity_rLayout7:
			if (flag7) {
				flag7 = false;
				lLayout7.setVisibility(View.VISIBLE);
				iv7.setImageResource(R.drawable.select);

			} else {
				flag7 = true;
				lLayout7.setVisibility(View.GONE);
				iv7.setImageResource(R.drawable.select_up);
			}

			break;
		case R.id.my_interests_activity_rLayout8:
			if (flag8) {
				flag8 = false;
				lLayout8.setVisibility(View.VISIBLE);
				iv8.setImageResource(R.drawable.select);

			} else {
				flag8 = true;
				lLayout8.setVisibility(View.GONE);
				iv8.setImageResource(R.drawable.select_up);
			}

			break;

		// Any other view id falls through here and changes nothing.
		default:
			break;
		}

	}
}
