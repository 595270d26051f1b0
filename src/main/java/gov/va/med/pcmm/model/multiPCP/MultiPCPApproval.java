/*
 * An approval with no decision becomes due for escalation once its createdDate is old enough, and
 * MultiPCPApprovalDAO selects such rows.
 */
package gov.va.med.pcmm.model.multiPCP;

import gov.va.med.ciss.model.terminology.VAFacility;

import java.time.ZonedDateTime;

import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.ManyToOne;

/**
 * One approving station's decision on a MultiPCP request; approved is null while there is no decision.
 */
@Entity
public class MultiPCPApproval {

	@Id
	private Long id;
	@ManyToOne
	private MultiPCP multiPCP;
	private Boolean approved;
	@ManyToOne
	private VAFacility approvingStation;
	private ZonedDateTime createdDate;

	public Long getId() {
		return id;
	}

	public MultiPCP getMultiPCP() {
		return multiPCP;
	}

	/**
	 * Returns the wrapper type, so the result is null when there is no decision; unboxing it in a
	 * condition would throw.
	 */
	public Boolean isApproved() {
		return approved;
	}

	public VAFacility getApprovingStation() {
		return approvingStation;
	}
}
