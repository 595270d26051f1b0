/*
 * Gives a job's thread a user before the job works, so the alerts it creates record that user's
 * name.
 */
package gov.va.med.pcmm.service.scheduledJobs;

import gov.va.med.vistalink.institution.InstitutionMapNotInitializedException;

import java.util.List;

import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.context.SecurityContextHolder;

/**
 * Base class of the scheduled jobs.
 */
public abstract class AbstractPCMMScheduledJob {

	/**
	 * Makes the user the current user of this thread; the task executors hand it on to the tasks started from here.
	 */
	protected void login(String userName) throws InstitutionMapNotInitializedException {
		// The token is marked as authenticated without any credentials being checked, and it
		// carries no authorities.
		SecurityContextHolder.getContext().setAuthentication(UsernamePasswordAuthenticationToken.authenticated(userName, null, List.of()));
	}
}
