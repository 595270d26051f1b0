package gov.va.med.pcmm.service.scheduledJobs;

import com.hazelcast.core.HazelcastInstance;

import gov.va.med.ciss.model.terminology.VAFacility;
import gov.va.med.pcmm.model.alert.Alert;
import gov.va.med.pcmm.model.alert.template.AlertTemplate;
import gov.va.med.pcmm.model.lookup.MultiPCPStatus;
import gov.va.med.pcmm.model.lookup.sds.Institution;
import gov.va.med.pcmm.model.multiPCP.MultiPCP;
import gov.va.med.pcmm.model.multiPCP.MultiPCPApproval;
import gov.va.med.pcmm.model.patient.Patient;
import gov.va.med.pcmm.persistence.dao.alert.AlertDAO;
import gov.va.med.pcmm.persistence.dao.multiPCP.MultiPCPApprovalDAO;
import gov.va.med.pcmm.service.alert.AlertService;
import gov.va.med.pcmm.service.cluster.ClusterLockType;
import gov.va.med.pcmm.service.validation.ServiceValidationException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Locale;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.concurrent.Future;
import java.util.concurrent.locks.Lock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.MessageSource;
import org.springframework.scheduling.annotation.Async;
import org.springframework.scheduling.annotation.AsyncResult;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.interceptor.TransactionAspectSupport;

/**
 * Component and transactional bean containing async implementation for{@link MultiPCPApprovalEscalationsJob}
 */
@Service
public class MultiPCPApprovalEscalationsAsyncHelper {
	
	private static final Logger log = LoggerFactory.getLogger(MultiPCPApprovalEscalationsAsyncHelper.class);
	
	/**
	 * Cluster-wide locks come from this instance, so tasks on different nodes exclude each other
	 * per approval.
	 */
	@Autowired
	@Qualifier("pcmmHazelcastInstanceUnattendedOnly")
	private HazelcastInstance clusterOpsUnattendedOnly;
	
	@Autowired private AlertService alertService;
	@Autowired private AlertDAO alertDAO;
	@Autowired private MultiPCPApprovalDAO multiPCPApprovalDAO;
	@Autowired private MessageSource messageSource;
	
	/**
	 * Thresholds are compared by equality with daysSinceCreation. If two are configured to the
	 * same value, the approver branch wins over VISN, and VISN wins over national.
	 */
	@Value("${scheduledJobs.multiPcpApprovalEscalation.thresholdForApproverEscalation}")
	private int thresholdForApproverEscalation; 
	@Value("${scheduledJobs.multiPcpApprovalEscalation.thresholdForVisnLevelEscalation}")
	private int thresholdForVisnLevelEscalation;
	@Value("${scheduledJobs.multiPcpApprovalEscalation.thresholdForNationalLevelEscalation}")
	private int thresholdForNationalLevelEscalation;

	/**
	 * Implements the checking of approvals for level of escalation meeting the specified daysSinceCreation;
	 * returns true if 
	 * (1) Approval has decision or has existing unresolved alert of template type for escalation,
	 * or (2) Approval no longer meets criteria to escalate, or the escalated alert was dispatched
	 * returns false if
	 * (3) Failed to get a lock on the approval
	 * or (4) Unexpected exception occurred
	 * @param approvalId approval id
	 * @param daysSinceCreation
	 * @return
	 */
	@Transactional(rollbackFor={ServiceValidationException.class})
	@Async("multiPCPApprovalEscalationTaskExecutor")
	public Future<Boolean> performEscalationForApproval(long approvalId, final int daysSinceCreation) { 
		//get the approval
		MultiPCPApproval approval = multiPCPApprovalDAO.findByPrimaryKey(approvalId);
		//if approval result already exists, no need to check any further: escalation won't be needed.
		Boolean approved = approval.isApproved();
		// This runs on the multiPCPApprovalEscalationTaskExecutor pool when called through the
		// proxy, and the caller gets the Future at once. Only an explicit true ends here; a null
		// or false decision continues.
		if (approved!=null && approved==true) { //return true for case (1)
			return new AsyncResult<Boolean>(true);
		}

		//if approval's MultiPCP no longer has PENDING status, disregard this approval for escalation
		//TODO also make sure that there's nothing like encounter or registration activity for this patient, which should resolve this alert!
		MultiPCP multiPCP = approval.getMultiPCP();
		// Any overall status other than PENDING ends with true and creates no alert.
		boolean pendingOverallStatus = multiPCP.getStatus().getLookupType()==MultiPCPStatus.MultiPCPStatusType.PENDING;
		if (!pendingOverallStatus) { //return true for case (2) approval no longer requiring alert
			return new AsyncResult<Boolean>(true); 
		}
		
		Patient patient = multiPCP.getPatient();
		Institution destinationInst = multiPCP.getDestinationInstitution();
		//TODO refactor this to use a task-specific lock
		String lockName = ClusterLockType.MULTI_PCP_APPROVAL_ESCALATION.getLockName(approval.getId());
		// The lock name is built from the approval id, so the lock covers one approval.
		Lock lock = clusterOpsUnattendedOnly.getLock(lockName);
		// tryLock does not wait. If another thread or node holds this approval, the task returns
		// false at once instead of blocking an executor thread.
		boolean isLocked = lock.tryLock();
		if (!isLocked) { //return false for case (3)
			return new AsyncResult<Boolean>(false); 
		}
		// The finally block releases the lock on every path after it was taken, including the
		// early return for an existing alert and the catch.
		try {
			//determine alert type and message
			AlertTemplate.AlertTemplateType alertTemplateType = null;
			String msgOverride = null;
			if (daysSinceCreation == thresholdForApproverEscalation) {
				alertTemplateType = AlertTemplate.AlertTemplateType.MULTIPCP_REQUEST_APPROVER_ESCALATION;
				msgOverride = messageSource.getMessage("multipcp.escalationMessage.approver", 
						new Object[]{patient.getDisplayName(), destinationInst.getDisplayName(), daysSinceCreation}, 
						Locale.getDefault());
			} else if (daysSinceCreation == thresholdForVisnLevelEscalation) {
				alertTemplateType = AlertTemplate.AlertTemplateType.MULTIPCP_REQUEST_VISN_ESCALATION;
				msgOverride = messageSource.getMessage("multipcp.escalationMessage.visn", 
						new Object[]{patient.getDisplayName(), destinationInst.getDisplayName(), daysSinceCreation, 
						approval.getApprovingStation().getDisplayName()}, //might not be the only VISN station if there are multiple approving stations
						Locale.getDefault());
			} else if (daysSinceCreation == thresholdForNationalLevelEscalation) {
				alertTemplateType = AlertTemplate.AlertTemplateType.MULTIPCP_REQUEST_NATIONAL_ESCALATION;
				msgOverride = messageSource.getMessage("multipcp.escalationMessage.national", 
						new Object[]{patient.getDisplayName(), destinationInst.getDisplayName(), daysSinceCreation, 
						approval.getApprovingStation().getDisplayName()}, //might not be the only VISN station if there are multiple approving stations
						Locale.getDefault());
			}

			// Retrieve any existing alerts for the approval ID
			Collection<Long> restrictToStationIds = new ArrayList<>();
			restrictToStationIds.add(approval.getApprovingStation().getId());
			// An alert counts as existing if it matches this approving station, template type,
			// patient and MultiPCP. Because the check and the create both run while holding the
			// lock, two concurrent runs for the same approval cannot both create the alert.
			SortedMap<VAFacility, SortedSet<Alert>> existingAlerts = alertDAO.findAlertsForCriteria
																						(null, restrictToStationIds, null, 
																							null, alertTemplateType, 
																							null, patient.getId(), 
																							null, multiPCP.getId());
			// Can't think this is a strong edge case, since alert is created first in separate job thread, but to prevent duplicates...
			if (!existingAlerts.isEmpty()) { //return true for case (1) -- approval has existing unresolved alert of this template type
				return new AsyncResult<Boolean>(true); 
			}
			
			//dispatch new escalated alert
			alertService.createAlerts(alertTemplateType, approval.getApprovingStation().getId(), null, null, patient.getId(), 
					multiPCP.getId(), false, null, null, msgOverride, null);
		} catch(Throwable ex) { //return false for case (4) unexpected exception
			// Throwable is caught, so Errors are caught too. The cause is logged and this task's
			// transaction rolled back; nothing is rethrown, and the caller sees only false.
			log.error("Escalation of MultiPCP approval {} failed", approvalId, ex);
			TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
			return new AsyncResult<Boolean>(false);
		} finally {
			//release lock
			lock.unlock();
		}
		// This line is reached only after createAlerts has returned normally.
		return new AsyncResult<Boolean>(true);
	}
	
}
