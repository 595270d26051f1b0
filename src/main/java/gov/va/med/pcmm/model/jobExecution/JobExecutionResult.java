/*
 * The record of one batch run, typed by JobExecutionType. Item purges can filter on its id, its
 * type and referenceJobExecutionId.
 */
package gov.va.med.pcmm.model.jobExecution;

import gov.va.med.pcmm.model.lookup.JobExecutionType;

import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.ManyToOne;

/**
 * The result of one run of a batch job; its items are JobExecutionResultItems.
 */
@Entity
public class JobExecutionResult {

	@Id
	private Long id;
	@ManyToOne
	private JobExecutionType jobExecutionType;
	private Long referenceJobExecutionId;
}
