package gov.va.med.pcmm.service.batch.impl;

import gov.va.med.pcmm.model.jobExecution.JobExecutionResult;
import gov.va.med.pcmm.model.jobExecution.JobExecutionResultItem;
import gov.va.med.pcmm.model.lookup.JobExecutionType;
import gov.va.med.pcmm.model.patient.Patient;
import gov.va.med.pcmm.model.position.Position;
import gov.va.med.pcmm.model.team.Team;
import gov.va.med.pcmm.service.batch.JobExecutionResultItemService;
import gov.va.med.pcmm.service.impl.AbstractPCMMServiceImpl;

import java.time.ZonedDateTime;

import org.springframework.context.annotation.Profile;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * This bean exists only under the attended and unattended profiles.
 */
@Profile({"attended", "unattended"})
@Service
public class JobExecutionResultItemServiceImpl 
	extends AbstractPCMMServiceImpl
	implements JobExecutionResultItemService {
	
	@Override
	public JobExecutionResultItem saveOrUpdate(JobExecutionResultItem jobExecutionResultItem) {
		// There is no @Transactional here, so this joins whatever transaction the caller has open.
		return jobExecutionResultItemDAO.saveOrUpdate(jobExecutionResultItem);
	}

	// REQUIRES_NEW suspends any caller transaction and commits this save on its own. The item
	// therefore stays saved if the caller's work rolls back afterwards.
	@Override
	@Transactional(propagation=Propagation.REQUIRES_NEW)
	public JobExecutionResultItem saveOrUpdateInNewTransaction(JobExecutionResultItem jobExecutionResultItem) {
		return jobExecutionResultItemDAO.saveOrUpdate(jobExecutionResultItem);
	}

	@Override
	public int deleteByCriteria(Long jobExecutionResultId, boolean preserveItemsReferencedByAlerts, ZonedDateTime olderThanDate,
			JobExecutionType.JobExecutionTypeValue executionTypeOfParent, Long referenceJobExecutionId) {
		// The three nulls fill DAO criteria this method does not expose. The DAO takes the
		// preserve flag, job execution id and parent type in a different order than this method's
		// parameters.
		return jobExecutionResultItemDAO.deleteByCriteria(jobExecutionResultId, null, null, null, 
						olderThanDate, preserveItemsReferencedByAlerts, referenceJobExecutionId, executionTypeOfParent);
	}

	/**
	 * Save a JobExecutionResultItem with non-null references to JobExecution and JobExecutionResult in a new transaction
	 * @param result JobExecution with ID that has non null 
	 * @param referencePatient a patient that this itemResult is regarding, if any
	 * @param referenceTeam a team that this itemResult is regarding, if any
	 * @param referencePosition a position that this itemResult is regarding, if any
	 * @param message status or feedback about processing this item
	 * @return saved result
	 */
	@Override
	@Transactional(propagation=Propagation.REQUIRES_NEW)
	public JobExecutionResultItem saveItemResultInNewTransaction(JobExecutionResult result, ZonedDateTime start, ZonedDateTime end,
			boolean successful, Patient referencePatient, Team referenceTeam, Position referencePosition,
			String message, Exception ex) {
		JobExecutionResultItem resultItem = new JobExecutionResultItem(start);
		// All three references are optional, and a null one is simply not set.
		if (referencePatient!=null) {
			resultItem.setReferencePatient(referencePatient);
		}
		if (referenceTeam!=null) {
			resultItem.setReferenceTeam(referenceTeam);
		}
		if (referencePosition!=null) {
			resultItem.setReferencePosition(referencePosition);
		}
		resultItem.setEndTime(end);
		resultItem.setItemSuccessful(successful);
		resultItem.setItemStatusMessageStr(message);
		if (ex!=null) {
			resultItem.setStatusException(ex);
		}
		resultItem.setJobExecutionResult(result);
		// This is a direct self-call, so it does not pass through the Spring proxy. The save runs
		// inside the new transaction already opened for this method.
		return this.saveOrUpdate(resultItem);
	}
	
	@Override
	@Transactional(propagation=Propagation.REQUIRES_NEW)
	public JobExecutionResultItem updateEndTimeOfItemResultInNewTransaction(long id, ZonedDateTime end, Boolean success,
			Exception exception) {
		// The result is used without a null check, so the id must exist.
		JobExecutionResultItem result = jobExecutionResultItemDAO.findByPrimaryKey(id);
		result.setEndTime(end);
		if (success!=null) { result.setItemSuccessful(success); }
		if (exception!=null) { result.setStatusException(exception); }
		// This self-call also stays inside this method's new transaction.
		return saveOrUpdate(result);
	}

}
