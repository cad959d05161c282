/*
 * Part of the server stand-in (see StandInServer): contacts, profiles and chat support.
 */
package standin;

class ContactEndpoints {

	static void register(final StandInServer s) {
	}
}
