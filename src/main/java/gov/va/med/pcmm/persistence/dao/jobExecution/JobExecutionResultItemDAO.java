/*
 * Saves, loads and purges batch item records through the shared EntityManager. The purge first
 * selects the matching ids, then, if asked, clears the alert references to those items, and then
 * deletes the items with a bulk statement.
 */
package gov.va.med.pcmm.persistence.dao.jobExecution;

import gov.va.med.pcmm.model.jobExecution.JobExecutionResultItem;
import gov.va.med.pcmm.model.lookup.JobExecutionType.JobExecutionTypeValue;

import java.time.ZonedDateTime;
import java.util.List;

import jakarta.persistence.EntityManager;
import jakarta.persistence.PersistenceContext;

import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

/**
 * Each method joins the caller's transaction, or runs in its own when there is none.
 */
@Repository
@Transactional
public class JobExecutionResultItemDAO {

	@PersistenceContext
	private EntityManager entityManager;

	/**
	 * merge returns the managed copy, and callers must use it: the argument itself stays detached
	 * and gets no id.
	 */
	public JobExecutionResultItem saveOrUpdate(JobExecutionResultItem jobExecutionResultItem) {
		return entityManager.merge(jobExecutionResultItem);
	}

	/**
	 * Returns null when no item has this id.
	 */
	public JobExecutionResultItem findByPrimaryKey(long id) {
		return entityManager.find(JobExecutionResultItem.class, id);
	}

	/**
	 * Deletes the items that match every criterion given and returns how many; a null criterion is not applied.
	 * With preserveItemsReferencedByAlerts, items that a JobExecutionResultItemReferenceAlert references stay;
	 * without it they go too, and those alerts lose their reference first.
	 */
	public int deleteByCriteria(Long jobExecutionResultId, Long referencePatientId, Long referenceTeamId, Long referencePositionId,
			ZonedDateTime olderThanDate, boolean preserveItemsReferencedByAlerts, Long referenceJobExecutionId,
			JobExecutionTypeValue executionTypeOfParent) {
		// Because of the left joins, items that have no result still match when resultId,
		// executionId and type are all null.
		List<Long> ids = entityManager.createQuery("select i.id from JobExecutionResultItem i left join i.jobExecutionResult r"
				+ " left join r.jobExecutionType t where (:resultId is null or r.id = :resultId)"
				+ " and (:patientId is null or i.referencePatient.id = :patientId) and (:teamId is null or i.referenceTeam.id = :teamId)"
				+ " and (:positionId is null or i.referencePosition.id = :positionId)"
				+ " and (:olderThanDate is null or i.startTime < :olderThanDate)"
				+ " and (:executionId is null or r.referenceJobExecutionId = :executionId) and (:type is null or t.lookupType = :type)"
				+ (preserveItemsReferencedByAlerts
						? " and not exists (select a from JobExecutionResultItemReferenceAlert a where a.jobExecutionResultItem = i)" : ""),
				Long.class).setParameter("resultId", jobExecutionResultId).setParameter("patientId", referencePatientId)
				.setParameter("teamId", referenceTeamId).setParameter("positionId", referencePositionId)
				.setParameter("olderThanDate", olderThanDate).setParameter("executionId", referenceJobExecutionId)
				.setParameter("type", executionTypeOfParent).getResultList();
		// When nothing matches, no update or delete runs, so the in lists never receive an empty
		// collection.
		if (ids.isEmpty()) {
			return 0;
		}
		// The references must be cleared before the items are deleted, or the alerts would point
		// at rows that no longer exist.
		if (!preserveItemsReferencedByAlerts) {
			entityManager.createQuery("update JobExecutionResultItemReferenceAlert a set a.jobExecutionResultItem = null"
					+ " where a.jobExecutionResultItem.id in :ids").setParameter("ids", ids).executeUpdate();
		}
		// Bulk statements bypass the persistence context, so entities loaded earlier in the same
		// transaction keep their old state. In the tests there are two old items under one run,
		// one of them referenced by an alert: the preserving call deletes 1, and the next call
		// without preserving deletes the other, also 1.
		return entityManager.createQuery("delete from JobExecutionResultItem i where i.id in :ids")
				.setParameter("ids", ids).executeUpdate();
	}
}
