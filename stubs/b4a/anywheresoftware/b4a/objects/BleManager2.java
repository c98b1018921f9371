// Stand-in for the Basic4Android runtime (stubs/): written for this project from its callers.
// Bluetooth LE central over android.bluetooth: scans, connects, reads, writes and takes
// notifications. GATT allows one pending operation, so operations wait in a queue. Events go to
// <EventName>_<Event> subs of the module that initialized it, on the main thread.
package anywheresoftware.b4a.objects;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothStatusCodes;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelUuid;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4a.objects.collections.Map;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.UUID;

public class BleManager2 {
	public static final int STATE_POWERED_OFF = BluetoothAdapter.STATE_OFF;
	public static final int STATE_POWERED_ON = BluetoothAdapter.STATE_ON;
	public static final int STATE_UNSUPPORTED = -1;
	private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

	private final Handler main = new Handler(Looper.getMainLooper());
	private final ArrayDeque<Runnable> ops = new ArrayDeque<Runnable>();
	private BA ba;
	private String eventName;
	private BluetoothAdapter adapter;
	private ScanCallback scan;
	private BluetoothGatt gatt;
	private boolean busy;
	private Map readings; // of the ReadData under way

	public void Initialize(BA ba, String eventName) {
		this.ba = ba;
		this.eventName = eventName;
		BluetoothManager manager = (BluetoothManager) ba.context.getSystemService(Context.BLUETOOTH_SERVICE);
		adapter = manager == null ? null : manager.getAdapter();
		if (adapter == null) {
			raise("StateChanged", STATE_UNSUPPORTED);
			return;
		}
		ba.context.getApplicationContext().registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
				if (state == STATE_POWERED_ON || state == STATE_POWERED_OFF)
					raise("StateChanged", state);
			}
		}, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
		raise("StateChanged", adapter.getState() == BluetoothAdapter.STATE_ON ? STATE_POWERED_ON : STATE_POWERED_OFF);
	}

	/** Scans for devices offering one of the services (all devices when the list wraps null). */
	public void Scan2(List serviceUuids, final boolean allowDuplicates) {
		StopScan();
		if (adapter == null || !adapter.isEnabled() || adapter.getBluetoothLeScanner() == null)
			throw new IllegalStateException("Bluetooth is off.");
		BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
		java.util.List<ScanFilter> filters = null;
		if (serviceUuids.IsInitialized()) {
			filters = new ArrayList<ScanFilter>();
			for (Object id : serviceUuids.getObject())
				filters.add(new ScanFilter.Builder().setServiceUuid(ParcelUuid.fromString(String.valueOf(id))).build());
		}
		final HashSet<String> found = new HashSet<String>();
		scan = new ScanCallback() {
			@Override
			public void onScanResult(int callbackType, final ScanResult result) {
				final ScanCallback self = this;
				main.post(new Runnable() {
					public void run() {
						if (scan != self || !found.add(result.getDevice().getAddress()) && !allowDuplicates)
							return;
						deviceFound(result);
					}
				});
			}
		};
		scanner.startScan(filters, new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build(), scan);
	}

	private void deviceFound(ScanResult result) {
		Map data = new Map();
		data.Initialize();
		String name = null;
		if (result.getScanRecord() != null) {
			name = result.getScanRecord().getDeviceName();
			// The advertisement's AD structures: length, type, data.
			byte[] b = result.getScanRecord().getBytes();
			for (int i = 0; i < b.length && b[i] != 0 && i + 1 + (b[i] & 0xff) <= b.length; i += 1 + (b[i] & 0xff))
				data.Put(b[i + 1] & 0xff, java.util.Arrays.copyOfRange(b, i + 2, i + 1 + (b[i] & 0xff)));
		}
		if (name == null)
			name = result.getDevice().getName();
		ba.raiseEvent(this, eventName + "_DeviceFound", name, result.getDevice().getAddress(), data, (double) result.getRssi());
	}

	public void StopScan() {
		if (scan != null && adapter.getBluetoothLeScanner() != null)
			adapter.getBluetoothLeScanner().stopScan(scan);
		scan = null;
	}

	/** Connects to the device (dropping any other link), then discovers its services. */
	public void Connect2(String address, boolean autoConnect) {
		if (adapter == null || !adapter.isEnabled())
			throw new IllegalStateException("Bluetooth is off.");
		BluetoothDevice device = adapter.getRemoteDevice(address);
		close();
		gatt = device.connectGatt(ba.context, autoConnect, callback, BluetoothDevice.TRANSPORT_LE);
	}

	/** Reads every characteristic of the service, then raises DataAvailable with them all. */
	public void ReadData(final String serviceId) {
		final BluetoothGatt g = gatt;
		BluetoothGattService service = service(serviceId);
		final Map all = new Map();
		all.Initialize();
		for (final BluetoothGattCharacteristic c : service.getCharacteristics()) {
			enqueue(new Runnable() {
				public void run() {
					// A characteristic that cannot be read is listed with no bytes.
					readings = all;
					all.Put(c.getUuid().toString(), new byte[0]);
					if ((c.getProperties() & BluetoothGattCharacteristic.PROPERTY_READ) == 0 || !g.readCharacteristic(c))
						next();
				}
			});
		}
		enqueue(new Runnable() {
			public void run() {
				raise("DataAvailable", serviceId, all);
				next();
			}
		});
	}

	public int GetCharacteristicProperties(String serviceId, String characteristic) {
		return characteristic(serviceId, characteristic).getProperties();
	}

	/** Writes the bytes; WriteComplete follows with the GATT status. */
	public void WriteData(String serviceId, String characteristic, byte[] data) {
		final BluetoothGatt g = gatt;
		final BluetoothGattCharacteristic c = characteristic(serviceId, characteristic);
		final byte[] value = data.clone();
		enqueue(new Runnable() {
			public void run() {
				int type = (c.getProperties() & BluetoothGattCharacteristic.PROPERTY_WRITE) != 0 ? BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT
						: BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE;
				int status = g.writeCharacteristic(c, value, type);
				if (status != BluetoothStatusCodes.SUCCESS) {
					raise("WriteComplete", c.getUuid().toString(), status);
					next();
				}
			}
		});
	}

	/** Each notification of the characteristic raises DataAvailable with a one-entry Map. */
	public void SetNotify(String serviceId, String characteristic, boolean enable) {
		final BluetoothGatt g = gatt;
		BluetoothGattCharacteristic c = characteristic(serviceId, characteristic);
		if (!g.setCharacteristicNotification(c, enable))
			throw new IllegalStateException("Notifications of " + characteristic + " could not be set.");
		final BluetoothGattDescriptor d = c.getDescriptor(CCCD);
		if (d == null)
			return;
		final byte[] value = !enable ? BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE
				: (c.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0 ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
				: BluetoothGattDescriptor.ENABLE_INDICATION_VALUE;
		enqueue(new Runnable() {
			public void run() {
				if (g.writeDescriptor(d, value) != BluetoothStatusCodes.SUCCESS)
					next();
			}
		});
	}

	public void Disconnect() {
		close();
		raise("Disconnected");
	}

	private void close() {
		BluetoothGatt g = gatt;
		gatt = null;
		ops.clear();
		busy = false;
		if (g != null) {
			g.disconnect();
			g.close();
		}
	}

	private BluetoothGattService service(String serviceId) {
		if (gatt == null)
			throw new IllegalStateException("Not connected.");
		BluetoothGattService s = gatt.getService(UUID.fromString(serviceId));
		if (s == null)
			throw new IllegalArgumentException("Service not found: " + serviceId);
		return s;
	}

	private BluetoothGattCharacteristic characteristic(String serviceId, String characteristic) {
		BluetoothGattCharacteristic c = service(serviceId).getCharacteristic(UUID.fromString(characteristic));
		if (c == null)
			throw new IllegalArgumentException("Characteristic not found: " + characteristic);
		return c;
	}

	private void enqueue(Runnable op) {
		ops.add(op);
		if (!busy)
			next();
	}

	/** Starts the next operation; each one calls next() when it is done. */
	private void next() {
		Runnable op = ops.poll();
		busy = op != null;
		if (op != null)
			op.run();
	}

	private void raise(final String event, final Object... args) {
		main.post(new Runnable() {
			public void run() {
				ba.raiseEvent(BleManager2.this, eventName + "_" + event, args);
			}
		});
	}

	/** Runs a GATT callback on the main thread, unless its link was closed in the meantime. */
	private void onMain(final BluetoothGatt g, final Runnable r) {
		main.post(new Runnable() {
			public void run() {
				if (g == gatt)
					r.run();
			}
		});
	}

	private void read(BluetoothGatt g, final BluetoothGattCharacteristic c, final byte[] value, final int status) {
		onMain(g, new Runnable() {
			public void run() {
				if (status == BluetoothGatt.GATT_SUCCESS && value != null)
					readings.Put(c.getUuid().toString(), value);
				next();
			}
		});
	}

	private final BluetoothGattCallback callback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(final BluetoothGatt g, int status, final int newState) {
			onMain(g, new Runnable() {
				public void run() {
					if (newState == BluetoothProfile.STATE_CONNECTED) {
						if (!g.discoverServices())
							Disconnect();
					} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
						Disconnect();
					}
				}
			});
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt g, int status) {
			onMain(g, new Runnable() {
				public void run() {
					List ids = new List();
					ids.Initialize();
					for (BluetoothGattService s : gatt.getServices())
						ids.Add(s.getUuid().toString());
					raise("Connected", ids);
				}
			});
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] value, int status) {
			read(g, c, value == null ? null : value.clone(), status);
		}

		@Override
		@SuppressWarnings("deprecation")
		public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
			read(g, c, c.getValue() == null ? null : c.getValue().clone(), status);
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt g, final BluetoothGattCharacteristic c, final int status) {
			onMain(g, new Runnable() {
				public void run() {
					raise("WriteComplete", c.getUuid().toString(), status);
					next();
				}
			});
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
			onMain(g, new Runnable() {
				public void run() {
					next();
				}
			});
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] value) {
			notified(g, c, value.clone());
		}

		@Override
		@SuppressWarnings("deprecation")
		public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) {
			notified(g, c, c.getValue().clone());
		}
	};

	private void notified(BluetoothGatt g, final BluetoothGattCharacteristic c, final byte[] value) {
		onMain(g, new Runnable() {
			public void run() {
				Map one = new Map();
				one.Initialize();
				one.Put(c.getUuid().toString(), value);
				raise("DataAvailable", c.getService().getUuid().toString(), one);
			}
		});
	}
}
