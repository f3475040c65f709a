package com.elrinex.mpos.tools;

import android.os.Environment;

public class Constants {

	public static String PROTOCOL = "0.1.0.0";
	public static String APP_VERSION = "0.1.0.1";
	public static String local_file = Environment
			.getExternalStorageDirectory().getAbsolutePath() + "/down/";
	/**
	 * Same folder name as the end of local_file; change both together.
	 */
	public static String local_file_suffix = "/down/";
	public static final String lsat_connect_mac = "last_mac.txt";
	/**
	 * Computed once, when the class loads, from local_file's value at that time; reassigning
	 * local_file later leaves this path unchanged.
	 */
	public static final String headPhotoPath = local_file + "head.jpg";

	public static String regUrl = "http://203.0.113.10:1380/reg/appReg";
	// 注册用的文件名
	public static String fileName = "serialNum.txt";

	// 注册系统号
	public static final String system_id = "1";

	// 刷卡器文件名
	public static final String pci_fileName = "batchNum.txt";
	public static final String merno_fileName = "mernoNum.txt";
	public static final String termno_fileName = "termnoNum.txt";
	public static final String mpos_lastbluetooth_mac = "com.galvevik.bluetooth.txt";
	public static final String mpos_fileName = "mposNum.txt";
	public static final String signtime_fileName = "signtimeNum.txt";

	public static String test = "http://203.0.113.10:1380/reg";
	
	public static final String MTA_APP_KEY = "YOUR_MTA_APP_KEY";
}
