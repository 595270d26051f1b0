/*
 * A team row; batch items can point at it, and purges filter on its id.
 */
package gov.va.med.pcmm.model.team;

import jakarta.persistence.Entity;
import jakarta.persistence.Id;

@Entity
public class Team {

	@Id
	private Long id;
}
