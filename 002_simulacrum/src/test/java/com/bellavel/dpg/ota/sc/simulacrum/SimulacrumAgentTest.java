/*
 * Starts the whole agent once for the class, on an SQS queue named after the run, and drives it
 * from outside. Candidates are sent as JSON onto that queue, and the tests wait on the rows
 * written to the otasimulation tables and on the queue's visible and in-flight counts. The shared
 * context also supplies beans for direct calls: a task run by hand while the processor is stopped
 * over JMX, and a RestTemplate aimed at a local HTTPS server with a freshly generated self-signed
 * certificate. A second, short-lived context checks that closing the program shuts the processor's
 * executors down.
 */
package com.bellavel.dpg.ota.sc.simulacrum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.amazonaws.services.sqs.AmazonSQSClient;
import com.amazonaws.services.sqs.model.PurgeQueueRequest;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.collect.ImmutableMap;
import com.bellavel.dpg.ota.sc.common.bean.json.SimulacrumCandidateResponse;
import com.bellavel.dpg.ota.sc.common.bean.json.SimulacrumItemResponse;
import com.bellavel.dpg.ota.sc.dal.service.AmazonSQSService;
import com.bellavel.dpg.ota.sc.dal.service.AmazonSQSServiceImpl;
import com.bellavel.dpg.ota.sc.dal.service.RdbService;
import com.bellavel.dpg.ota.sc.simulacrum.bean.ProcessingTaskInput;
import com.bellavel.dpg.ota.sc.simulacrum.client.SimulcarumQueueProcessorImpl;
import com.bellavel.dpg.ota.sc.simulacrum.job.ProcessCandidateResponse;
import com.bellavel.dpg.ota.sc.simulacrum.utils.UUIDGenerator;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.management.ManagementFactory;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;

import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLHandshakeException;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.boot.SpringApplication;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.web.client.ResourceAccessException;
import org.springframework.web.client.RestTemplate;

/**
 * The agent as it starts, against the engine stand-in and the other stand-ins of stubs/start, on
 * a queue of its own.
 */
public class SimulacrumAgentTest {

	/**
	 * Millisecond stamp that makes the queue name and every candidate id unique to this run, so
	 * rows and messages left by earlier runs never match the counts below.
	 */
	private static final String RUN = Long.toString(System.currentTimeMillis());
	/**
	 * Spring Boot reads this argument as a property override, so both contexts poll a queue that
	 * no other run or test class uses.
	 */
	private static final String QUEUE = "--ota.dal.aws.sqs.simulacrum-candidates.queue.name=agent-test-" + RUN;

	/**
	 * Shared by all tests; the agent inside it starts polling as soon as the context is up.
	 */
	private static ConfigurableApplicationContext context;

	@BeforeClass
	public static void startAgent() {
		// Unlike main, this returns once the context is ready instead of joining the current
		// thread.
		context = SpringApplication.run(SimulacrumApplication.class, QUEUE);
	}

	@AfterClass
	public static void stopAgent() {
		// Closing the context is what stops the running processor, as shutdownStopsTheProcessor
		// checks on a second instance.
		context.close();
	}

	/**
	 * The session id sent here gets a suffix from the agent, which is why the stored session_id is
	 * only checked by prefix.
	 */
	private static void queueCandidate(String candidateId, Map<String, SimulacrumItemResponse> itemResponses) throws Exception {
		SimulacrumCandidateResponse candidate = new SimulacrumCandidateResponse();
		candidate.setAssessmentTestId("3883");
		candidate.setCandidateId(candidateId);
		candidate.setTdsSessionId("agent-test|" + candidateId);
		candidate.setCandidateInitialAbility(0.5);
		candidate.setItemResponses(itemResponses);
		context.getBean(AmazonSQSService.class).sendMessageToSimulacrumCandidatesQueue(
				context.getBean(ObjectMapper.class).writeValueAsString(candidate));
	}

	/**
	 * Think time is fixed at 100 ms for every item.
	 */
	private static SimulacrumItemResponse response(int rawScore) {
		SimulacrumItemResponse response = new SimulacrumItemResponse();
		response.setRawScore(rawScore);
		response.setThinkTime(100L);
		return response;
	}

	/** canned responses to the five items of the engine stand-in's pool */
	private static Map<String, SimulacrumItemResponse> responses() {
		// Raw scores 1, 0, 1, 1, 0 add up to 3, the aggregate_score_raw expected below.
		return ImmutableMap.of("I1", response(1), "I2", response(0), "I3", response(1), "I4", response(1), "I5", response(0));
	}

	/** the messages of the test queue: visible, then in flight */
	private static List<Integer> queueDepth() {
		// The cast is needed because only the implementation exposes the queue URL; the result is
		// [visible, in flight], so [0, 0] means the message was received and deleted.
		Map<String, String> attributes = context.getBean(AmazonSQSClient.class).getQueueAttributes(
				((AmazonSQSServiceImpl) context.getBean(AmazonSQSService.class)).getSimulacrumCandidatesQueueUrl(),
				Arrays.asList("ApproximateNumberOfMessages", "ApproximateNumberOfMessagesNotVisible")).getAttributes();
		return Arrays.asList(Integer.valueOf(attributes.get("ApproximateNumberOfMessages")),
				Integer.valueOf(attributes.get("ApproximateNumberOfMessagesNotVisible")));
	}

	/**
	 * Polls up to 300 times at 100 ms, about 30 seconds, then asserts the condition once more, so
	 * a condition that turns true during the last sleep still passes; exceptions from the
	 * condition propagate at once.
	 */
	private static void await(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 300 && !condition.call(); i++) {
			Thread.sleep(100);
		}
		assertTrue("condition not met in 30 s", condition.call());
	}

	/**
	 * The table name is concatenated into the SQL, so only the fixed table names used in this
	 * class are passed.
	 */
	private static int rows(String table, String candidateId) {
		return context.getBean(JdbcTemplate.class).queryForObject(
				"SELECT COUNT(*) FROM otasimulation." + table + " WHERE candidate_id = ?", Integer.class, candidateId);
	}

	@Test
	public void queuedCandidateIsPlayedAgainstTheEngineAndStored() throws Exception {
		final String candidateId = "played-" + RUN;
		queueCandidate(candidateId, responses());
		await(new Callable<Boolean>() {
			public Boolean call() {
				// Waiting for both the result row and an empty queue proves the agent deleted the
				// message only after storing its result.
				return rows("candidate_run_results", candidateId) == 1 && queueDepth().equals(Arrays.asList(0, 0));
			}
		});

		JdbcTemplate jdbc = context.getBean(JdbcTemplate.class);
		Map<String, Object> result = jdbc.queryForMap("SELECT * FROM otasimulation.candidate_run_results WHERE candidate_id = ?", candidateId);
		// initial_theta is the 0.5 initial ability sent with the candidate.
		assertEquals(0.5, result.get("initial_theta"));
		assertEquals(3, result.get("aggregate_score_raw"));
		// One stored step per answered item: five items, five steps.
		assertEquals(5, result.get("final_assmt_length"));
		assertTrue(((String) result.get("session_id")).startsWith("agent-test|" + candidateId + "|"));
		List<Map<String, Object>> details = jdbc.queryForList("SELECT * FROM otasimulation.candidate_run_details "
				+ "WHERE candidate_id = ? ORDER BY assmt_sequence_id", candidateId);
		assertEquals(5, details.size());
		// Details are ordered by assmt_sequence_id, so index 1 is the second item given, I2, which
		// was scored 0.
		assertEquals("I2", details.get(1).get("assmt_item_id"));
		assertEquals("S1", details.get(1).get("assmt_stimulus_id"));
		assertEquals(0, details.get(1).get("assmt_item_score"));
		// the engine's theta after one item scored 1 of 1: ln(1.5 / 0.5)
		assertEquals(Math.log(3), (Double) details.get(1).get("assmt_theta"), 1e-9);
		assertNotNull(details.get(4).get("assmt_sem"));
		List<Map<String, Object>> subscores = jdbc.queryForList("SELECT * FROM otasimulation.candidate_run_subscores "
				+ "WHERE candidate_id = ? ORDER BY subscore_category_name", candidateId);
		// Ordered by category name; the two subscores 1 and 2 add up to the aggregate raw score of
		// 3.
		assertEquals(2, subscores.size());
		assertEquals(1, subscores.get(0).get("subscore_raw_score"));
		assertEquals(2, subscores.get(1).get("subscore_raw_score"));
	}

	@Test
	public void candidateWithoutTheEnginesItemStopsAndKeepsItsMessage() throws Exception {
		String candidateId = "unplayable-" + RUN;
		// X9 is not among the items I1 to I5 that the played candidate answers.
		queueCandidate(candidateId, ImmutableMap.of("X9", response(1)));
		// taken off the queue and not deleted
		await(new Callable<Boolean>() {
			public Boolean call() {
				return queueDepth().equals(Arrays.asList(0, 1));
			}
		});
		// Rechecks after a second to show that the state holds: no result row is written, and the
		// message stays in flight rather than being deleted.
		Thread.sleep(1000);
		assertEquals(0, rows("candidate_run_results", candidateId));
		assertEquals(Arrays.asList(0, 1), queueDepth());
		// Purging removes the undeleted message so it cannot come back into view and break the [0,
		// 0] queue depth that other tests wait for.
		context.getBean(AmazonSQSClient.class).purgeQueue(new PurgeQueueRequest(
				((AmazonSQSServiceImpl) context.getBean(AmazonSQSService.class)).getSimulacrumCandidatesQueueUrl()));
	}

	@Test
	public void shutdownStopsTheProcessor() throws Exception {
		// A second agent on the same queue; JMX is off so it registers no MBeans beside those of
		// the shared context.
		ConfigurableApplicationContext agent = SpringApplication.run(SimulacrumApplication.class, QUEUE, "--spring.jmx.enabled=false");
		final SimulcarumQueueProcessorImpl processor = agent.getBean(SimulcarumQueueProcessorImpl.class);
		// The polling loop runs on its own thread, so the work pool is still null right after run
		// returns.
		await(new Callable<Boolean>() {
			public Boolean call() {
				return processor.getWorkPoolExecutorService() != null;
			}
		});
		agent.close();
		// Both checks hold right after close returns, so closing waits for the work pool to
		// terminate.
		assertTrue(processor.getWorkPoolExecutorService().isTerminated());
		assertTrue(processor.getHungTaskChecker().isShutdown());
	}

	@Test
	public void processorIsStoppedAndStartedOverJmx() throws Exception {
		final SimulcarumQueueProcessorImpl processor = context.getBean(SimulcarumQueueProcessorImpl.class);
		MBeanServer server = ManagementFactory.getPlatformMBeanServer();
		// Matches on the type key alone; next throws if no such MBean is registered.
		ObjectName name = server.queryNames(new ObjectName("*:type=SimulcarumQueueProcessorImpl,*"), null).iterator().next();
		// Kept so that restarting can be shown to build a new executor instead of reusing this
		// one.
		final ExecutorService stopped = processor.getWorkPoolExecutorService();

		server.invoke(name, "stopProcessor", null, null);
		// stopProcessor returns only after the old work pool has terminated.
		assertTrue(stopped.isTerminated());

		// while the processor is stopped, one task of its kind plays a candidate and reports the work
		queueCandidate("by-hand-" + RUN, responses());
		ProcessingTaskInput input = new ProcessingTaskInput();
		input.setRestServerBaseUrl(processor.getRestServerBaseUrl());
		input.setSystemIdentifier(processor.getSystemIdentifier());
		input.setCandidateInitialTheta(processor.getCandidateInitialTheta());
		input.setRequestDebugFlagEnabled(true);
		// With no think-time waits and no extra polling wait, the task plays the queued candidate
		// without delay.
		input.setThinkTimeWaitEnabled(false);
		input.setTestSequenceTraceLoggingEnabled(true);
		input.setCandidateExposureTraceLoggingEnabled(true);
		input.setCandidateResultTraceLoggingEnabled(true);
		input.setAdditionalSQSPollingWait(0);
		// Runs the task's call on this thread; with the processor stopped, no other thread can
		// take the queued message first.
		Boolean workPerformed = new ProcessCandidateResponse(context.getBean(AmazonSQSService.class), context.getBean(RdbService.class),
				context.getBean(RestTemplate.class), context.getBean(ObjectMapper.class), context.getBean(UUIDGenerator.class),
				input).call();

		server.invoke(name, "startProcessor", null, null);
		await(new Callable<Boolean>() {
			public Boolean call() {
				// Compared by identity, so this waits until startProcessor has replaced the
				// stopped pool.
				return processor.getWorkPoolExecutorService() != stopped;
			}
		});
		assertNotSame(stopped, processor.getWorkPoolExecutorService());
		assertTrue(!processor.getWorkPoolExecutorService().isShutdown());
		assertTrue(workPerformed);
		// The by-hand run stored its result just as the processor would have.
		assertEquals(1, rows("candidate_run_results", "by-hand-" + RUN));
	}

	@Test
	public void engineWithAnUntrustedCertificateIsRefused() throws Exception {
		File keyStoreFile = new File("target/untrusted-engine.p12");
		// Deleted first because keytool refuses to add a key pair under an alias that already
		// exists in the keystore.
		keyStoreFile.delete();
		// Uses the keytool of the running JDK; an exit code of 0 means the key pair was made.
		assertEquals(0, new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keyalg", "RSA",
				"-alias", "engine", "-dname", "CN=127.0.0.1", "-storetype", "PKCS12", "-keystore", keyStoreFile.getPath(),
				"-storepass", "changeit").inheritIO().start().waitFor());
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(keyStoreFile)) {
			keyStore.load(in, "changeit".toCharArray());
		}
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagers.init(keyStore, "changeit".toCharArray());
		SSLContext ssl = SSLContext.getInstance("TLS");
		// Only key managers are set, so the server presents the new self-signed certificate.
		ssl.init(keyManagers.getKeyManagers(), null, null);
		// Port 0 lets the system pick a free port, read back below.
		HttpsServer engine = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		engine.setHttpsConfigurator(new HttpsConfigurator(ssl));
		engine.start();
		try {
			// The path does not matter, since the call fails during the handshake before any
			// request is served.
			context.getBean(RestTemplate.class).getForObject("https://127.0.0.1:" + engine.getAddress().getPort() + "/", String.class);
			fail("a self-signed engine certificate is accepted");
		} catch (ResourceAccessException e) {
			// RestTemplate wraps the I/O failure in ResourceAccessException; its cause shows that
			// the TLS handshake itself was refused.
			assertTrue(e.getCause() instanceof SSLHandshakeException);
		} finally {
			// Stops the server with no delay, whether or not the assertions passed.
			engine.stop(0);
		}
	}
}
