/*
 * A position row; batch items can point at it, and purges filter on its id.
 */
package gov.va.med.pcmm.model.position;

import jakarta.persistence.Entity;
import jakarta.persistence.Id;

@Entity
public class Position {

	@Id
	private Long id;
}
