/*
 * Integration tests that start DataAccessConfig and drive each service against the S3, SQS,
 * DynamoDB and relational endpoints named by its properties. One context is shared by every test,
 * and a throwaway context first writes this run's configuration set to the configuration bucket.
 * Ids, keys and message bodies carry the RUN value or a UUID, so data from earlier runs does not
 * collide with them. Tests still share the CONFIG_ID folder, the queues and the job table, so a
 * test that leaves files or messages behind can affect the others.
 */
package com.bellavel.dpg.ota.sc.dal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.S3ObjectSummary;
import com.amazonaws.services.sqs.model.Message;
import com.google.common.collect.HashBasedTable;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Sets;
import com.google.common.collect.Table;
import com.google.gson.Gson;
import com.bellavel.dpg.ota.sc.dal.bean.AggregatedExposureMatrix;
import com.bellavel.dpg.ota.sc.dal.bean.ConfigurationSet;
import com.bellavel.dpg.ota.sc.dal.bean.ProbabilityMatrix;
import com.bellavel.dpg.ota.sc.dal.bean.aurora.CandidateAssessmentOutput;
import com.bellavel.dpg.ota.sc.dal.bean.aurora.CandidateRunDetail;
import com.bellavel.dpg.ota.sc.dal.bean.aurora.CandidateRunResult;
import com.bellavel.dpg.ota.sc.dal.bean.aurora.CandidateRunSubscore;
import com.bellavel.dpg.ota.sc.dal.bean.aurora.SimulacrumJob;
import com.bellavel.dpg.ota.sc.dal.bean.config.ConfigurationData;
import com.bellavel.dpg.ota.sc.dal.bean.config.EapEstimation;
import com.bellavel.dpg.ota.sc.dal.bean.config.ExposureConfiguration;
import com.bellavel.dpg.ota.sc.dal.bean.config.ExposureTheta;
import com.bellavel.dpg.ota.sc.dal.bean.config.ExposureThetaBand;
import com.bellavel.dpg.ota.sc.dal.bean.config.Item;
import com.bellavel.dpg.ota.sc.dal.bean.config.ItemPool;
import com.bellavel.dpg.ota.sc.dal.bean.config.Stimulus;
import com.bellavel.dpg.ota.sc.dal.bean.config.scorer.NormalDensity;
import com.bellavel.dpg.ota.sc.dal.bean.config.scorer.UniformDensity;
import com.bellavel.dpg.ota.sc.dal.bean.dynamo.TraceLogData;
import com.bellavel.dpg.ota.sc.dal.config.DataAccessConfig;
import com.bellavel.dpg.ota.sc.dal.constants.SimulacrumJobStatus;
import com.bellavel.dpg.ota.sc.dal.exception.DataAccessBaseException;
import com.bellavel.dpg.ota.sc.dal.service.AmazonS3Service;
import com.bellavel.dpg.ota.sc.dal.service.AmazonSQSService;
import com.bellavel.dpg.ota.sc.dal.service.DynamoService;
import com.bellavel.dpg.ota.sc.dal.service.RdbService;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * The DAL jobs through the beans of DataAccessConfig, against the stand-ins of stubs/start.
 */
public class DataAccessTest {

	/**
	 * Milliseconds at class load, as text; used as a suffix for ids, and through CONFIG_ID it is
	 * also parsed back as the numeric configuration id.
	 */
	private static final String RUN = Long.toString(System.currentTimeMillis());
	private static final String CONFIG_ID = RUN;
	/**
	 * Id of a set whose primary configuration is just an empty object; the test expects it to be
	 * absent from the loaded sets.
	 */
	private static final String BROKEN_CONFIG_ID = "f5a5a608";
	/**
	 * Same formatter shape as the DateTime adapter; it rebuilds the expected matrix file name from
	 * a DateTime version.
	 */
	private static final DateTimeFormatter ISO = ISODateTimeFormat.dateTime().withZoneUTC();

	/**
	 * Opened once in startContext, shared by every test, and closed in closeContext.
	 */
	private static AnnotationConfigApplicationContext context;

	/**
	 * Configuration sets are loaded when the context starts, so the one of this run is put into
	 * the configuration bucket by a first context before the context under test starts.
	 */
	@BeforeClass
	public static void startContext() throws Exception {
		// try-with-resources closes the setup context once the files are written, so its beans do
		// not linger beside the context under test.
		try (AnnotationConfigApplicationContext setup = new AnnotationConfigApplicationContext(DataAccessConfig.class)) {
			putConfiguration(setup.getBean(AmazonS3Client.class), setup.getBean(Gson.class));
		}
		context = new AnnotationConfigApplicationContext(DataAccessConfig.class);
	}

	@AfterClass
	public static void closeContext() {
		context.close();
	}

	/**
	 * Writes a minimal set under configurations/<CONFIG_ID>/: two items I1 and I2, one stimulus
	 * S1, two theta bands split at 0.0, and a normal density whose deviation is later read back as
	 * 2.0.
	 */
	static void putConfiguration(AmazonS3Client s3, Gson gson) {
		ItemPool itemPool = new ItemPool(1);
		itemPool.addItem(new Item("I1", "C1", null, 1, new double[] {1.0, 0.0}, "S1"));
		itemPool.addItem(new Item("I2", "C1", null, 1, new double[] {1.0, 0.5}, null));
		itemPool.addStimulus(new Stimulus("S1"));
		ExposureConfiguration exposureConfiguration = new ExposureConfiguration();
		// Each band leaves one side null, so band 1 is bounded only above 0.0 and band 2 only
		// below it; the checks at -3.0 and 3.0 rely on these open sides.
		exposureConfiguration.setExposureThetaBand(new ExposureThetaBand(new ExposureTheta[] {
				new ExposureTheta(1, null, 0.0), new ExposureTheta(2, 0.0, null)}));
		EapEstimation eapEstimation = new EapEstimation();
		eapEstimation.setDensity(new NormalDensity(0.5, 2.0));
		ConfigurationData configurationData = new ConfigurationData();
		// CONFIG_ID is digits only, so Long.parseLong accepts it; the same text names the folder
		// below.
		configurationData.setConfigurationId(Long.parseLong(CONFIG_ID));
		configurationData.setItemPool(itemPool);
		configurationData.setExposureConfiguration(exposureConfiguration);
		configurationData.setEapEstimation(eapEstimation);

		// Each set has a primary JSON file plus xpress-model and xpress-constraint files; the last
		// two hold short text so their bytes can be compared as strings.
		String base = "configurations/" + CONFIG_ID + "/";
		s3.putObject("ota-configuration", base + "primary/configuration.json", gson.toJson(configurationData));
		s3.putObject("ota-configuration", base + "xpress-model/model.bim", "model");
		s3.putObject("ota-configuration", base + "xpress-constraint/constraint.dat", "constraint");
		// a file beside the configuration folders, and a set that fails to load; the hash code of
		// its id is 0, so the set of ids gives it first
		s3.putObject("ota-configuration", "configurations/readme.txt", "not a configuration set");
		s3.putObject("ota-configuration", "configurations/" + BROKEN_CONFIG_ID + "/primary/configuration.json", "{}");
	}

	/**
	 * Collects the bare file names under this set's probability-matrix folder; lastIndexOf('/') +
	 * 1 keeps only what follows the last slash, so ".../probability-matrix/PM-x.json" gives
	 * "PM-x.json". Only one listing page is read, which holds at most 1000 keys.
	 */
	private Set<String> matrixFiles() {
		Set<String> keys = new HashSet<String>();
		for (S3ObjectSummary summary : context.getBean(AmazonS3Client.class)
				.listObjects("ota-configuration", "configurations/" + CONFIG_ID + "/probability-matrix/").getObjectSummaries()) {
			keys.add(summary.getKey().substring(summary.getKey().lastIndexOf('/') + 1));
		}
		return keys;
	}

	@Test
	public void configurationSetIsLoadedAtStartWithADefaultProbabilityMatrix() {
		// Configuration sets are keyed by the id as text.
		ConfigurationSet set = context.getBean(AmazonS3Service.class).getConfigurationSets().get(CONFIG_ID);
		assertNotNull(set);
		// The set that fails to load is simply absent and does not stop the loading of the others.
		assertNull(context.getBean(AmazonS3Service.class).getConfigurationSets().get(BROKEN_CONFIG_ID));
		// The two items written by putConfiguration.
		assertEquals(2, set.getPrimaryConfiguration().getItemPool().getItemSize());
		NormalDensity density = (NormalDensity) set.getPrimaryConfiguration().getEapEstimation().getDensity();
		assertEquals(2.0, density.getStdDev(), 0.0);
		// two theta bands for each of the two items and the one stimulus, all of probability 1
		assertEquals(ImmutableMap.of("I1", 1.0, "I2", 1.0), set.getProbabilityMatrix().getItemsTable().row(2));
		assertEquals(ImmutableMap.of("S1", 1.0), set.getProbabilityMatrix().getStimulusTable().row(1));
		// new String uses the platform charset, which is enough for the ASCII text written at
		// setup.
		assertEquals("model", new String(set.getXpressModelFile()));
		assertEquals("constraint", new String(set.getXpressConstraintFile()));
		// theta bands read from JSON without their outer bounds are open-ended
		ExposureThetaBand bands = context.getBean(Gson.class).fromJson("{\"theta-list\": [{\"theta-level\": 1, \"range-max-theta\": 0.0},"
				+ " {\"theta-level\": 2, \"range-min-theta\": 0.0}]}", ExposureThetaBand.class);
		// -3.0 lies below band 1's upper bound of 0.0, and 3.0 lies above band 2's lower bound.
		assertEquals(1, bands.getThetaLevel(-3.0));
		assertEquals(2, bands.getExposureTheta(3.0).getThetaLevel());
	}

	@Test
	public void matrixFilesAreReadNewestFirstAndPurged() throws Exception {
		AmazonS3Service s3Service = context.getBean(AmazonS3Service.class);
		Table<Integer, String, Double> items = HashBasedTable.create();
		items.put(1, "I1", 0.25);
		ProbabilityMatrix matrix = new ProbabilityMatrix();
		matrix.setItemsTable(items);
		matrix.setStimulusTable(HashBasedTable.<Integer, String, Double>create());
		// A version one minute ahead makes this matrix the newest of the matrix files, so it is
		// the one read back.
		matrix.setVersion(new DateTime().plusMinutes(1));
		s3Service.writeProbabilityMatrixFile(CONFIG_ID, matrix);
		// Reading back 0.25 shows that the newest PM file was chosen.
		assertEquals(0.25, s3Service.readProbabilityMatrixFile(CONFIG_ID).getItemsTable().get(1, "I1"), 0.0);

		AggregatedExposureMatrix aggregated = new AggregatedExposureMatrix();
		// 4 candidates in total and 3 for I1; the two writes below differ only in their timestamp.
		aggregated.setTotalCandidatesJ(4);
		aggregated.setCandidatesPerItemJ(ImmutableMap.of("I1", 3));
		// Each write makes its own AGGREGATE file named after its timestamp, as the expected names
		// after the purge show.
		for (String timestamp : Arrays.asList("2026-01-01T00:00:00.000Z", "2026-01-02T00:00:00.000Z")) {
			aggregated.setUpdateTimestamp(timestamp);
			s3Service.writeAggregatedExposureMatrixFile(CONFIG_ID, aggregated);
		}
		AggregatedExposureMatrix read = s3Service.readAggregatedExposureMatrixFile(CONFIG_ID);
		// The later of the two timestamps is returned.
		assertEquals("2026-01-02T00:00:00.000Z", read.getUpdateTimestamp());
		assertEquals(Integer.valueOf(3), read.getCandidatesPerItemJ().get("I1"));

		// With 1, exactly one PM file and one AGGREGATE file are expected to remain, each the
		// newest of its kind.
		s3Service.purgeMatrixFiles(CONFIG_ID, 1);
		// A PM name is "PM-" plus the UTC ISO text of the version plus ".json", so a version at
		// noon UTC ends in "T12:00:00.000Z.json".
		assertEquals(Sets.newHashSet("AGGREGATE-2026-01-02T00:00:00.000Z.json",
				"PM-" + ISO.print(matrix.getVersion()) + ".json"), matrixFiles());
	}

	@Test
	public void matrixFileNameThatDoesNotParseIsRejected() throws Exception {
		AmazonS3Client s3 = context.getBean(AmazonS3Client.class);
		// "PM-" followed by text that is not an ISO time, placed among the real matrix files.
		String badFile = "configurations/" + CONFIG_ID + "/probability-matrix/PM-yesterday.json";
		s3.putObject("ota-configuration", badFile, "{}");
		try {
			context.getBean(AmazonS3Service.class).readProbabilityMatrixFile(CONFIG_ID);
			fail("a matrix file name that does not parse is read");
		} catch (DataAccessBaseException e) {
			// The service wraps the parse failure, and the message of its cause names the
			// offending file.
			assertTrue(e.getCause().getMessage().contains("PM-yesterday.json"));
		} finally {
			// Removed in finally, so no later read of the folder meets it even when the assertion
			// fails.
			s3.deleteObject("ota-configuration", badFile);
		}
	}

	@Test(expected = DataAccessBaseException.class)
	public void purgeWithoutConfigurationIdIsRejected() throws Exception {
		// A one-space id counts as blank and is rejected.
		context.getBean(AmazonS3Service.class).purgeMatrixFiles(" ", 1);
	}

	@Test
	public void queueMessagesAreSentReceivedAndDeleted() {
		AmazonSQSService sqsService = context.getBean(AmazonSQSService.class);
		// A random body tells this message apart from leftovers in the shared queue.
		String body = "candidate-" + UUID.randomUUID();
		sqsService.sendMessagesToSimulacrumCandidatesQueue(Collections.singletonList(body));
		Message message = receive(sqsService, body);
		sqsService.deleteMessageFromSimulacrumCandidatesQueue(message);

		// The first message received must be this one, so the exposure queue has to be empty
		// before the test.
		sqsService.sendMessageToCandidateExposureQueue("exposure-" + RUN);
		Message exposure = sqsService.getMessageFromCandidateExposureQueue();
		assertEquals("exposure-" + RUN, exposure.getBody());
		sqsService.deleteMessageFromCandidateExposureQueue(exposure);

		// the aggregate exposure queue of a configuration set is created at start
		sqsService.sendMessageToAggregateExposureQueue(CONFIG_ID, "aggregate-" + RUN);
		List<Message> aggregate = sqsService.getMessagesFromAggregateExposureQueue(CONFIG_ID, 1);
		assertEquals("aggregate-" + RUN, aggregate.get(0).getBody());
	}

	/**
	 * Polls up to 20 times and skips other messages without deleting them, so SQS makes them
	 * visible again later. A null result only uses up an attempt, and after 20 misses the test
	 * fails with AssertionError.
	 */
	private static Message receive(AmazonSQSService sqsService, String body) {
		for (int i = 0; i < 20; i++) {
			Message message = sqsService.getMessageFromSimulacrumCandidatesQueue();
			if (message != null && body.equals(message.getBody())) {
				return message;
			}
		}
		throw new AssertionError("message not received: " + body);
	}

	@Test
	public void traceDataIsWrittenAndFound() throws Exception {
		DynamoService dynamoService = context.getBean(DynamoService.class);
		String system = "system-" + RUN;
		// One record in session S2|b, then two in S1|a written together as a set.
		dynamoService.writeTraceLogData(trace(system, "agent-" + RUN, "t1", "S2|b"));
		dynamoService.writeTraceLogData(new HashSet<TraceLogData>(Arrays.asList(
				trace(system, "agent-" + RUN, "t2", "S1|a"), trace(system, "agent-" + RUN, "t3", "S1|a"))));

		// Sessions of the system starting with S come back as S1|a then S2|b, even though S2|b was
		// written first.
		assertEquals(Arrays.asList("S1|a", "S2|b"), dynamoService.findSessionIdsByPrefix(system, "S"));
		List<TraceLogData> session = dynamoService.findTraceLogDataBySession(system, "S1|a");
		// The two records of S1|a come back in timestamp order, t2 then t3.
		assertEquals(Arrays.asList("t2", "t3"), Arrays.asList(session.get(0).getAgentTimestamp(), session.get(1).getAgentTimestamp()));
		assertEquals("{\"request\":\"t3\"}", session.get(1).getRequestJson());
		// A null timestamp returns all three records of the agent.
		assertEquals(3, dynamoService.findTraceLogData("agent-" + RUN, null).size());
		assertEquals("S2|b", dynamoService.findTraceLogData("agent-" + RUN, "t1").get(0).getSessionId());
	}

	/**
	 * The request JSON embeds the timestamp, so each record's body shows which record it is; the
	 * request and response timestamps are fixed.
	 */
	static TraceLogData trace(String system, String agent, String timestamp, String session) {
		TraceLogData data = new TraceLogData();
		data.setAgentId(agent);
		data.setAgentTimestamp(timestamp);
		data.setSystemId(system);
		data.setSessionId(session);
		data.setRequestUrl("http://127.0.0.1/ota-assessment-test-sequence");
		data.setRequestJson("{\"request\":\"" + timestamp + "\"}");
		data.setResponseJson("{}");
		data.setRequestTimestamp("2026-01-01T00:00:00.000Z");
		data.setResponseTimestamp("2026-01-01T00:00:00.100Z");
		return data;
	}

	@Test
	public void candidateExposureUpdatesMergeItemIds() throws Exception {
		DynamoService dynamoService = context.getBean(DynamoService.class);
		String candidate = "candidate-" + RUN;
		// The second update adds I3 to I1 and I2 instead of replacing them.
		dynamoService.updateCandidateExposure(candidate, Sets.newHashSet("I1", "I2"));
		dynamoService.updateCandidateExposure(candidate, Sets.newHashSet("I3"));
		assertEquals(Sets.newHashSet("I1", "I2", "I3"), dynamoService.getAllCandidateExposure(candidate));
	}

	@Test(expected = DataAccessBaseException.class)
	public void candidateExposureOfABlankCandidateIsRejected() throws Exception {
		// A one-space candidate id counts as blank.
		context.getBean(DynamoService.class).getAllCandidateExposure(" ");
	}

	@Test
	public void simulacrumJobIsAddedUpdatedReadAndDeleted() throws Exception {
		RdbService rdbService = context.getBean(RdbService.class);
		// A freshly added job has status UNDEFINED until it is updated.
		Long jobId = rdbService.addSimulcarumJob();
		assertEquals(SimulacrumJobStatus.UNDEFINED, rdbService.retrieveSimulcarumJob(jobId).getJobStatus());

		SimulacrumJob job = new SimulacrumJob();
		job.setJobId(jobId);
		job.setConfigId(CONFIG_ID);
		job.setTotalCandidates(7);
		job.setSimulacrumCandidatesS3File("cands.csv");
		job.setRandomNumberS3File("rnd.csv");
		job.setItemUsageS3File("usage.csv");
		job.setThinkTimeEnabled(true);
		job.setJobStatus(SimulacrumJobStatus.QUEUED);
		// The update is matched by jobId, so every other field set above is written onto the new
		// row.
		rdbService.updateSimulcarumJob(job);

		SimulacrumJob read = rdbService.retrieveSimulcarumJob(jobId);
		assertEquals(CONFIG_ID, read.getConfigId());
		assertEquals(Integer.valueOf(7), read.getTotalCandidates());
		assertEquals("cands.csv", read.getSimulacrumCandidatesS3File());
		assertEquals("rnd.csv", read.getRandomNumberS3File());
		assertEquals("usage.csv", read.getItemUsageS3File());
		assertEquals(Boolean.TRUE, read.getThinkTimeEnabled());
		assertEquals(SimulacrumJobStatus.QUEUED, read.getJobStatus());
		// The host was never set here, so the test expects the service to supply it.
		assertNotNull(read.getSimulacrumHost());
		// The just-added job is expected at the head of the list.
		assertEquals(jobId, rdbService.retrieveAllSimulcarumJobs().get(0).getJobId());

		rdbService.deleteSimulcarumJob(jobId);
		// After the delete, no remaining job may carry this id.
		for (SimulacrumJob left : rdbService.retrieveAllSimulcarumJobs()) {
			assertTrue(!jobId.equals(left.getJobId()));
		}
	}

	@Test(expected = DataAccessBaseException.class)
	public void simulacrumJobUpdateWithoutIdIsRejected() throws Exception {
		// A job with no id cannot be updated.
		context.getBean(RdbService.class).updateSimulcarumJob(new SimulacrumJob());
	}

	@Test
	public void candidateAssessmentOutputIsInserted() throws Exception {
		String session = "session-" + RUN;
		CandidateRunResult result = new CandidateRunResult();
		result.setSessionId(session);
		result.setFinalTheta(0.5);
		CandidateRunDetail detail = new CandidateRunDetail();
		detail.setSessionId(session);
		detail.setAssessmentItemId("I1");
		CandidateRunSubscore subscore = new CandidateRunSubscore();
		subscore.setSessionId(session);
		subscore.setSubscorePerformanceLevel(2);
		CandidateAssessmentOutput output = new CandidateAssessmentOutput();
		output.setCandidateRunResult(result);
		// The empty second detail has no session id, so the session query below still matches one
		// row; queryForObject would throw on two.
		output.setCandidateRunDetails(Arrays.asList(detail, new CandidateRunDetail()));
		output.setCandidateRunSubscores(Arrays.asList(subscore));
		context.getBean(RdbService.class).insertCandidateAssessmentOutput(output);

		// The three tables are queried directly to check that each part of the output was stored.
		JdbcTemplate jdbc = context.getBean(JdbcTemplate.class);
		assertEquals(0.5, jdbc.queryForObject("SELECT final_theta FROM otasimulation.candidate_run_results WHERE session_id = ?", Double.class, session), 0.0);
		assertEquals("I1", jdbc.queryForObject("SELECT assmt_item_id FROM otasimulation.candidate_run_details WHERE session_id = ?", String.class, session));
		assertEquals(Integer.valueOf(2), jdbc.queryForObject("SELECT subscore_perf_level FROM otasimulation.candidate_run_subscores WHERE session_id = ?", Integer.class, session));
	}

	@Test
	public void densitiesGiveTheirParametersAndPdf() {
		NormalDensity normal = new NormalDensity(new double[] {0.0, 1.0});
		// Standard normal at 1.0 is e^-0.5 / sqrt(2π) ≈ 0.6065 / 2.5066 ≈ 0.2420.
		assertEquals(0.2420, normal.getPDF(1.0), 1e-4);
		assertTrue(Arrays.equals(new double[] {0.0, 1.0}, normal.getParms()));
		// read from JSON, with a deviation of 2
		NormalDensity read = context.getBean(Gson.class).fromJson("{\"mean\": 0.0, \"standard-deviation\": 2.0}", NormalDensity.class);
		// With deviation 2, x = 2 gives z = 1, so the pdf is 0.2420 / 2 = 0.1210.
		assertEquals(0.1210, read.getPDF(2.0), 1e-4);
		try {
			read.setStdDev(0.0);
			fail("a non-positive deviation is set");
		} catch (IllegalArgumentException e) {
			// The rejected setter leaves the old deviation of 2.0 in place.
			assertEquals(2.0, read.getStdDev(), 0.0);
		}
		UniformDensity uniform = new UniformDensity(0.0, 4.0);
		// The height on [0, 4] is 1 / (4 - 0) = 0.25; 4.0 + 1e-9 still gets 0.25, so the upper
		// edge has a small tolerance, while 4.1 gets 0.
		assertEquals(0.25, uniform.getPDF(4.0 + 1e-9), 0.0);
		assertEquals(0.0, uniform.getPDF(4.1), 0.0);
		// 1.0 lies inside and 9.0 outside, giving 0.25 and 0.0.
		assertTrue(Arrays.equals(new double[] {0.25, 0.0}, uniform.getPDFList(new double[] {1.0, 9.0})));
	}

	@Test(expected = IllegalArgumentException.class)
	public void normalDensityRejectsANonPositiveDeviation() {
		// The array form with a deviation of 0 is rejected as well.
		new NormalDensity(new double[] {0.0, 0.0});
	}
}
