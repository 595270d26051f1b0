/*
 * Runs one JPQL query in which each optional criterion has the form "(:p is null or ...)", so a
 * null value turns that criterion off. It then groups the rows in memory into a TreeMap keyed by
 * station id, whose values are TreeSets ordered by alert id.
 */
package gov.va.med.pcmm.persistence.dao.alert;

import gov.va.med.ciss.model.terminology.VAFacility;
import gov.va.med.pcmm.model.alert.Alert;
import gov.va.med.pcmm.model.alert.template.AlertTemplate.AlertTemplateType;
import gov.va.med.pcmm.model.lookup.MultiPCPStatus.MultiPCPStatusType;

import java.util.Collection;
import java.util.Comparator;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

import jakarta.persistence.EntityManager;
import jakarta.persistence.PersistenceContext;
import jakarta.persistence.TypedQuery;

import org.springframework.stereotype.Repository;

@Repository
public class AlertDAO {

	@PersistenceContext
	private EntityManager entityManager;

	/**
	 * The unresolved alerts that match every criterion given, grouped by station; a null criterion is not applied.
	 */
	public SortedMap<VAFacility, SortedSet<Alert>> findAlertsForCriteria(Long alertId, Collection<Long> stationIds,
			String createdBy, String message, AlertTemplateType alertTemplateType, Long jobExecutionResultItemId,
			Long patientId, MultiPCPStatusType multiPCPStatusType, Long multiPCPId) {
		// The left joins keep alerts that have no MultiPCP or status when those criteria are null.
		// An item id matches, through the subquery, only alerts of the ItemReference subtype that
		// point at that item.
		TypedQuery<Alert> query = entityManager.createQuery("select a from Alert a left join a.multiPCP m left join m.status s"
				+ " where a.resolved = false and (:alertId is null or a.id = :alertId)"
				+ " and (:createdBy is null or a.createdBy = :createdBy) and (:message is null or a.message = :message)"
				+ " and (:alertTemplateType is null or a.alertTemplateType = :alertTemplateType)"
				+ " and (:itemId is null or a.id in (select r.id from JobExecutionResultItemReferenceAlert r where r.jobExecutionResultItem.id = :itemId))"
				+ " and (:patientId is null or a.patient.id = :patientId) and (:statusType is null or s.lookupType = :statusType)"
				+ " and (:multiPCPId is null or m.id = :multiPCPId)"
				+ (stationIds == null ? "" : " and a.station.id in :stationIds"), Alert.class)
				.setParameter("alertId", alertId).setParameter("createdBy", createdBy).setParameter("message", message)
				.setParameter("alertTemplateType", alertTemplateType).setParameter("itemId", jobExecutionResultItemId)
				.setParameter("patientId", patientId).setParameter("statusType", multiPCPStatusType)
				.setParameter("multiPCPId", multiPCPId);
		// The station clause is in the query text only when stationIds is given, so the parameter
		// must be bound under the same condition; binding it when the clause is absent throws
		// IllegalArgumentException.
		if (stationIds != null) {
			query.setParameter("stationIds", stationIds);
		}
		// Stations with equal ids share one entry even if they were loaded as different objects.
		// For example, alerts 5 and 3 at station 2 and alert 7 at station 1 give {1: [7], 2: [3,
		// 5]}.
		SortedMap<VAFacility, SortedSet<Alert>> alertsByStation = new TreeMap<>(Comparator.comparing(VAFacility::getId));
		for (Alert alert : query.getResultList()) {
			alertsByStation.computeIfAbsent(alert.getStation(), station -> new TreeSet<>()).add(alert);
		}
		return alertsByStation;
	}
}
