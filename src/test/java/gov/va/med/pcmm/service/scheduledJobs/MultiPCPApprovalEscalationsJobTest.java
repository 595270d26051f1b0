/*
 * Runs the approval escalation end to end through its JMX operation, and also calls the async
 * helper directly. Both tests rely on fixture approvals and MultiPCPs, on the executor bean to run
 * the tasks and on the Hazelcast member for locks. Alerts are read through JPQL without a
 * transaction, so the test sees what the tasks committed.
 */
package gov.va.med.pcmm.service.scheduledJobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.hazelcast.core.HazelcastInstance;

import gov.va.med.pcmm.service.cluster.ClusterLockType;

import java.lang.management.ManagementFactory;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.locks.Lock;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import jakarta.persistence.EntityManager;
import jakarta.persistence.PersistenceContext;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;

// the test runner turns JMX off; the program has it on
@SpringBootTest(properties = "spring.jmx.enabled=true")
class MultiPCPApprovalEscalationsJobTest {

	@PersistenceContext
	private EntityManager entityManager;
	@Autowired
	private ThreadPoolTaskExecutor multiPCPApprovalEscalationTaskExecutor;
	@Autowired
	private MultiPCPApprovalEscalationsAsyncHelper asyncHelper;
	@Autowired
	@Qualifier("pcmmHazelcastInstanceUnattendedOnly")
	private HazelcastInstance hazelcastInstance;

	@Test
	void jmxRunsCreateOneAlertPerReachedLevel() throws Exception {
		MBeanServer server = ManagementFactory.getPlatformMBeanServer();
		// Takes the first MBean whose type key is MultiPCPApprovalEscalationsJob, whatever its
		// domain.
		ObjectName job = server.queryNames(new ObjectName("*:type=MultiPCPApprovalEscalationsJob,*"), null).iterator().next();
		String noDecision = "The MultiPCP request for patient Patient One at Institution One has had no decision";
		List<String> expected = List.of(
				"[2, MULTIPCP_REQUEST_APPROVER_ESCALATION, " + noDecision + " for 3 days., PCMM_MPAEUser]",
				"[3, MULTIPCP_REQUEST_APPROVER_ESCALATION, " + noDecision + " for 3 days., PCMM_MPAEUser]",
				"[3, MULTIPCP_REQUEST_NATIONAL_ESCALATION, " + noDecision + " from Station One for 14 days: escalated to national level., PCMM_MPAEUser]",
				"[3, MULTIPCP_REQUEST_VISN_ESCALATION, " + noDecision + " from Station One for 7 days: escalated to the VISN., PCMM_MPAEUser]");
		// Both runs expect the same list, so the second run must add no alert; a level that
		// already has an alert is not repeated.
		for (int run = 0; run < 2; run++) {
			server.invoke(job, "performApprovalsEscalations", null, null);
			ThreadPoolExecutor pool = multiPCPApprovalEscalationTaskExecutor.getThreadPoolExecutor();
			// Waits by polling the pool until its completed-task count reaches its submitted-task
			// count.
			while (pool.getCompletedTaskCount() < pool.getTaskCount()) {
				Thread.sleep(20);
			}
			List<Object[]> alerts = entityManager.createQuery("select m.id, a.alertTemplateType, a.message, a.createdBy"
					+ " from Alert a join a.multiPCP m", Object[].class).getResultList();
			// Comparing sorted strings ignores row order. MultiPCP 2 reached the 3-day level and
			// MultiPCP 3 reached all three levels, and PCMM_MPAEUser created every alert.
			assertEquals(expected, alerts.stream().map(Arrays::toString).sorted().toList());
		}
	}

	@Test
	void helperSkipsSettledApprovalsAndFailsOnBusyLockOrFailedCreate() throws Exception {
		// Approvals 4 and 5 are already settled, so the helper returns true and creates nothing.
		assertTrue(asyncHelper.performEscalationForApproval(4, 3).get());
		assertTrue(asyncHelper.performEscalationForApproval(5, 3).get());
		Lock lock = hazelcastInstance.getLock(ClusterLockType.MULTI_PCP_APPROVAL_ESCALATION.getLockName(6));
		// The test thread holds the approval's lock, so the helper's task on the executor thread
		// cannot take it and returns false.
		lock.lock();
		try {
			assertFalse(asyncHelper.performEscalationForApproval(6, 3).get());
		} finally {
			lock.unlock();
		}
		// no template for 99 days, so createAlerts throws
		assertFalse(asyncHelper.performEscalationForApproval(6, 99).get());
		// None of the three approvals left an alert on a MultiPCP with an id above 3.
		assertEquals(0L, entityManager.createQuery("select count(a) from Alert a where a.multiPCP.id > 3").getSingleResult());
	}
}
