/*
 * An institution row; a MultiPCP points at it as its destination.
 */
package gov.va.med.pcmm.model.lookup.sds;

import jakarta.persistence.Entity;
import jakarta.persistence.Id;

@Entity
public class Institution {

	@Id
	private Long id;
	private String displayName;

	public String getDisplayName() {
		return displayName;
	}
}
