/*
 * STAND-IN part of the backend server stand-in (PaokeServer): the AccountApi endpoints.
 */
package stubserver;

class AccountApi {
	AccountApi(PaokeServer server) {
	}
}
