/*
 * Runs on a fixed delay, and as a JMX operation, to escalate MultiPCP approvals still lacking a
 * decision. For each of three day thresholds in turn, it queries undecided approvals and hands
 * each approval id, with that threshold, to the async helper, which picks the alert template and
 * sends the alert in its own transaction. Login happens before any task is queued. The scheduled
 * method does not wait on the returned futures.
 */
package gov.va.med.pcmm.service.scheduledJobs;

import gov.va.med.pcmm.model.multiPCP.MultiPCPApproval;
import gov.va.med.pcmm.persistence.dao.multiPCP.MultiPCPApprovalDAO;
import gov.va.med.vistalink.institution.InstitutionMapNotInitializedException;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Profile;
import org.springframework.jmx.export.annotation.ManagedOperation;
import org.springframework.jmx.export.annotation.ManagedResource;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Service;

/**
 * Job for escalating VA MultiPCP Approval "PENDING" requests to higher levels for approval. "Moot" requests are not managed by this job.
 */
@ManagedResource
@Service
@Profile({"default","unattended"})
//Fixed delay is in milliseconds
public class MultiPCPApprovalEscalationsJob extends AbstractPCMMScheduledJob {
		
	private static final Logger log = LoggerFactory.getLogger(MultiPCPApprovalEscalationsJob.class);

	// User name passed to login before each batch of async escalation tasks is queued.
	public static final String JOB_USER = "PCMM_MPAEUser";
	
	// Calls go through this injected bean so that Spring applies its @Async and @Transactional
	// behaviour; each call returns a Future at once.
	@Autowired
	private MultiPCPApprovalEscalationsAsyncHelper asyncHelper;
	@Autowired
	private MultiPCPApprovalDAO multiPCPApprovalDAO;
	// These three keys are the same ones the helper reads, so the number passed as
	// daysSinceCreation matches one of its threshold branches.
	@Value("${scheduledJobs.multiPcpApprovalEscalation.thresholdForApproverEscalation}")
	private int thresholdForApproverEscalation; 
	@Value("${scheduledJobs.multiPcpApprovalEscalation.thresholdForVisnLevelEscalation}")
	private int thresholdForVisnLevelEscalation;
	@Value("${scheduledJobs.multiPcpApprovalEscalation.thresholdForNationalLevelEscalation}")
	private int thresholdForNationalLevelEscalation;

	/**
	 * Escalate approval alerts for approval requests without a decision that reach the amount of time since creation given by
	 * {@link MultiPCPApprovalEscalationsJob#thresholdForApproverEscalation}, {@link MultiPCPApprovalEscalationsJob#thresholdForVisnLevelEscalation} or 
	 * {@link MultiPCPApprovalEscalationsJob#thresholdForNationalLevelEscalation}
	 */
	@ManagedOperation
	@Scheduled(initialDelayString = "${scheduledJobs.startupDelayMillis}", fixedDelayString = "${scheduledJobs.multiPcpApprovalEscalation.fixedDelay}")
	public void performApprovalsEscalations() throws InstitutionMapNotInitializedException {	
		// The three passes run in a fixed order. If two thresholds are equal, say approver and
		// VISN are both 5, both passes send 5 and the helper's first matching branch, approver, is
		// chosen each time.
		List<MultiPCPApproval> approvalsNeedingApproverEscalation = multiPCPApprovalDAO.findApprovalRequestsWithNoDecision(thresholdForApproverEscalation);
		performApprovalsEscalationsWithFutures(approvalsNeedingApproverEscalation, thresholdForApproverEscalation);
		List<MultiPCPApproval> approvalsNeedingVISNCoordinatorEscalation = multiPCPApprovalDAO.findApprovalRequestsWithNoDecision(thresholdForVisnLevelEscalation);
		performApprovalsEscalationsWithFutures(approvalsNeedingVISNCoordinatorEscalation, thresholdForVisnLevelEscalation);
		List<MultiPCPApproval> approvalsNeedingNationalCoordinatorEscalation = multiPCPApprovalDAO.findApprovalRequestsWithNoDecision(thresholdForNationalLevelEscalation);
		performApprovalsEscalationsWithFutures(approvalsNeedingNationalCoordinatorEscalation, thresholdForNationalLevelEscalation);
	}

	/**
	 * handles async wrappers around performing escalation, to enable parallel processing of requests
	 * @param approvalsNeedingEscalation
	 * @param daysSinceCreation
	 * @return
	 * @throws InstitutionMapNotInitializedException
	 */
	Map<MultiPCPApproval, Future<Boolean>> performApprovalsEscalationsWithFutures(Collection<MultiPCPApproval> approvalsNeedingEscalation, final int daysSinceCreation) throws InstitutionMapNotInitializedException {
		// Logged once per pass, so three times per scheduled run.
		log.debug("Running {}", MultiPCPApprovalEscalationsJob.class.getSimpleName());
		//login before starting async threads
		login(MultiPCPApprovalEscalationsJob.JOB_USER);
		Map<MultiPCPApproval,Future<Boolean>> results = new HashMap<>();
		for (MultiPCPApproval approval:approvalsNeedingEscalation) {
			// The helper resolves false when it cannot lock the approval or hits an error, and
			// true otherwise. An empty collection yields an empty map, though login has still run.
			results.put(approval, asyncHelper.performEscalationForApproval(approval.getId(), daysSinceCreation));
		}
		return results;
	}
	
}
