/*
 * lookupType is stored by enum name, and AlertDAO can filter alerts by it through their MultiPCP.
 */
package gov.va.med.pcmm.model.lookup;

import jakarta.persistence.Entity;
import jakarta.persistence.EnumType;
import jakarta.persistence.Enumerated;
import jakarta.persistence.Id;

/**
 * Lookup of the overall status of a MultiPCP.
 */
@Entity
public class MultiPCPStatus {

	public enum MultiPCPStatusType { PENDING, MOOT }

	@Id
	private Long id;
	@Enumerated(EnumType.STRING)
	private MultiPCPStatusType lookupType;

	public MultiPCPStatusType getLookupType() {
		return lookupType;
	}
}
