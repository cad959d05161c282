/*
 * Stand-in for ch.boye.httpclientandroidlib.entity.mime.content.StringBody (httpclientandroidlib, not
 * served by Maven). Hands on to org.apache.http.entity.mime.content.StringBody (httpmime 4.5): a
 * text/plain part, UTF-8.
 */
package ch.boye.httpclientandroidlib.entity.mime.content;

import java.nio.charset.Charset;

import org.apache.http.entity.ContentType;

public class StringBody extends org.apache.http.entity.mime.content.StringBody {

	public StringBody(String text) {
		// The text is sent as UTF-8 here, where the library's one-argument constructor uses
		// US-ASCII.
		super(text, ContentType.create("text/plain", Charset.forName("UTF-8")));
	}
}
