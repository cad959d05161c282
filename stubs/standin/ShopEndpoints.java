/*
 * Part of the server stand-in (see StandInServer): the local-services shop (O2O).
 */
package standin;

class ShopEndpoints {

	static void register(final StandInServer s) {
	}
}
