/*
 * STAND-IN part of the backend server stand-in (PaokeServer): the CertApi endpoints.
 */
package stubserver;

class CertApi {
	CertApi(PaokeServer server) {
	}
}
