/*
 * Part of the server stand-in (see StandInServer): growth records: feeds, details, likes, comments, timelines, writing records.
 */
package standin;

class GrowthEndpoints {

	static void register(final StandInServer s) {
	}
}
