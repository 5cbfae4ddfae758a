/*
 * Carries an HTTP failure as a checked exception: when built from a response, it keeps the status
 * code both as the message and as a field. When built from a cause or a message, the status stays
 * -1 and the body stays empty.
 */
package com.sollara.infra.common.exception;

import com.sollara.infra.auth.http.HttpResponse;
import com.sollara.infra.auth.http.HttpResponseCode;

public final class HttpClientException extends Exception implements HttpResponseCode
{
	private static final long serialVersionUID = 4000343078629561098L;

	private int statusCode = -1;
	private String bodyMesage = "";

	public HttpClientException( HttpResponse res )
    {
		super( "" + res.getStatusCode() );
		this.statusCode = res.getStatusCode();
		// keep the response body only for 400 Bad Request
		if(this.statusCode==400)
		{
			// If reading the body throws, bodyMesage stays empty and the status code is still
			// kept.
			try {
				this.bodyMesage = res.asString();
			} catch (Exception e) {
				// ignore
			}
		}
    }

    public HttpClientException( HttpClientException ex ) {
		super(ex);
		this.statusCode = ex.getStatusCode();
		this.bodyMesage = ex.getBodyMessage();
	}

	public HttpClientException( Exception cause ) {
		super( cause );
	}

    public HttpClientException(String msg)
    {
		super(msg);
    }


	public int getStatusCode()
	{
		return this.statusCode;
	}
	
	public String getBodyMessage()
	{
		return this.bodyMesage;
	}
}
