/*
 * STAND-IN part of the backend server stand-in (PaokeServer): the WalletApi endpoints.
 */
package stubserver;

class WalletApi {
	WalletApi(PaokeServer server) {
	}
}
