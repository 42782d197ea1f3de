/*
 * Supplies the POST entity content by writing the owning request's requestBody bytes when
 * HttpClient sends, so each retry sends identical bytes.
 */
package com.eldato.XianMo_OL;

import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.entity.ContentProducer;

class RequestBodyWriter implements ContentProducer {
	final CardFaceValueRequest owner;
	RequestBodyWriter(CardFaceValueRequest owner) {
		super();
		this.owner = owner;
	}
	
	public void writeTo(OutputStream output) throws IOException {
		output.write(this.owner.requestBody);
	}
}
