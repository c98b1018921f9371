// Stand-in for the Basic4Android runtime (stubs/): written for this project from its callers.
// Bluetooth LE central over android.bluetooth. Events go to <EventName>_<Event> subs of the
// module that initialized it, on the main thread.
package anywheresoftware.b4a.objects;

import android.bluetooth.BluetoothAdapter;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.objects.collections.List;

public class BleManager2 {
	public static final int STATE_POWERED_OFF = BluetoothAdapter.STATE_OFF;
	public static final int STATE_POWERED_ON = BluetoothAdapter.STATE_ON;
	public static final int STATE_UNSUPPORTED = -1;

	public void Initialize(BA ba, String eventName) {
		// TODO
	}

	public void Scan2(List serviceUuids, boolean allowDuplicates) {
		// TODO
	}

	public void StopScan() {
		// TODO
	}

	public void Connect2(String address, boolean autoConnect) {
		// TODO
	}

	public void ReadData(String serviceId) {
		// TODO
	}

	public int GetCharacteristicProperties(String serviceId, String characteristic) {
		return 0; // TODO
	}

	public void WriteData(String serviceId, String characteristic, byte[] data) {
		// TODO
	}

	public void SetNotify(String serviceId, String characteristic, boolean enable) {
		// TODO
	}

	public void Disconnect() {
		// TODO
	}
}
