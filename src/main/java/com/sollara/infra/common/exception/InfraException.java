/*
 * Checked exception for infrastructure failures, built from a message or wrapping another
 * exception as its cause.
 */
package com.sollara.infra.common.exception;

import com.sollara.infra.auth.http.HttpResponse;

import java.io.IOException;

import org.xml.sax.SAXException;

public final class InfraException extends Exception
{
	private static final long serialVersionUID = -9085522535491900382L;

	public InfraException(String msg)
    {
		super(msg);
    }
    
    /**
     * Exception(Throwable) sets the message to cause.toString().
     */
    public InfraException(Exception cause)
    {
		super(cause);
    }

	public InfraException(String message, NullPointerException npe) {
	
	}

	public InfraException(String message, IOException ioe) {
		
	}

	public InfraException(String string, SAXException saxe) {
		
	}

	public InfraException(String message, IOException ioe, int responseCode) {
	
	}

	public InfraException(String asString, HttpResponse res) {
		
	}
}
