// Stands in for the Vuforia sample framework's SampleApplicationException: a session failure with its message.
package com.vuforia.samples.SampleApplication;

public class SampleApplicationException extends Exception {
	public SampleApplicationException(String string) {
		super(string);
	}

	public String getString() {
		return getMessage();
	}
}
