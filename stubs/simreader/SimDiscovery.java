// Stand-in support, no SDK class: shared by the card-reader stand-ins (com.nexgo.libbluetooth,
// com.landicorp, smit.app.lib). A classic Bluetooth device search through the platform's
// BluetoothAdapter: each ACTION_FOUND broadcast is a found device, ACTION_DISCOVERY_FINISHED (or
// stop()) ends it; link() connects the reader the app picked (com.nexgo.libble too).
package simreader;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.util.Log;

import org.scf4a.Event;

import de.greenrobot.event.EventBus;

public final class SimDiscovery {

    public interface Listener {
        void onFound(BluetoothDevice device);

        void onFinished();
    }

    private final Context context;
    private final Listener listener;
    private boolean running;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if (device != null) {
                    listener.onFound(device);
                }
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(intent.getAction())) {
                stop();
            }
        }
    };

    public SimDiscovery(Context context, Listener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Starts the search; false when there is no context, no adapter, Bluetooth is off or the
     * platform refuses.
     */
    public synchronized boolean start() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (running || context == null || adapter == null || !adapter.isEnabled()) {
            return running;
        }
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
        running = true;
        try {
            if (adapter.startDiscovery()) {
                return true;
            }
        } catch (SecurityException e) {
            Log.w("SimDiscovery", "no permission to search: " + e);
        }
        context.unregisterReceiver(receiver);
        running = false;
        return false;
    }

    /**
     * Ends the search (once) and tells the listener.
     */
    public void stop() {
        synchronized (this) {
            if (!running) {
                return;
            }
            running = false;
            context.unregisterReceiver(receiver);
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            try {
                if (adapter != null) {
                    adapter.cancelDiscovery();
                }
            } catch (SecurityException e) {
                Log.w("SimDiscovery", "no permission to cancel the search: " + e);
            }
        }
        listener.onFinished();
    }

    /**
     * Links the simulated reader at the address a Connect event names: posts BTConnected, or
     * Disconnected when Bluetooth is off or the address is not valid. Returns the linked address,
     * or null.
     */
    public static String link(Event.Connect event) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        String mac = event.getMac();
        if (adapter == null || !adapter.isEnabled() || mac == null || !BluetoothAdapter.checkBluetoothAddress(mac)) {
            EventBus.getDefault().post(new Event.Disconnected());
            return null;
        }
        String name = null;
        try {
            name = adapter.getRemoteDevice(mac).getName();
        } catch (SecurityException e) {
            Log.w("SimDiscovery", "no permission to read the device name: " + e);
        }
        EventBus.getDefault().post(new Event.BTConnected(name, mac, event.getMachine()));
        return mac;
    }
}
