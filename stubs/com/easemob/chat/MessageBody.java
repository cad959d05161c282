// Stand-in for the Easemob chat SDK (com.easemob): its server cannot be had, so the stand-in keeps
// accounts, conversations and messages itself in the process (see EMChatHub).
package com.easemob.chat;

/** Content of a message; the stand-in has text bodies only (TextMessageBody). */
public abstract class MessageBody {
	/** A body of the same content, for the copy a recipient gets. */
	abstract MessageBody copy();
}
