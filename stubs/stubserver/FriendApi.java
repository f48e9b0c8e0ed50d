/*
 * STAND-IN part of the backend server stand-in (PaokeServer): the FriendApi endpoints.
 */
package stubserver;

class FriendApi {
	FriendApi(PaokeServer server) {
	}
}
