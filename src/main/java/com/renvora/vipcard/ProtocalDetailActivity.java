/*
 * Loads the VIP service agreement text from the vipprotocal.txt asset and shows it in
 * tv_protocal_detail when the view is set up. If opening or reading the asset fails, the label
 * shows "加载失败" instead.
 */
package com.renvora.vipcard;

import android.widget.TextView;

import butterknife.BindView;

import com.renvora.base.BaseTitleActivity;
import com.renvora.mpos.R;

import java.io.InputStream;

/**
 * 服务协议
 */
public class ProtocalDetailActivity extends BaseTitleActivity {
	@BindView(R.id.tv_protocal_detail)
	TextView tv_protocal_detail;

	private String fileName = "vipprotocal.txt";

	@Override
	public String getTitleStr() {
		return getString(R.string.lishua_merchant_protocal);
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_lishua_merchant_protocal_detail;
	}

	@Override
	public void initView() {

		// Stays as the shown text if any exception is thrown while opening or reading the asset;
		// the exception is ignored.
		String text = "加载失败";

		// 从assets中读取数据
		InputStream is;
		try {
			is = getAssets().open(fileName);

			// 读取assets文件
			int size = is.available();
			// 创建缓冲区
			byte[] buffer = new byte[size];
			// 读取标准子节流
			is.read(buffer);
			//关闭，释放资源
			is.close();
			// The buffer size comes from available() and is filled by a single read, then decoded
			// with the platform default charset.
			text = new String(buffer);

		} catch (Exception e) {
		}

		tv_protocal_detail.setText(text);
	}


	@Override
	public void initData() {

	}
}
