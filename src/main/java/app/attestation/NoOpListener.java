/*
 * Status listener that discards every value it receives.
 */
package app.attestation;

public class NoOpListener implements ResultListener {
	
	@Override
	public void onStatus(int value) {
	}

}
