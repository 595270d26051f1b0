/*
 * A patient row that alerts, MultiPCPs and batch items refer to.
 */
package gov.va.med.pcmm.model.patient;

import jakarta.persistence.Entity;
import jakarta.persistence.Id;

@Entity
public class Patient {

	@Id
	private Long id;
	private String displayName;

	public Long getId() {
		return id;
	}

	public String getDisplayName() {
		return displayName;
	}
}
