/*
 * Integration tests of JobExecutionResultItemService that use fixture rows (results 1 to 3, and
 * patient, team and position 1). They cover saving in a new transaction, updating the end time,
 * and purging by criteria. Results are read back through JPQL and JDBC outside any test
 * transaction, so only committed data is seen, and nothing is rolled back between tests.
 */
package gov.va.med.pcmm.service.batch;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import gov.va.med.pcmm.model.jobExecution.JobExecutionResult;
import gov.va.med.pcmm.model.jobExecution.JobExecutionResultItem;
import gov.va.med.pcmm.model.lookup.JobExecutionType.JobExecutionTypeValue;
import gov.va.med.pcmm.model.patient.Patient;
import gov.va.med.pcmm.model.position.Position;
import gov.va.med.pcmm.model.team.Team;

import java.time.ZonedDateTime;
import java.util.Arrays;
import java.util.List;

import jakarta.persistence.EntityManager;
import jakarta.persistence.PersistenceContext;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.support.TransactionTemplate;

// the test runner turns JMX off; the program has it on
@SpringBootTest(properties = "spring.jmx.enabled=true")
class JobExecutionResultItemServiceTest {

	@Autowired
	private JobExecutionResultItemService service;
	@Autowired
	private PlatformTransactionManager transactionManager;
	@Autowired
	private JdbcTemplate jdbcTemplate;
	@PersistenceContext
	private EntityManager entityManager;

	@Test
	void itemSavedInNewTransactionOutlivesCallersRollback() {
		ZonedDateTime start = ZonedDateTime.now();
		// The outer transaction saves one item in the joined transaction and one in a new
		// transaction, then is marked rollback-only, so only the second item should survive.
		long id = new TransactionTemplate(transactionManager).execute(status -> {
			JobExecutionResultItem joined = new JobExecutionResultItem(start);
			joined.setItemStatusMessageStr("joined");
			service.saveOrUpdate(joined);
			JobExecutionResultItem saved = service.saveItemResultInNewTransaction(result(1), start, start, true,
					entityManager.find(Patient.class, 1L), entityManager.find(Team.class, 1L), entityManager.find(Position.class, 1L),
					"saved", new IllegalStateException("boom"));
			status.setRollbackOnly();
			return saved.getId();
		});
		// The surviving item keeps every reference and value that was passed in, and the exception
		// as its toString text.
		assertEquals(List.of(1L, 1L, 1L, 1L, "saved", "java.lang.IllegalStateException: boom", true), item(id,
				"i.referencePatient.id, i.referenceTeam.id, i.referencePosition.id, i.jobExecutionResult.id, i.itemStatusMessageStr, i.statusException, i.itemSuccessful"));
		// Counted with JDBC so the answer comes from the database: the joined save was rolled back
		// along with the caller.
		assertEquals(0, jdbcTemplate.queryForObject("select count(*) from job_execution_result_item where item_status_message_str = 'joined'", Integer.class));
	}

	@Test
	void closingWithNullSuccessAndExceptionKeepsThemButNotTheEnd() {
		ZonedDateTime start = ZonedDateTime.now();
		// The item is saved with start as its end time. The update then passes null for end time,
		// success and exception, and the assertion shows the end time cleared while success and
		// exception keep their values.
		long id = service.saveItemResultInNewTransaction(result(1), start, start, true, null, null, null, null,
				new IllegalStateException("boom")).getId();
		service.updateEndTimeOfItemResultInNewTransaction(id, null, null, null);
		assertEquals(Arrays.asList(null, true, "java.lang.IllegalStateException: boom"), item(id, "i.endTime, i.itemSuccessful, i.statusException"));
	}

	@Test
	void purgeKeepsWhatAnyCriterionExcludes() {
		ZonedDateTime old = ZonedDateTime.now().minusDays(10);
		ZonedDateTime dayAgo = ZonedDateTime.now().minusDays(1);
		// Every item is old except recent. matching and referenced fit every criterion, while
		// otherType and otherExecution sit under results 2 and 3, which the criteria leave out.
		long matching = newItem(1, old);
		long referenced = newItem(1, old);
		// The row's discriminator is ItemReference, so JPA reads it as a
		// JobExecutionResultItemReferenceAlert, and the preserving purge skips the item it points
		// at.
		jdbcTemplate.update("insert into alert (id, dtype, resolved, job_execution_result_item_id)"
				+ " values (1000, 'ItemReference', false, ?)", referenced);
		long recent = newItem(1, ZonedDateTime.now());
		long otherType = newItem(2, old);
		long otherExecution = newItem(3, old);
		// With preserving, only matching goes. Without it, referenced goes too, and alert 1000
		// loses its reference instead of being deleted.
		assertEquals(1, service.deleteByCriteria(null, true, dayAgo, JobExecutionTypeValue.MULTI_PCP_APPROVAL_ESCALATION, 100L));
		assertEquals(1, service.deleteByCriteria(null, false, dayAgo, JobExecutionTypeValue.MULTI_PCP_APPROVAL_ESCALATION, 100L));
		// The expected order relies on generated ids rising in the order the items were created.
		assertEquals(List.of(recent, otherType, otherExecution), jdbcTemplate.queryForList(
				"select id from job_execution_result_item where id in (?, ?, ?, ?, ?) order by id", Long.class,
				matching, referenced, recent, otherType, otherExecution));
		assertNull(jdbcTemplate.queryForObject("select job_execution_result_item_id from alert where id = 1000", Long.class));
	}

	private JobExecutionResult result(long id) {
		return entityManager.find(JobExecutionResult.class, id);
	}

	private long newItem(long resultId, ZonedDateTime start) {
		return service.saveItemResultInNewTransaction(result(resultId), start, null, true, null, null, null, null, null).getId();
	}

	private List<Object> item(long id, String fields) {
		return Arrays.asList(entityManager.createQuery("select " + fields + " from JobExecutionResultItem i where i.id = :id", Object[].class)
				.setParameter("id", id).getSingleResult());
	}
}
