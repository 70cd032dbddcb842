package flex.appsforlife.magiccube.bluetooth;

/**
 * Receives each move the renderer starts to animate, as its token.
 */
public interface BluetoothMessageListener {
	public void onMessage(String message);
}
