/*
 * Stand-in for the VistALink library's exception, which no registry serves: thrown when the
 * institution map is not initialized. Nothing in this back end throws it; the job declares it.
 */
package gov.va.med.vistalink.institution;

public class InstitutionMapNotInitializedException extends Exception {
}
