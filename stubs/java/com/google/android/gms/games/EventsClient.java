/* Stand-in for Play Games' EventsClient: the game records no events, so it has no members here. */
package com.google.android.gms.games;

public class EventsClient {
	EventsClient() {}
}
