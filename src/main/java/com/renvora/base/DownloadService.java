/*
 * Downloads a file, from the "URL" extra of the start intent, to a fixed local path and shows its
 * progress in an ongoing notification with a custom layout. onStart builds the notification and
 * runs startDownload on a new thread. That thread writes the shared counters and reports back
 * through two main-thread Handlers: `handler` updates the notification, launches the package
 * installer or stops the service, and `handMessage` shows failure toasts and then stops. Progress
 * percentages and a failed result are also posted as UpdateMessageEvent on EventBus.
 */
package com.renvora.base;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.elrinex.mpos.AsyncHttpClientHelper;
import com.elrinex.mpos.tools.AppLogger;
import com.elrinex.mpos.tools.Constants;
import com.renvora.mpos.R;
import com.renvora.myDevice.LogUtils.LogUtil;
import com.renvora.utils.Anti_hijackingUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import org.greenrobot.eventbus.EventBus;

public class DownloadService extends Service {
	private Context mContext = this;
	private Notification mNotification;

	private File downFile;
	// 更新通知栏进度、安装及结束下载
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				RemoteViews contentView = mNotification.contentView;
				// readSize is the byte count of the most recent read. It is clamped to 0 because
				// the final read returns -1. Percentages above 100 skip the text and bar update,
				// but the notification is still re-posted.
				if (msg.arg1 <= 100) {
					contentView.setTextViewText(R.id.rate,
							(readSize < 0 ? 0 : readSize) + "b/s   " + msg.arg1 + "%");
					contentView.setProgressBar(R.id.down_progress, 100, msg.arg1, false);
				}
				AppLogger.e("DOWNLOAD PROGRESS:" + msg.arg1);
				mNotificationManager.notify(NOTIFY_DOW_ID, mNotification);
				break;
			// Removes the progress notification before handing the downloaded file to the
			// installer.
			case 1:
				mNotificationManager.cancel(NOTIFY_DOW_ID);
				openFile(downFile);
				break;
			case 2:
				mNotificationManager.cancel(NOTIFY_DOW_ID);
				stopSelf();
				break;
			default:
				break;
			}
		}
	};
	private NotificationManager mNotificationManager;
	/**
	 * Last percentage sent to the UI. It stays unchanged until a new value exceeds it by at least
	 * 2.
	 */
	private int progress;// 发送通知的id以及更新进度的progress
	private static final int NOTIFY_DOW_ID = 0;
	private static final int NOTIFY_OK_ID = 1;
	private static final String NOTIFY_CHANNEL_ID = "UPDATE_CHANNEL_ID";
	private static final String NOTIFY_CHANNEL_NAME = "UPDATE_CHANNEL_NAME";
	/**
	 * Taken from getContentLength, which is -1 when the server sends no length. In that case the
	 * computed percentage is negative and no progress messages are sent.
	 */
	private int fileSize;// 文件总长度
	private int readSize;
	private int downSize;
	private boolean cancelled;// 停止标志
	private String dowUrl = "";
	private static AsyncHttpClientHelper asyClient;
	String fileName = "merchantLishua.apk";

	/**
	 * Runs on the main thread for download failures: 0 means the connection or URL failed, and 1
	 * means an IOException, such as a missing remote file or an unwritable local path.
	 */
	private Handler handMessage = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Toast.makeText(mContext, "服务器连接失败，请稍后再试！", Toast.LENGTH_SHORT)
						.show();
				break;
			case 1:
				Toast.makeText(mContext, "服务器端文件不存在，下载失败！", Toast.LENGTH_SHORT)
						.show();
				break;

			case 2:

				String activityName = BaseActivity.GetTopActivity()
						.getLocalClassName();
				AppLogger.e("xgd activityName", activityName);

				activityName.equals("com.renvora.setting.VersionActivity");
				break;

			default:
				break;
			}
			// Each failure code falls through to here. The notification is cancelled and the
			// service stopped through `handler`, and EventBus listeners receive a false result.
			handler.sendEmptyMessage(2);
			Log.e("startDownloadService", "Fail Reason：" + msg.what);
			EventBus.getDefault().post(new UpdateMessageEvent(false));
		}
	};

	/**
	 * Runs on a worker thread. It streams the response into the local file in 1 MiB chunks,
	 * reports progress after each chunk, and sends NOTIFY_OK_ID once the stream ends.
	 */
	private Runnable startDownload = new Runnable() {

		@Override
		public void run() {
			FileOutputStream os = null;
			InputStream is = null;
			// Resets the counters so a later start does not continue from the previous download's
			// numbers.
			fileSize = 0;
			readSize = 0;
			downSize = 0;
			progress = 0;
			try {
				URL url = new URL(dowUrl);
				URLConnection conn = url.openConnection();
				conn.connect();
				fileSize = conn.getContentLength();
				is = conn.getInputStream();
				if (is != null) {
					File fileDir = new File(Constants.local_file);
					// The result of mkdirs is not checked. If the directory cannot be created, the
					// FileOutputStream below throws, and that failure is reported as code 1.
					if (!fileDir.exists()) {
						fileDir.mkdirs();
					}
					// The directory string and the file name are joined with no separator, so
					// Constants.local_file must end with one for the file to land inside that
					// directory.
					downFile = new File(Constants.local_file + fileName);
					os = new FileOutputStream(downFile);

					byte[] buffer = new byte[1024 * 1024];
					while ((readSize = is.read(buffer)) > 0) {
						os.write(buffer, 0, readSize);
						downSize += readSize;
						sendMessage(NOTIFY_DOW_ID);
					}

					handler.sendEmptyMessage(NOTIFY_OK_ID);
				} else {
					Log.d("tag", "error");
					throw new RuntimeException("stream is null");
				}
			} catch (MalformedURLException e) {
				handMessage.sendEmptyMessage(0);
			} catch (IOException e) {
				handMessage.sendEmptyMessage(1);
			} catch (Exception e) {
				handMessage.sendEmptyMessage(0);
			} finally {
				try {
					if (os != null) {
						os.close();
					}
					if (is != null) {
						is.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

	};

	@Override
	public void onCreate() {

		super.onCreate();
		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		asyClient = AsyncHttpClientHelper.getInstance(this
				.getApplicationContext());
	}

	/**
	 * Each start replaces dowUrl and launches a new download thread. A null intent throws inside
	 * the try, which stops the service and shows an error toast.
	 */
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		Anti_hijackingUtils.getinstance().onResume();
		try {
			dowUrl = intent.getStringExtra("URL");
			createNotification(NOTIFY_DOW_ID);
			new Thread(startDownload).start();
		} catch (Exception e) {
			AppLogger.e(e.getMessage());
			stopSelf();
			Toast.makeText(this, "下载错误", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Anti_hijackingUtils.getinstance().onResume();
		mNotificationManager.cancel(NOTIFY_DOW_ID);
	}

	/**
	 * For NOTIFY_DOW_ID, builds an ongoing notification showing the file name in a custom layout.
	 * On Android 8.0 and above it first registers a low-importance channel, which notifications
	 * there require.
	 */
	private void createNotification(int notifyId) {
		switch (notifyId) {
		case NOTIFY_DOW_ID:
			// 系统时间
			long when = System.currentTimeMillis();
			// 如果是8.0及以上系统，需要设置通道
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				int importance = NotificationManager.IMPORTANCE_LOW;
				NotificationChannel mChannel = new NotificationChannel(
						NOTIFY_CHANNEL_ID, NOTIFY_CHANNEL_NAME, importance);
				mNotificationManager.createNotificationChannel(mChannel);
				RemoteViews remoteView = new RemoteViews(
						mContext.getPackageName(),
						R.layout.download_notification_layout);
				remoteView.setTextViewText(R.id.fileName, fileName);
				mNotification = new NotificationCompat.Builder(mContext,NOTIFY_CHANNEL_ID)
						.setCustomContentView(remoteView)
						.setSmallIcon(R.drawable.icon_lsp)
						.setTicker("开始下载")
						.setWhen(when)
						.setOngoing(true)
						.build();
			}
			else {
				mNotification = new Notification(R.drawable.icon_lsp,"开始下载", when);
				mNotification.flags = Notification.FLAG_ONGOING_EVENT;
				RemoteViews remoteView = new RemoteViews(mContext.getPackageName(), R.layout.download_notification_layout);
				remoteView.setTextViewText(R.id.fileName, fileName);
				mNotification.contentView = remoteView;
			}
			break;
		case NOTIFY_OK_ID:
			Toast.makeText(this, "下载完成", Toast.LENGTH_SHORT).show();
			stopSelf();
			break;
		}
		// Later progress updates change mNotification.contentView and re-post it under the same
		// id, which replaces this notification.
		mNotificationManager.notify(notifyId, mNotification);

	}

	@Nullable
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * 发送消息到主线程更新UI
	 */
	public void sendMessage(int what) {

		// Worked example: with fileSize 5,000,000 and downSize 1,048,576, the value is 20.97,
		// truncated to 20. With progress at 20, an updateCount of 21 is ignored and 22 is sent. A
		// fileSize of 0 gives Infinity, which casts to Integer.MAX_VALUE.
		int updateCount=(int)((double) downSize / fileSize * 100.0);
		if (updateCount>progress+1){
			progress=updateCount;
			Message message = handler.obtainMessage();
			message.what = what;
			message.arg1 = progress;
			handler.sendMessage(message);
			LogUtil.d("progress"+progress);
			// Only values below 100 reach EventBus listeners.
			if (progress<100){
				EventBus.getDefault().post(new UpdateMessageEvent(progress<100 ? progress : 100));
			}
		}

	}

	private void openFile(File file) {
		Intent it = new Intent();
		// 设置intent的Action属性
		it.setAction(Intent.ACTION_VIEW);
		it.addCategory(Intent.CATEGORY_DEFAULT);
		// 设置intent的data 和Type属性
		it.setType("application/vnd.android.package-archive");
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N){
			it.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
			it.setDataAndType(FileProvider.getUriForFile(this, "com.prisator.feishua.fileprovider", file), "application/vnd.android.package-archive");
			//判断是否是安卓8.0以上的版本和应用没有安装权限,是的话跳转到设置开启安装应用开关
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !getPackageManager().canRequestPackageInstalls()){
				startInstallPermissionSettingActivity();
				return;
			}
		}else {
			it.setDataAndType(Uri.fromFile(file),
					"application/vnd.android.package-archive");
			it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		// 跳转
		BaseApp.mContext.startActivity(it);
	}

	/**
	 * FLAG_ACTIVITY_NEW_TASK is required because the activity is started from a Service context,
	 * not an Activity.
	 */
	@RequiresApi(api = 26)
	private void startInstallPermissionSettingActivity() {
		Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	/**
	 * Returns the last percentage sent to the notification, or 0 before any progress or after a
	 * reset.
	 */
	public int getProgress() {
		return progress;
	}
}
