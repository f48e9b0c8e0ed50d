/*
 * STAND-IN part of the backend server stand-in (PaokeServer): the MiscApi endpoints.
 */
package stubserver;

class MiscApi {
	MiscApi(PaokeServer server) {
	}
}
