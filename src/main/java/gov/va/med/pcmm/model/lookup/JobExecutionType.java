/*
 * lookupType is stored as the name of the enum constant, and the item purge filters results by it.
 */
package gov.va.med.pcmm.model.lookup;

import jakarta.persistence.Entity;
import jakarta.persistence.EnumType;
import jakarta.persistence.Enumerated;
import jakarta.persistence.Id;

/**
 * Lookup of the kind of batch job that a JobExecutionResult records.
 */
@Entity
public class JobExecutionType {

	public enum JobExecutionTypeValue { MULTI_PCP_APPROVAL_ESCALATION, JOB_EXECUTION_RESULT_PURGE }

	@Id
	private Long id;
	@Enumerated(EnumType.STRING)
	private JobExecutionTypeValue lookupType;
}
