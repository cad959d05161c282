/*
 * Stand-in for ch.boye.httpclientandroidlib.HttpEntity (httpclientandroidlib, not served by Maven).
 * Only what the project uses: a request body with a content type that can be written to a stream.
 * Built by the stand-in MultipartEntityBuilder, which hands on to httpmime 4.5.
 */
package ch.boye.httpclientandroidlib;

import java.io.IOException;
import java.io.OutputStream;

/**
 * The interface declares only these three of the library's methods; getContent, isRepeatable and
 * the rest are absent.
 */
public interface HttpEntity {

	/** The Content-Type header of the body (for multipart it carries the boundary). */
	org.apache.http.Header getContentType();

	/** Length in bytes, or a negative number when unknown. */
	long getContentLength();

	/** Writes the whole body to the stream. */
	void writeTo(OutputStream out) throws IOException;
}
