/*
 * Part of the server stand-in (see StandInServer): school services: course and cookbook, weekly plan, pick-up, leave, points, app center, special column, payment.
 */
package standin;

class ServiceEndpoints {

	static void register(final StandInServer s) {
	}
}
