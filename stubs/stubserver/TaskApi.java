/*
 * STAND-IN part of the backend server stand-in (PaokeServer): the TaskApi endpoints.
 */
package stubserver;

class TaskApi {
	TaskApi(PaokeServer server) {
	}
}
