/*
 * Turns the ids into loaded entities and checks all of them before writing anything, then persists
 * one Alert whose creator is the name of the current authentication.
 */
package gov.va.med.pcmm.service.alert;

import gov.va.med.ciss.model.terminology.VAFacility;
import gov.va.med.pcmm.model.alert.Alert;
import gov.va.med.pcmm.model.alert.template.AlertTemplate.AlertTemplateType;
import gov.va.med.pcmm.model.multiPCP.MultiPCP;
import gov.va.med.pcmm.model.patient.Patient;
import gov.va.med.pcmm.service.validation.ServiceValidationException;

import jakarta.persistence.EntityManager;
import jakarta.persistence.PersistenceContext;

import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.stereotype.Service;

@Service
public class AlertService {

	@PersistenceContext
	private EntityManager entityManager;

	/**
	 * Saves a new alert of the template for the station, patient and MultiPCP, with the message and the current
	 * user as its creator, in the caller's transaction. Team, position, item and message key and arguments are
	 * not stored by this back end, whose caller passes them as null.
	 * @throws ServiceValidationException when the template type is missing or the station, patient or MultiPCP is not found
	 */
	public void createAlerts(AlertTemplateType alertTemplateType, long stationId, Long teamId, Long positionId, Long patientId,
			Long multiPCPId, boolean resolved, Long jobExecutionResultItemId, String messageKey, String messageOverride,
			Object[] messageArgs) throws ServiceValidationException {
		// The station id is a primitive, so the station is always looked up; patient and MultiPCP
		// ids may be null, and then they count as missing.
		VAFacility station = entityManager.find(VAFacility.class, stationId);
		Patient patient = patientId == null ? null : entityManager.find(Patient.class, patientId);
		MultiPCP multiPCP = multiPCPId == null ? null : entityManager.find(MultiPCP.class, multiPCPId);
		if (alertTemplateType == null || station == null || patient == null || multiPCP == null) {
			throw new ServiceValidationException("An alert needs a template type and an existing station, patient and MultiPCP");
		}
		// Needs an authentication on this thread, set by AbstractPCMMScheduledJob.login or handed
		// on by the escalation executor; without one, getAuthentication() returns null and this
		// line throws NullPointerException. It also needs an active transaction, because persist
		// through Spring's shared EntityManager fails without one.
		entityManager.persist(new Alert(station, alertTemplateType, patient, multiPCP, messageOverride, resolved,
				SecurityContextHolder.getContext().getAuthentication().getName()));
	}
}
