/*
 * Stand-in for ch.boye.httpclientandroidlib.entity.mime.MultipartEntityBuilder (httpclientandroidlib,
 * not served by Maven). Hands on to org.apache.http.entity.mime.MultipartEntityBuilder (httpmime 4.5);
 * only the members the project calls: create(), addPart(name, body), build().
 */
package ch.boye.httpclientandroidlib.entity.mime;

import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.Header;
import org.apache.http.entity.mime.content.ContentBody;

import ch.boye.httpclientandroidlib.HttpEntity;

public class MultipartEntityBuilder {
	private final org.apache.http.entity.mime.MultipartEntityBuilder builder;

	private MultipartEntityBuilder() {
		builder = org.apache.http.entity.mime.MultipartEntityBuilder.create();
	}

	public static MultipartEntityBuilder create() {
		return new MultipartEntityBuilder();
	}

	/** Adds one part; FileBody and StringBody of this package's content folder are ContentBody. */
	public MultipartEntityBuilder addPart(String name, ContentBody body) {
		builder.addPart(name, body);
		return this;
	}

	/**
	 * The built entity offers only content type, length and writeTo, not the library entity's
	 * other methods such as getContent or isRepeatable.
	 */
	public HttpEntity build() {
		final org.apache.http.HttpEntity entity = builder.build();
		return new HttpEntity() {
			@Override
			public Header getContentType() {
				return entity.getContentType();
			}

			@Override
			public long getContentLength() {
				return entity.getContentLength();
			}

			@Override
			public void writeTo(OutputStream out) throws IOException {
				entity.writeTo(out);
			}
		};
	}
}
