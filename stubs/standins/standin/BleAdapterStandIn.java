// Stand-in (stubs/): a Bluetooth LE OBD adapter, played through Robolectric's Bluetooth shadows.
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.BluetoothGattCharacteristicBuilder;
import org.robolectric.shadows.BluetoothGattServiceBuilder;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Stand-in for a Bluetooth LE OBD adapter (an ELM327-style one), played through Robolectric's
 * Bluetooth shadows: the phone's adapter, its LE scanner, the remote device and its GATT link.
 * It advertises its name every 50 ms to the scans under way, accepts a connection and offers its
 * services: Generic Access, Device Information, Battery (for a name holding "kiwi": a vendor
 * service with the characteristics cacc07ff-... (notify) and 1cce1ea8-... (write) and a notify
 * and write one after them), and last the link service: fff1 (read, notify, write) and the
 * write-only fff2. Given fewer services, it keeps the last ones. A command written to a
 * characteristic, ending in CR, is answered over the first notify characteristic of its service
 * (when notifications are on): "ELM327 v1.5" after ATZ, "OK" otherwise, each with CR CR '>', in
 * notifications of at most 20 bytes from its own thread. It records every write, can drop the
 * link and switch the phone's adapter off and on.
 */
public final class BleAdapterStandIn implements ShadowBluetoothDevice.BluetoothGattConnectionInterceptor {
	public static final String KIWI_NOTIFY = "cacc07ff-ffff-4c48-8fae-a9ef71b75e26";
	public static final String KIWI_WRITE = "1cce1ea8-bd34-4813-a00a-c76e028fadcb";
	private static final UUID CCCD = uuid16(0x2902);
	private static final int READ = BluetoothGattCharacteristic.PROPERTY_READ, NOTIFY = BluetoothGattCharacteristic.PROPERTY_NOTIFY,
			WRITE = BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE;

	/** One write received: the characteristic's id and the bytes. */
	public static final class Write {
		public final String characteristic;
		public final byte[] data;

		Write(String characteristic, byte[] data) {
			this.characteristic = characteristic;
			this.data = data;
		}
	}

	public final String name;
	public final String address;
	public final List<Write> written = new ArrayList<Write>();
	/** The status that writes complete with (an ATT error code instead of 0 makes them fail). */
	public volatile int writeStatus = BluetoothGatt.GATT_SUCCESS;
	/** Connections the phone started to this adapter. */
	public int connections;

	private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
	private final Handler main = new Handler(Looper.getMainLooper());
	private final ScheduledExecutorService radio;
	private final List<BluetoothGattService> services = new ArrayList<BluetoothGattService>();
	private final HashSet<BluetoothGattCharacteristic> notifying = new HashSet<BluetoothGattCharacteristic>();
	private final HashMap<BluetoothGattCharacteristic, StringBuilder> commands = new HashMap<BluetoothGattCharacteristic, StringBuilder>();
	private final AtomicBoolean advertPosted = new AtomicBoolean();
	private final ScanResult advert;
	private volatile boolean inRange = true;
	private BluetoothGatt link;
	private BluetoothGattCallback central;
	private int handle;

	/** Puts an adapter of that name in range (the phone's Bluetooth is on: AndroidHost.launchMain). */
	public static BleAdapterStandIn putInRange(String name) {
		return new BleAdapterStandIn(name, 4);
	}

	/** The same, offering only the last serviceCount (at most 4) of its services. */
	public static BleAdapterStandIn putInRange(String name, int serviceCount) {
		return new BleAdapterStandIn(name, serviceCount);
	}

	private BleAdapterStandIn(String name, int serviceCount) {
		this.name = name;
		int h = name.hashCode();
		address = String.format("C0:FF:EE:%02X:%02X:%02X", (h >> 16) & 0xff, (h >> 8) & 0xff, h & 0xff);
		BluetoothDevice device = adapter.getRemoteDevice(address);
		shadowOf(device).setName(name);
		shadowOf(device).setGattConnectionInterceptor(this);

		List<BluetoothGattService> all = new ArrayList<BluetoothGattService>();
		all.add(service(uuid16(0x1800), characteristic(uuid16(0x2a00), READ, name)));
		all.add(service(uuid16(0x180a), characteristic(uuid16(0x2a29), READ, "Stand-in"), characteristic(uuid16(0x2a26), READ, "1.5")));
		if (name.toLowerCase().contains("kiwi"))
			all.add(service(UUID.fromString("5ab1e000-0000-4000-8000-00000000c0de"), characteristic(UUID.fromString(KIWI_NOTIFY), READ | NOTIFY, ""),
					characteristic(UUID.fromString(KIWI_WRITE), WRITE, null),
					characteristic(UUID.fromString("5ab1e001-0000-4000-8000-00000000c0de"), READ | NOTIFY | WRITE, "")));
		else
			all.add(service(uuid16(0x180f), characteristic(uuid16(0x2a19), READ | NOTIFY, "\u0064") /* 100 % */));
		all.add(service(uuid16(0xfff0), characteristic(uuid16(0xfff1), READ | NOTIFY | WRITE, ""), characteristic(uuid16(0xfff2), WRITE, null)));
		services.addAll(all.subList(all.size() - Math.min(serviceCount, all.size()), all.size()));

		// Advertising: flags, then the complete local name.
		byte[] n = name.getBytes(StandardCharsets.UTF_8);
		byte[] record = new byte[5 + n.length];
		record[0] = 2;
		record[1] = 0x01;
		record[2] = 0x06;
		record[3] = (byte) (n.length + 1);
		record[4] = 0x09;
		System.arraycopy(n, 0, record, 5, n.length);
		// Every advert reports the same record and a fixed signal strength of -60, whereas a real
		// adapter's RSSI varies from scan to scan.
		advert = new ScanResult(device, ScanRecord.parseFromBytes(record), -60, System.nanoTime());
		radio = Executors.newSingleThreadScheduledExecutor(r -> {
			Thread t = new Thread(r, "BleAdapterStandIn " + name);
			t.setDaemon(true);
			return t;
		});
		radio.scheduleWithFixedDelay(this::advertise, 0, 50, TimeUnit.MILLISECONDS);
	}

	/** Takes it out of range: no more adverts, connections or answers. */
	public void close() {
		inRange = false;
		radio.shutdownNow();
	}

	/** The adapter drops the link, as when it loses power. */
	public void drop() {
		if (link != null)
			shadowOf(link).notifyDisconnection(address);
	}

	/** Switches the phone's Bluetooth off (dropping the link) or on, and tells the apps so. */
	public void switchAdapter(boolean on) {
		if (!on)
			drop();
		shadowOf(adapter).setEnabled(on);
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
				.putExtra(BluetoothAdapter.EXTRA_PREVIOUS_STATE, on ? BluetoothAdapter.STATE_OFF : BluetoothAdapter.STATE_ON)
				.putExtra(BluetoothAdapter.EXTRA_STATE, on ? BluetoothAdapter.STATE_ON : BluetoothAdapter.STATE_OFF));
	}

	/** The ids of its services, in order. */
	public List<String> serviceIds() {
		List<String> ids = new ArrayList<String>();
		for (BluetoothGattService s : services)
			ids.add(s.getUuid().toString());
		return ids;
	}

	private void advertise() {
		if (!advertPosted.compareAndSet(false, true))
			return;
		main.post(() -> {
			if (inRange && adapter.isEnabled() && adapter.getBluetoothLeScanner() != null)
				for (ShadowBluetoothLeScanner.ScanParams scan : shadowOf(adapter.getBluetoothLeScanner()).getActiveScans()) {
					ScanCallback callback = scan.scanCallback();
					if (callback != null && (scan.scanFilters() == null || scan.scanFilters().isEmpty() || matches(scan.scanFilters())))
						callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, advert);
				}
			advertPosted.set(false);
		});
	}

	private boolean matches(List<ScanFilter> filters) {
		for (ScanFilter f : filters)
			if (f.matches(advert))
				return true;
		return false;
	}

	/** A new GATT link from the phone: it connects shortly after, when in range and Bluetooth is on. */
	@Override
	public void onNewGattConnection(BluetoothGatt gatt) {
		connections++;
		if (!inRange || !adapter.isEnabled())
			return;
		ShadowBluetoothGatt shadow = shadowOf(gatt);
		for (BluetoothGattService s : services) {
			shadow.addDiscoverableService(s);
			for (BluetoothGattCharacteristic c : s.getCharacteristics())
				if ((c.getProperties() & NOTIFY) != 0)
					shadow.allowCharacteristicNotification(c);
		}
		central = shadow.getGattCallback();
		shadow.setGattCallback(new Peripheral());
		link = gatt;
		notifying.clear();
		commands.clear();
		main.post(() -> {
			if (link == gatt)
				shadowOf(gatt).notifyConnection(address);
		});
	}

	/** What the adapter does with each GATT operation of the phone, before the phone hears of it. */
	private final class Peripheral extends BluetoothGattCallback {
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			if (newState == BluetoothProfile.STATE_DISCONNECTED && gatt == link)
				link = null;
			central.onConnectionStateChange(gatt, status, newState);
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			// The shadow keeps services in a hash set: list them in handle order, as a device does.
			List<BluetoothGattService> found = ReflectionHelpers.getField(shadowOf(gatt), "services");
			found.sort(Comparator.comparingInt(BluetoothGattService::getInstanceId));
			central.onServicesDiscovered(gatt, status);
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic c, byte[] value, int status) {
			central.onCharacteristicRead(gatt, c, value, status);
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic c, int status) {
			byte[] data = c.getValue().clone();
			written.add(new Write(c.getUuid().toString(), data));
			int answer = writeStatus;
			central.onCharacteristicWrite(gatt, c, answer);
			if (answer == BluetoothGatt.GATT_SUCCESS)
				received(gatt, c, data);
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor d, int status) {
			if (d.getUuid().equals(CCCD)) {
				if (Arrays.equals(d.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE))
					notifying.add(d.getCharacteristic());
				else
					notifying.remove(d.getCharacteristic());
			}
			central.onDescriptorWrite(gatt, d, status);
		}
	}

	/** Collects the command text; each CR ends a command, answered over notify. */
	private void received(BluetoothGatt gatt, BluetoothGattCharacteristic c, byte[] data) {
		StringBuilder sb = commands.computeIfAbsent(c, k -> new StringBuilder());
		sb.append(new String(data, StandardCharsets.ISO_8859_1));
		int cr;
		while ((cr = sb.indexOf("\r")) >= 0) {
			String command = sb.substring(0, cr).replace(" ", "").toUpperCase();
			sb.delete(0, cr + 1);
			// Every command but ATZ gets OK, and no echo of the command comes first. A real ELM327
			// answers an OBD request such as 010C with data bytes and an unknown command with '?',
			// and it echoes commands until ATE0.
			String reply = command.equals("ATZ") ? "ELM327 v1.5" : "OK";
			answer(gatt, c.getService(), (reply + "\r\r>").getBytes(StandardCharsets.ISO_8859_1));
		}
	}

	private void answer(BluetoothGatt gatt, BluetoothGattService service, byte[] reply) {
		BluetoothGattCharacteristic n = null;
		for (BluetoothGattCharacteristic c : service.getCharacteristics())
			if (n == null && (c.getProperties() & NOTIFY) != 0)
				n = c;
		if (n == null || !notifying.contains(n))
			return;
		final BluetoothGattCharacteristic out = n;
		final BluetoothGattCallback to = central;
		radio.execute(() -> {
			for (int i = 0; i < reply.length && inRange && link == gatt; i += 20)
				to.onCharacteristicChanged(gatt, out, Arrays.copyOfRange(reply, i, Math.min(reply.length, i + 20)));
		});
	}

	private BluetoothGattService service(UUID id, BluetoothGattCharacteristic... characteristics) {
		BluetoothGattService s = BluetoothGattServiceBuilder.newBuilder().setUuid(id).setInstanceId(++handle)
				.setServiceType(BluetoothGattService.SERVICE_TYPE_PRIMARY).build();
		for (BluetoothGattCharacteristic c : characteristics)
			s.addCharacteristic(c);
		return s;
	}

	private BluetoothGattCharacteristic characteristic(UUID id, int properties, String value) {
		BluetoothGattCharacteristic c = BluetoothGattCharacteristicBuilder.newBuilder().setUuid(id).setProperties(properties)
				.setPermissions(BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE)
				.setInstanceId(++handle).build();
		if (value != null)
			c.setValue(value.getBytes(StandardCharsets.ISO_8859_1));
		if ((properties & NOTIFY) != 0)
			c.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
		return c;
	}

	private static UUID uuid16(int id) {
		return UUID.fromString(String.format("0000%04x-0000-1000-8000-00805f9b34fb", id));
	}
}
