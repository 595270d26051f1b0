/*
 * For example, approval 6 gets the lock name MULTI_PCP_APPROVAL_ESCALATION-6.
 */
package gov.va.med.pcmm.service.cluster;

/**
 * Cluster-wide locks; a lock name is unique per type and id.
 */
public enum ClusterLockType {

	MULTI_PCP_APPROVAL_ESCALATION;

	public String getLockName(long id) {
		return name() + "-" + id;
	}
}
