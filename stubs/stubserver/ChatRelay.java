/*
 * STAND-IN part of the backend server stand-in (PaokeServer): the ChatRelay endpoints.
 */
package stubserver;

class ChatRelay {
	ChatRelay(PaokeServer server) {
	}
}
