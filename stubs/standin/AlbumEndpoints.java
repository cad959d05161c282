/*
 * Part of the server stand-in (see StandInServer): class and school albums and their photos.
 */
package standin;

class AlbumEndpoints {

	static void register(final StandInServer s) {
	}
}
