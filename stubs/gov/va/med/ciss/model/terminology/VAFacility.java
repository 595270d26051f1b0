/*
 * Stand-in for the terminology library's VA facility, which no registry serves: an entity with an
 * id and a display name, as the alerts and approvals use it.
 */
package gov.va.med.ciss.model.terminology;

import jakarta.persistence.Entity;
import jakarta.persistence.Id;

@Entity
public class VAFacility {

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
