/*
 * Supplies the Bluetooth parts that NetStreamService drives: the adapter, the listening and
 * connecting sockets, and the device picker. The host's accept opens a server socket on
 * SERVICE_UUID, waits for one peer and closes the listener; the joiner connects to the chosen
 * bonded device's address with the same UUID. Both sides wrap the socket's streams in a Link.
 */
package com.game.good.sixtysix;

import android.Manifest;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import java.io.IOException;
import java.util.UUID;

/**
 * Opponent 2, Bluetooth: an RFCOMM link from the BluetoothAdapter. The adapter is turned on when
 * the turning_on setting says so; the host listens on the game's service record and asks to be
 * discoverable for the discoverable setting's duration, the joiner picks one of the paired devices.
 */
public class NetBluetoothService extends NetStreamService {
	/**
	 * Both devices must use this same UUID for the RFCOMM service to match.
	 */
	static final UUID SERVICE_UUID = UUID.fromString("6f1d2c3a-5b4e-4a7f-9c21-66a0b1c2d3e4");

	BluetoothAdapter adapter;
	/**
	 * volatile so a close from another thread sees the socket a blocking accept or connect is
	 * waiting on.
	 */
	volatile BluetoothServerSocket serverSocket;
	volatile BluetoothSocket socket;

	public NetBluetoothService(Main main) {
		super(main, R.string.bt_title);
	}

	@Override
	public void init() {
		adapter = BluetoothAdapter.getDefaultAdapter();
	}

	@Override
	public void prepare() {
		// From API 31 Bluetooth calls need runtime permissions; the request is asynchronous, so
		// prepare carries on before the user answers.
		if (Build.VERSION.SDK_INT >= 31
				&& main.context.checkSelfPermission(Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
			main.context.requestPermissions(new String[] { Manifest.permission.BLUETOOTH_CONNECT,
					Manifest.permission.BLUETOOTH_ADVERTISE }, 0);
		}
		if (main.settings.getTurningOn() && !adapter.isEnabled()) {
			adapter.enable();
		}
		super.prepare();
	}

	@Override
	void startConnection(int type, String address) {
		int duration = main.settings.getDiscoverableDuration();
		// Only the host asks to be discoverable, and only with a positive duration.
		if (type == TYPE_SERVER && duration > 0) {
			main.context.startActivity(new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE)
					.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, duration));
		}
		super.startConnection(type, address);
	}

	@Override
	Link accept() throws IOException {
		BluetoothServerSocket ss = adapter.listenUsingRfcommWithServiceRecord(GameSettings.APPLICATION_NAME, SERVICE_UUID);
		serverSocket = ss;
		try {
			// accept blocks until a device connects or the server socket is closed; the listener
			// is closed either way, so only one peer is taken.
			return open(ss.accept());
		} finally {
			ss.close();
		}
	}

	@Override
	Link connect(String address) throws IOException {
		BluetoothSocket s = adapter.getRemoteDevice(address).createRfcommSocketToServiceRecord(SERVICE_UUID);
		socket = s;
		// connect blocks until the link is up or throws IOException.
		s.connect();
		return open(s);
	}

	Link open(BluetoothSocket s) throws IOException {
		return new Link(s.getInputStream(), s.getOutputStream(), s);
	}

	// the paired devices by name
	@Override
	void join() {
		// Only paired devices are offered; names keep the array's order, so which indexes both
		// arrays.
		final BluetoothDevice[] devices = adapter.getBondedDevices().toArray(new BluetoothDevice[0]);
		String[] names = new String[devices.length];
		for (int i = 0; i < devices.length; i++) {
			names[i] = devices[i].getName();
		}
		showDialog(new AlertDialog.Builder(main.context)
				.setTitle(R.string.bt_device)
				.setCancelable(false)
				.setItems(names, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface d, int which) {
						startConnection(TYPE_CLIENT, devices[which].getAddress());
					}
				})
				.setNegativeButton(R.string.str_cancel, cancelClick));
	}

	@Override
	void closeListener() {
		closeSockets(serverSocket, socket);
	}
}
