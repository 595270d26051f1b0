/*
 * Checked, so every caller must catch or declare it; it carries only a message.
 */
package gov.va.med.pcmm.service.validation;

/**
 * A service was asked for something that its rules or the stored data do not allow.
 */
public class ServiceValidationException extends Exception {

	public ServiceValidationException(String message) {
		super(message);
	}
}
