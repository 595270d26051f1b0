/*
 * An alert subtype, stored with the discriminator ItemReference, that points at one batch item.
 */
package gov.va.med.pcmm.model.alert;

import gov.va.med.pcmm.model.jobExecution.JobExecutionResultItem;

import jakarta.persistence.DiscriminatorValue;
import jakarta.persistence.Entity;
import jakarta.persistence.ManyToOne;

/**
 * An alert about one item result of a batch job.
 */
@Entity
@DiscriminatorValue("ItemReference")
public class JobExecutionResultItemReferenceAlert extends Alert {

	/**
	 * JobExecutionResultItemDAO sets this to null before it purges the item named here.
	 */
	@ManyToOne
	private JobExecutionResultItem jobExecutionResultItem;
}
