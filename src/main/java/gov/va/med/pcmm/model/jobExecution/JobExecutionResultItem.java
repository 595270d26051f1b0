/*
 * The record of one batch item: its times, success, message, exception text and the patient, team
 * and position it concerned. It is built with a start time, filled in through setters and saved by
 * JobExecutionResultItemDAO. Purges select it by these references and by its start time.
 */
package gov.va.med.pcmm.model.jobExecution;

import gov.va.med.pcmm.model.patient.Patient;
import gov.va.med.pcmm.model.position.Position;
import gov.va.med.pcmm.model.team.Team;

import java.time.ZonedDateTime;

import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.Id;
import jakarta.persistence.Lob;
import jakarta.persistence.ManyToOne;

/**
 * The outcome of one item of a batch job run.
 */
@Entity
public class JobExecutionResultItem {

	@Id
	@GeneratedValue
	private Long id;
	/**
	 * The purge compares this strictly against olderThanDate, so an item that started exactly at
	 * the cutoff stays.
	 */
	private ZonedDateTime startTime;
	private ZonedDateTime endTime;
	private boolean itemSuccessful;
	private String itemStatusMessageStr;
	@Lob
	private String statusException;
	@ManyToOne
	private Patient referencePatient;
	@ManyToOne
	private Team referenceTeam;
	@ManyToOne
	private Position referencePosition;
	@ManyToOne
	private JobExecutionResult jobExecutionResult;

	protected JobExecutionResultItem() {
	}

	public JobExecutionResultItem(ZonedDateTime startTime) {
		this.startTime = startTime;
	}

	/**
	 * Null until the item is saved; after a merge, only the returned copy carries the id.
	 */
	public Long getId() {
		return id;
	}

	public void setEndTime(ZonedDateTime endTime) {
		this.endTime = endTime;
	}

	public void setItemSuccessful(boolean itemSuccessful) {
		this.itemSuccessful = itemSuccessful;
	}

	public void setItemStatusMessageStr(String itemStatusMessageStr) {
		this.itemStatusMessageStr = itemStatusMessageStr;
	}

	/** The exception is stored as its text. */
	public void setStatusException(Exception statusException) {
		// toString gives the class name and the message, for example
		// "java.lang.IllegalStateException: boom". A null argument throws NullPointerException.
		this.statusException = statusException.toString();
	}

	public void setReferencePatient(Patient referencePatient) {
		this.referencePatient = referencePatient;
	}

	public void setReferenceTeam(Team referenceTeam) {
		this.referenceTeam = referenceTeam;
	}

	public void setReferencePosition(Position referencePosition) {
		this.referencePosition = referencePosition;
	}

	public void setJobExecutionResult(JobExecutionResult jobExecutionResult) {
		this.jobExecutionResult = jobExecutionResult;
	}
}
