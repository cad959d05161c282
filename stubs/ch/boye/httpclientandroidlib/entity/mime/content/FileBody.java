/*
 * Stand-in for ch.boye.httpclientandroidlib.entity.mime.content.FileBody (httpclientandroidlib, not
 * served by Maven). Hands on to org.apache.http.entity.mime.content.FileBody (httpmime 4.5): a file
 * part sent as application/octet-stream under the file's own name.
 */
package ch.boye.httpclientandroidlib.entity.mime.content;

import java.io.File;

public class FileBody extends org.apache.http.entity.mime.content.FileBody {

	/**
	 * Only the one-argument constructor is kept.
	 */
	public FileBody(File file) {
		super(file);
	}
}
