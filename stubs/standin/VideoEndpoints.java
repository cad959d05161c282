/*
 * Part of the server stand-in (see StandInServer): parent-child videos, downloads and the class cameras.
 */
package standin;

class VideoEndpoints {

	static void register(final StandInServer s) {
	}
}
