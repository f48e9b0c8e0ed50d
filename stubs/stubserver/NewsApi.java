/*
 * STAND-IN part of the backend server stand-in (PaokeServer): the NewsApi endpoints.
 */
package stubserver;

class NewsApi {
	NewsApi(PaokeServer server) {
	}
}
