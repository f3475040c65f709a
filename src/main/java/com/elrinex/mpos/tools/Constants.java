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

	/**
	 * Root of every server address the app calls: the server on this machine (the server stand-in
	 * in tests and in the start). -Dmpos.server.root=http://127.0.0.1:<port> chooses another port.
	 */
	public static final String SERVER_ROOT = System.getProperty("mpos.server.root", "http://127.0.0.1:8631");

	public static String regUrl = SERVER_ROOT + "/reg/appReg";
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

	public static String test = SERVER_ROOT + "/reg";
	
	public static final String MTA_APP_KEY = "YOUR_MTA_APP_KEY";
}
