// Stand-in for the Easemob chat SDK (com.easemob): its server cannot be had, so the stand-in keeps
// accounts, conversations and messages itself in the process (see EMChatHub).
package com.easemob.chat;

/** The text of a TXT message. */
public class TextMessageBody extends MessageBody {
	private final String message;

	public TextMessageBody(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}

	@Override
	MessageBody copy() {
		return new TextMessageBody(message);
	}

	@Override
	public String toString() {
		return "txt:\"" + message + "\"";
	}
}
