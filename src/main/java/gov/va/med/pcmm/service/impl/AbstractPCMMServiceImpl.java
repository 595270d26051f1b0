/*
 * Subclasses get the batch item DAO injected into this protected field, not through constructors.
 */
package gov.va.med.pcmm.service.impl;

import gov.va.med.pcmm.persistence.dao.jobExecution.JobExecutionResultItemDAO;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * Base class of the services, holding the DAOs that they use.
 */
public abstract class AbstractPCMMServiceImpl {

	@Autowired
	protected JobExecutionResultItemDAO jobExecutionResultItemDAO;
}
