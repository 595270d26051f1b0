/*
 * Boots the Spring application with scheduling and async support, scans entities from both model
 * packages, and defines two beans that the jobs share: a Hazelcast member that supplies the
 * per-approval locks, and the executor that runs the escalation tasks.
 * AbstractPCMMScheduledJob.login puts a user on the job's thread, the executor hands that user on
 * to each task, and AlertService records it as the alert's creator.
 */
package gov.va.med.pcmm;

import com.hazelcast.config.Config;
import com.hazelcast.config.NetworkConfig;
import com.hazelcast.core.Hazelcast;
import com.hazelcast.core.HazelcastInstance;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.autoconfigure.domain.EntityScan;
import org.springframework.context.annotation.Bean;
import org.springframework.scheduling.annotation.EnableAsync;
import org.springframework.scheduling.annotation.EnableScheduling;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.security.concurrent.DelegatingSecurityContextRunnable;

/**
 * Starts the unattended back end: the scheduled jobs, their task executors and the cluster member for locks.
 */
@SpringBootApplication
@EntityScan({"gov.va.med.pcmm", "gov.va.med.ciss"})
@EnableScheduling
@EnableAsync
public class PCMMApplication {

	public static void main(String[] args) {
		SpringApplication.run(PCMMApplication.class, args);
	}

	/**
	 * Embedded cluster member on this machine only.
	 */
	@Bean(destroyMethod = "shutdown")
	public HazelcastInstance pcmmHazelcastInstanceUnattendedOnly() {
		Config config = new Config();
		config.setProperty("hazelcast.phone.home.enabled", "false");
		config.setProperty("hazelcast.socket.bind.any", "false");
		NetworkConfig network = config.getNetworkConfig();
		// Only the loopback interface is used and multicast join is off, so the member does not
		// look for peers on the network.
		network.getInterfaces().setEnabled(true).addInterface("127.0.0.1");
		network.getJoin().getMulticastConfig().setEnabled(false);
		return Hazelcast.newHazelcastInstance(config);
	}

	/**
	 * Runs the escalation of each approval, one at a time in the order given, so that the passes of a run do not
	 * meet on an approval's lock; the tasks run as the user who started them.
	 */
	@Bean
	public ThreadPoolTaskExecutor multiPCPApprovalEscalationTaskExecutor() {
		// The pool sizes stay at Spring's defaults of one core thread and an unbounded queue, and
		// that is what runs the tasks one at a time; raising the core size would let them overlap.
		ThreadPoolTaskExecutor executor = new ThreadPoolTaskExecutor();
		executor.setThreadNamePrefix("multiPCPApprovalEscalation-");
		// The decorator captures the submitting thread's security context when a task is queued
		// and sets it on the worker for the run. Without it the worker has no authentication, and
		// AlertService's read of the user name throws NullPointerException.
		executor.setTaskDecorator(DelegatingSecurityContextRunnable::new);
		return executor;
	}
}
