// Stand-in for the Play Games sample's GameHelper (com.google.example.games.basegameutils), sample
// code that no Maven registry serves: a user's sign-in connects the GoogleApiClient at once and
// reports onSignInSucceeded; onStop drops the connection and onStart takes it up again until
// disconnect signs out. With no sign-in screen here, no automatic sign-in is tried.
package com.google.example.games.basegameutils;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

public class GameHelper {
	public static final int CLIENT_GAMES = 0x01;

	public interface GameHelperListener {
		void onSignInFailed();

		void onSignInSucceeded();
	}

	private GameHelperListener listener;
	private GoogleApiClient apiClient;
	// Set by a user's sign-in, cleared by a sign-out: whether onStart connects again.
	private boolean connectOnStart;

	public GameHelper(Activity activity, int clientsRequested) {
	}

	public void setMaxAutoSignInAttempts(int max) {
	}

	public void setup(GameHelperListener listener) {
		this.listener = listener;
		apiClient = new GoogleApiClient();
	}

	public void onStart(Activity activity) {
		if (connectOnStart && !apiClient.isConnected()) {
			apiClient.connect();
			listener.onSignInSucceeded();
		}
	}

	public void onStop() {
		apiClient.disconnect();
	}

	public boolean isSignedIn() {
		return apiClient != null && apiClient.isConnected();
	}

	public GoogleApiClient getApiClient() {
		return apiClient;
	}

	public void beginUserInitiatedSignIn() {
		connectOnStart = true;
		apiClient.connect();
		listener.onSignInSucceeded();
	}

	/** Signs out: the client disconnects and stays so until the user signs in again. */
	public void disconnect() {
		connectOnStart = false;
		apiClient.disconnect();
	}

	// PikachuActivity handles the Games screens' results itself.
	public void onActivityResult(int requestCode, int responseCode, Intent intent) {
	}
}
