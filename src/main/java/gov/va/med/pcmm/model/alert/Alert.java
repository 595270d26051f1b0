/*
 * A persisted alert about a patient's MultiPCP at a station. AlertService creates it, and AlertDAO
 * reads back the unresolved ones and sorts each station's alerts through compareTo.
 */
package gov.va.med.pcmm.model.alert;

import gov.va.med.ciss.model.terminology.VAFacility;
import gov.va.med.pcmm.model.alert.template.AlertTemplate.AlertTemplateType;
import gov.va.med.pcmm.model.multiPCP.MultiPCP;
import gov.va.med.pcmm.model.patient.Patient;

import jakarta.persistence.Entity;
import jakarta.persistence.EnumType;
import jakarta.persistence.Enumerated;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.Id;
import jakarta.persistence.ManyToOne;

/**
 * An alert to the users of a station; alerts are ordered by id.
 */
@Entity
public class Alert implements Comparable<Alert> {

	/**
	 * Assigned when the alert is persisted, so a new Alert has a null id until then.
	 */
	@Id
	@GeneratedValue
	private Long id;
	@ManyToOne
	private VAFacility station;
	@Enumerated(EnumType.STRING)
	private AlertTemplateType alertTemplateType;
	@ManyToOne
	private Patient patient;
	@ManyToOne
	private MultiPCP multiPCP;
	private String message;
	private boolean resolved;
	private String createdBy;

	/**
	 * Used by JPA when it loads rows, including rows of the ItemReference subclass.
	 */
	protected Alert() {
	}

	public Alert(VAFacility station, AlertTemplateType alertTemplateType, Patient patient, MultiPCP multiPCP,
			String message, boolean resolved, String createdBy) {
		this.station = station;
		this.alertTemplateType = alertTemplateType;
		this.patient = patient;
		this.multiPCP = multiPCP;
		this.message = message;
		this.resolved = resolved;
		this.createdBy = createdBy;
	}

	public VAFacility getStation() {
		return station;
	}

	/**
	 * Compares by id, so both alerts must already be saved; a null id on either side throws
	 * NullPointerException.
	 */
	@Override
	public int compareTo(Alert other) {
		return id.compareTo(other.id);
	}
}
