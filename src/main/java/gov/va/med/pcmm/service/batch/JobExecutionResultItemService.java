package gov.va.med.pcmm.service.batch;

import gov.va.med.pcmm.model.jobExecution.JobExecutionResult;
import gov.va.med.pcmm.model.jobExecution.JobExecutionResultItem;
import gov.va.med.pcmm.model.lookup.JobExecutionType;
import gov.va.med.pcmm.model.patient.Patient;
import gov.va.med.pcmm.model.position.Position;
import gov.va.med.pcmm.model.team.Team;

import java.time.ZonedDateTime;

/**
 * Persists the per-item outcomes of a batch job run. Each item belongs to one parent
 * JobExecutionResult.
 */
public interface JobExecutionResultItemService {
	
	/**
	 * Runs in the caller's transaction, if there is one. Use the InNewTransaction variants when
	 * the item must stay saved even if the caller later rolls back.
	 */
	JobExecutionResultItem saveOrUpdate(JobExecutionResultItem jobExecutionResultItem);
	
	/**
	 * Saves or updates the specified JobExecutionResultItem in a new transaction, to avoid or minimize updates to the parent JobExecutionResult being skipped.
	 * If altering persistent properties of the parent JobExecutionResult, call saveOrUpdateInNewTransaction method of {@link JobExecutionResultService}.
	 * @param jobExecutionResultItem
	 * @return
	 */
	JobExecutionResultItem saveOrUpdateInNewTransaction(JobExecutionResultItem jobExecutionResultItem); 
	
	/**
	 * delete JobExecutionResultItems by criteria
	 * @param jobExecutionResultId restrict to items for a given JobExecutionResult
	 * @param preserveItemsReferencedByAlerts set false to enforce deleting items, even if referenced by alerts; set true to only delete items not referenced by a JobExecutionResultItemReferenceAlert
	 * @param olderThanDate restrict to items with start time older than this
	 * @param executionTypeOfParent type of the parent jobExecutionResult
	 * @param referenceJobExecutionId restrict to items for this jobExecution 
	 * @return
	 */
	 public int deleteByCriteria(Long jobExecutionResultId, boolean preserveItemsReferencedByAlerts, ZonedDateTime olderThanDate,
			 JobExecutionType.JobExecutionTypeValue executionTypeOfParent, Long referenceJobExecutionId);

	 /**
	  * Save a JobExecutionResultItem with non-null references to JobExecution and JobExecutionResult in a new transaction
	  * @param result JobExecution with ID that has non null 
	  * @param referencePatient a patient that this itemResult is regarding, if any
	  * @param referenceTeam a team that this itemResult is regarding, if any
	  * @param referencePosition a position that this itemResult is regarding, if any
	  * @param message status or feedback about processing this item
	  * @return saved result
	  */
	 public JobExecutionResultItem saveItemResultInNewTransaction(JobExecutionResult result, ZonedDateTime start, ZonedDateTime end, boolean successful, 
			 Patient referencePatient, Team referenceTeam, Position referencePosition, String message, Exception ex);
	 
	 /**
	  * The id must name an existing item. A null success or exception leaves that stored value as
	  * it is, while the end time is always overwritten, even with null.
	  */
	 public JobExecutionResultItem updateEndTimeOfItemResultInNewTransaction(long id, ZonedDateTime end, Boolean success, Exception exception);
	 
}
