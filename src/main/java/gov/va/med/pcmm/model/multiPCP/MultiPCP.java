/*
 * Read-only here: there are no setters and the id is not generated, so rows must come from the
 * database with their ids. AlertService looks a MultiPCP up by id, and AlertDAO joins to its
 * status.
 */
package gov.va.med.pcmm.model.multiPCP;

import gov.va.med.pcmm.model.lookup.MultiPCPStatus;
import gov.va.med.pcmm.model.lookup.sds.Institution;
import gov.va.med.pcmm.model.patient.Patient;

import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.ManyToOne;

/**
 * A request to give a patient a primary care provider at a further institution.
 */
@Entity
public class MultiPCP {

	@Id
	private Long id;
	@ManyToOne
	private MultiPCPStatus status;
	@ManyToOne
	private Patient patient;
	@ManyToOne
	private Institution destinationInstitution;

	public Long getId() {
		return id;
	}

	public MultiPCPStatus getStatus() {
		return status;
	}

	public Patient getPatient() {
		return patient;
	}

	public Institution getDestinationInstitution() {
		return destinationInstitution;
	}
}
