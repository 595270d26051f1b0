/*
 * Loads approvals by id and lists the ones still undecided after a number of days, computing the
 * cutoff from the current clock.
 */
package gov.va.med.pcmm.persistence.dao.multiPCP;

import gov.va.med.pcmm.model.multiPCP.MultiPCPApproval;

import java.time.ZonedDateTime;
import java.util.List;

import jakarta.persistence.EntityManager;
import jakarta.persistence.PersistenceContext;

import org.springframework.stereotype.Repository;

@Repository
public class MultiPCPApprovalDAO {

	@PersistenceContext
	private EntityManager entityManager;

	public MultiPCPApproval findByPrimaryKey(long id) {
		return entityManager.find(MultiPCPApproval.class, id);
	}

	/**
	 * Approvals with no decision that were created at least the given number of days ago.
	 */
	public List<MultiPCPApproval> findApprovalRequestsWithNoDecision(int days) {
		// The cutoff is inclusive. With days = 3 at noon on the 10th, approvals created at or
		// before noon on the 7th qualify; days = 0 returns every undecided approval created up to
		// now.
		return entityManager.createQuery("select a from MultiPCPApproval a where a.approved is null and a.createdDate <= :createdBefore",
				MultiPCPApproval.class).setParameter("createdBefore", ZonedDateTime.now().minusDays(days)).getResultList();
	}
}
