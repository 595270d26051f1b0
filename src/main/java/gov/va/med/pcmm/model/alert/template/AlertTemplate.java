/*
 * The three escalation levels of an undecided MultiPCP approval; Alert stores the chosen constant
 * by its name.
 */
package gov.va.med.pcmm.model.alert.template;

/**
 * Alert templates; the type of an alert names its template.
 */
public class AlertTemplate {

	public enum AlertTemplateType {
		MULTIPCP_REQUEST_APPROVER_ESCALATION,
		MULTIPCP_REQUEST_VISN_ESCALATION,
		MULTIPCP_REQUEST_NATIONAL_ESCALATION
	}
}
