/*
 * Binds bank card records to list rows. Each row shows the bank name, a line built from the card's
 * last four digits and card type, and a bank icon read from assets, with a bundled default icon as
 * fallback. getView inflates or recycles a row and reuses a Holder cached in the row's tag through
 * getHolder. It calls getBankIcon again on every bind.
 */
package com.renvora.pay.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrinex.mpos.tools.AppLogger;
import com.elrinex.mpos.user.AccountManager;
import com.renvora.deviceOrder.adapter.MyBaseAdapter;
import com.renvora.mpos.R;
import com.renvora.pay.bean.CardInfo;

import java.io.IOException;
import java.io.InputStream;

public class CardInfoAdapter extends MyBaseAdapter<CardInfo> {

	private static final String TAG = "CardInfoAdapter";
	private LayoutInflater inflater;
	private Context			context;
	private String USERMP = AccountManager.getInstance().getUserName();
	@SuppressWarnings("unused")
	private Handler handler;
	public CardInfoAdapter(Context context,Handler handler) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.handler = handler;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows skip inflation, and their Holder comes back from the tag in getHolder.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.pay_card_item, null);
		}
		final CardInfo cardInfo = getItem(position);
		Holder holder = getHolder(convertView);
		holder.tv_bank_name.setText(cardInfo.getBANKNAME());
		// The card number must be non-null and at least four characters long, because
		// substring(length - 4) is taken; for "6222021234567890" this gives "7890".
		String cardno = cardInfo.getCARDNO();
		holder.tv_cardno_type.setText(String.format(context.getResources().getString(R.string.deviceorder_cardno_type), cardno.substring(cardno.length() - 4), cardInfo.getCARD_TYPE()));
		Bitmap blt = getBankIcon(cardInfo.getBANKCODE());
		// A null result covers both a missing asset file and an image that cannot be decoded, so
		// either case falls back to the default icon.
		if (blt == null) {
			holder.iv_bank.setImageResource(R.drawable.bank_yl);
		}else {
			holder.iv_bank.setImageBitmap(blt);
		}
		return convertView;
	}
	
	/***
	 * 根据银行编码从assets得到银行图标
	 * @param bankCode
	 * @return 图标，读取失败时为null
	 */
	private Bitmap getBankIcon(String bankCode) {
		Bitmap b;
		InputStream is = null;
		try {
			is = context.getAssets().open("icon_bank/bank_" + bankCode +".png");
			b = BitmapFactory.decodeStream(is);
			return b;
		} catch (IOException e) {
			e.printStackTrace();
			AppLogger.d("MyBankCardActivity转换图片错误");
		} finally {
			// The stream is closed whether or not decoding succeeded; a failure to close is only
			// printed.
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}
	static class Holder {
		TextView tv_bank_name;
		TextView tv_cardno_type;
		ImageView iv_bank;
		public Holder(View view) {
			tv_bank_name 	= (TextView) view.findViewById(R.id.tv_bank_name);
			tv_cardno_type 	= (TextView) view.findViewById(R.id.tv_cardno_type);
			iv_bank 		= (ImageView) view.findViewById(R.id.iv_bank);
		}
	}
	
	private Holder getHolder(View view) {
		Holder holder = null;
		Object obj = view.getTag();
		if (null == obj) {
			holder = new Holder(view);
			view.setTag(holder);
		} else {
			holder = (Holder) obj;
		}
		return holder;
	}
}
