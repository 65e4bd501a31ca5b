/*
 * Runs the loader's real web context through MockMvc, on its own candidates queue and with a 200
 * ms pause between queued candidates. Configuration and simulation files go into S3 before the
 * context starts. Upload tests read the resulting messages back from SQS. Trace tests write
 * DynamoDB records under a system id unique to the run and check the HTML or CSV that the export
 * endpoints build from them. The item-usage test checks figures derived from the matrices put into
 * S3.
 */
package com.bellavel.dpg.ota.sc.simulacrum.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.fileUpload;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.header;

import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.sqs.AmazonSQSClient;
import com.amazonaws.services.sqs.model.Message;
import com.amazonaws.services.sqs.model.PurgeQueueRequest;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.collect.ImmutableMap;
import com.bellavel.dpg.ota.sc.common.bean.json.SimulacrumCandidateResponse;
import com.bellavel.dpg.ota.sc.dal.bean.dynamo.TraceLogData;
import com.bellavel.dpg.ota.sc.dal.config.DataAccessConfig;
import com.bellavel.dpg.ota.sc.dal.service.AmazonSQSService;
import com.bellavel.dpg.ota.sc.dal.service.AmazonSQSServiceImpl;
import com.bellavel.dpg.ota.sc.dal.service.DynamoService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.SpringApplicationConfiguration;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.context.TestPropertySource;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;
import org.springframework.test.context.web.WebAppConfiguration;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.context.WebApplicationContext;

/**
 * The loader's endpoints on its real context, against the stand-ins of stubs/start, with a queue
 * of its own.
 */
@RunWith(SpringJUnit4ClassRunner.class)
@SpringApplicationConfiguration(classes = LoaderApplication.class)
@WebAppConfiguration
@TestPropertySource(properties = {"ota.dal.aws.sqs.simulacrum-candidates.queue.name=loader-test-candidates",
		"ota.simulacrum.loader.candidate-request-interval-millisec=200"})
public class SimulacrumFileUploadControllerTest {

	// Millisecond stamp used as configuration id, S3 folder and part of the system id, so each run
	// sees only its own data.
	private static final String RUN = Long.toString(System.currentTimeMillis());
	// Every trace record carries this system id, so lookups by system id ignore other runs'
	// records.
	private static final String SYSTEM = "loader-test-" + RUN;
	// Each item takes three columns: item id, raw score and think time. Student 2, for example,
	// starts at -0.5 and has I2 scored 1 with a think time of 400.
	private static final String CSV = "SchoolID,StudentID,StartAbility,I1,R1,RT1,I2,R2,RT2\n"
			+ "S,1,0.5,I1,1,100,I2,0,200\nS,2,-0.5,I1,0,300,I2,1,400\nS,3,0,I1,1,1,I2,1,1\nS,4,0,I1,0,1,I2,0,1\n";

	@Autowired
	private WebApplicationContext context;

	@Autowired
	private AmazonSQSService sqsService;

	@Autowired
	private ObjectMapper jacksonObjectMapper;

	// Rebuilt before each test from the injected web context.
	private MockMvc mockMvc;

	/**
	 * Configuration sets are loaded when the loader starts, so configuration RUN, its probability and
	 * aggregated exposure matrices and the simulation files are put into S3 before.
	 */
	@BeforeClass
	public static void putFiles() {
		// This method is static and runs before the test context exists, so it opens a
		// data-access-only context of its own and closes it when done.
		try (AnnotationConfigApplicationContext dal = new AnnotationConfigApplicationContext(DataAccessConfig.class)) {
			AmazonS3Client s3 = dal.getBean(AmazonS3Client.class);
			String base = "configurations/" + RUN + "/";
			s3.putObject("ota-configuration", base + "primary/configuration.json", "{\"configuration-id\": " + RUN
					+ ", \"exposure-configuration\": {\"exposure-thetaband\": {\"theta-list\": [{\"theta-level\": 1}, {\"theta-level\": 2}]}},"
					+ " \"item-pool\": {\"item-map\": {\"I1\": {\"ota-item-id\": \"I1\"}, \"I2\": {\"ota-item-id\": \"I2\"}},"
					+ " \"stimulus-map\": {\"S1\": {\"ota-stimulus-id\": \"S1\"}}}}");
			s3.putObject("ota-configuration", base + "xpress-model/model.bim", "model");
			s3.putObject("ota-configuration", base + "xpress-constraint/constraint.dat", "constraint");
			// Per theta level, the probability of each item and stimulus; these become the
			// Prob_Band columns of the item-usage export.
			s3.putObject("ota-configuration", base + "probability-matrix/PM-2026-01-01T00:00:00.000Z.json",
					"{\"version\": \"2026-01-01T00:00:00.000Z\", \"probability-matrix-items\": {\"backingMap\":"
					+ " {\"1\": {\"I1\": 0.5, \"I2\": 1}, \"2\": {\"I1\": 0.25, \"I2\": 1}}}, \"probability-matrix-stimulus\":"
					+ " {\"backingMap\": {\"1\": {\"S1\": 1}, \"2\": {\"S1\": 0.75}}}}");
			// J is the total visit count, N the count per theta level, J-item and J-stim the
			// visits per item and stimulus, and alpha the visits per level. For I1: 3/4 gives 0.75
			// overall and 1/2 gives 0.5 in band 1, while band 2 has N of 0 and is exported as 0.0.
			s3.putObject("ota-configuration", base + "probability-matrix/aggregated-matrix/AGGREGATE-2026-01-01T00:00:00.000Z.json",
					"{\"J\": 4, \"N\": {\"1\": 2, \"2\": 0}, \"J-item\": {\"I1\": 3, \"I2\": 1}, \"J-stim\": {\"S1\": 2},"
					+ " \"alpha-item\": {\"1\": {\"I1\": 1, \"I2\": 1}, \"2\": {\"I1\": 2, \"I2\": 0}},"
					+ " \"alpha-stim\": {\"1\": {\"S1\": 1}, \"2\": {\"S1\": 1}}}");
			s3.putObject("ota-simulation", RUN + "/Shadow_Simulated_Data.csv", CSV);
			// Only students 1 and 2 have random numbers, so student 3 is queued without any.
			s3.putObject("ota-simulation", RUN + "/Random_Numbers.csv", "TestConfigID,StudentID,P1,P2\nT1,1,0.25,0.75\nT1,2,0.5,0.125\n");
			// Read by the upload-from-S3 endpoint when the test id is left blank.
			s3.putObject("ota-simulation", "3883/Shadow_Simulated_Data.csv", CSV);
		}
	}

	@Before
	public void setUp() {
		// Purging makes sure that queued reads only the messages of the current test.
		mockMvc = MockMvcBuilders.webAppContextSetup(context).build();
		context.getBean(AmazonSQSClient.class).purgeQueue(
				new PurgeQueueRequest(((AmazonSQSServiceImpl) sqsService).getSimulacrumCandidatesQueueUrl()));
	}

	/** the queued candidates, by candidate id */
	private Map<String, SimulacrumCandidateResponse> queued(int count) throws Exception {
		// Keyed by candidate id, so a message received twice is counted once.
		Map<String, SimulacrumCandidateResponse> candidates = new TreeMap<String, SimulacrumCandidateResponse>();
		// At most 20 receive calls, stopping once every expected candidate is in; messages are
		// read but never deleted.
		for (int i = 0; i < 20 && candidates.size() < count; i++) {
			for (Message message : sqsService.getMessagesFromSimulacrumCandidatesQueue()) {
				SimulacrumCandidateResponse candidate = jacksonObjectMapper.readValue(message.getBody(), SimulacrumCandidateResponse.class);
				candidates.put(candidate.getCandidateId(), candidate);
			}
		}
		assertEquals(count, candidates.size());
		return candidates;
	}

	@Test
	public void uploadQueuesOneMessagePerCandidate() throws Exception {
		// With a blank name, the reply names the uploaded file instead.
		mockMvc.perform(fileUpload("/upload").file(new MockMultipartFile("file", "run.csv", "text/csv", CSV.getBytes()))
				.param("assessmentTestId", "4000").param("name", ""))
				.andExpect(content().string("You successfully uploaded run.csv!"));
		SimulacrumCandidateResponse candidate = queued(4).get("2");
		assertEquals("4000", candidate.getAssessmentTestId());
		// The session id is the file name without its extension, joined by a bar to the student
		// id.
		assertEquals("run|2", candidate.getTdsSessionId());
		assertEquals(-0.5, candidate.getCandidateInitialAbility(), 0.0);
		assertEquals(Integer.valueOf(1), candidate.getItemResponses().get("I2").getRawScore());
		assertEquals(Long.valueOf(400), candidate.getItemResponses().get("I2").getThinkTime());
	}

	@Test
	public void emptyUploadIsRefused() throws Exception {
		// The non-blank name is what the refusal message reports.
		mockMvc.perform(fileUpload("/upload").file(new MockMultipartFile("file", "run.csv", "text/csv", new byte[0]))
				.param("assessmentTestId", "4000").param("name", "empty"))
				.andExpect(content().string("You failed to upload empty because the file was empty."));
	}

	// a blank assessment test id falls back to the default one
	@Test
	public void uploadFromS3QueuesTheSimulationFileOfTheTest() throws Exception {
		mockMvc.perform(post("/uploadfroms3").param("assessmentTestId", " ").param("name", ""))
				.andExpect(content().string("You successfully uploaded Acuity_Shadow_CAT_Simulated_Data_3883!"));
		// The blank id resolves to 3883, so the file put under that folder is queued.
		SimulacrumCandidateResponse candidate = queued(4).get("1");
		assertEquals("3883", candidate.getAssessmentTestId());
		assertEquals("Acuity_Shadow_CAT_Simulated_Data_3883|1", candidate.getTdsSessionId());
	}

	@Test
	public void uploadFromS3WithRandomNumbersQueuesEachCandidateWithItsOwn() throws Exception {
		long start = System.currentTimeMillis();
		mockMvc.perform(post("/uploadfroms3random").param("assessmentTestId", RUN).param("name", "random"))
				.andExpect(content().string("You successfully uploaded random!"));
		// Four candidates with a 200 ms pause between them take at least 800 ms.
		assertTrue(System.currentTimeMillis() - start >= 4 * 200);
		Map<String, SimulacrumCandidateResponse> candidates = queued(4);
		// Random numbers are matched to candidates by StudentID.
		assertEquals(ImmutableMap.of("P1", 0.25, "P2", 0.75), candidates.get("1").getRandomNumbers());
		assertEquals(ImmutableMap.of("P1", 0.5, "P2", 0.125), candidates.get("2").getRandomNumbers());
		assertEquals(null, candidates.get("3").getRandomNumbers());
	}

	/**
	 * One session's trace records as the agent makes them: a test sequence call, an exposure call
	 * and the candidate result call.
	 */
	private void writeSession(String session, String candidateId) throws Exception {
		// Records are numbered 1 to 3 in call order; the exposure response is a JSON string
		// literal rather than an object.
		List<TraceLogData> records = new ArrayList<TraceLogData>();
		records.add(trace(session, "1", "ota-assessment-test-sequence",
				"{\"assessmentTestSequenceRequest\": {\"assessmentTestId\": \"3883\", \"candidateInitialAbility\": 0.5}}",
				"{\"assessmentTestSequenceResponse\": {\"candidateId\": \"" + candidateId + "\", \"currentItemId\": \"I1\","
						+ " \"debugTraceData\": {\"currentTheta\": 0.1, \"currentSem\": 0.9, \"coreEngineTimeRun\": 3,"
						+ " \"respTimeTotal\": 7, \"assessmentTestState\": [{\"itemId\": \"I1\", \"stimulusId\": \"S1\"}]}}}"));
		records.add(trace(session, "2", "ota-candidate-exposure", "{}", "\"{}\""));
		records.add(trace(session, "3", "ota-candidate-result",
				"{\"candidateResult\": {\"assessmentResult\": {\"itemResults\": [{\"id\": \"I1\", \"rawScore\": 1}]}}}",
				"{\"candidateResult\": {\"resultDebugData\": {\"scoringTimeRun\": 2}, \"assessmentResult\": {\"testResult\":"
						+ " {\"scoreAvailable\": true, \"overallScore\": {\"itemCount\": 1, \"rawScore\": 1, \"theta\": 0.7, \"sem\": 0.8,"
						+ " \"performanceLevel\": \"2\"}, \"subScores\": [{\"categoryId\": \"C1\", \"rawScore\": 1, \"performanceLevel\": \"3\"}]}}}}"));
		for (TraceLogData record : records) {
			context.getBean(DynamoService.class).writeTraceLogData(record);
		}
	}

	// The step digit goes into the seconds of each timestamp, so steps must be single digits. The
	// response comes 100 ms after the request.
	private static TraceLogData trace(String session, String step, String endpoint, String request, String response) {
		TraceLogData data = new TraceLogData();
		data.setAgentId("agent-" + session);
		data.setAgentTimestamp("2026-01-01T00:00:0" + step + ".000Z");
		data.setSystemId(SYSTEM);
		data.setSessionId(session);
		data.setRequestUrl("http://127.0.0.1:8090/" + endpoint);
		data.setRequestJson(request);
		data.setRequestTimestamp("2026-01-01T00:00:0" + step + ".000Z");
		data.setResponseJson(response);
		data.setResponseTimestamp("2026-01-01T00:00:0" + step + ".100Z");
		return data;
	}

	@Test
	public void findSessionListsTheSessionIdsOfAPrefix() throws Exception {
		// The markup in the first id shows that listed ids are HTML-escaped; "other" lacks the
		// prefix and is left out.
		writeSession("find|<b>", "C1");
		writeSession("find|a", "C2");
		writeSession("other", "C3");
		mockMvc.perform(post("/findsession").param("systemId", SYSTEM).param("sessionId", "find"))
				.andExpect(content().string("**************1=find|&lt;b&gt;<br/>**************2=find|a<br/>"));
	}

	@Test
	public void exportRequestResponseListsTheEscapedJsonOfASession() throws Exception {
		writeSession("json", "C1");
		String body = mockMvc.perform(post("/exportrequestresponse").param("systemId", SYSTEM).param("sessionId", "json"))
				.andReturn().getResponse().getContentAsString();
		// Records are listed in step order, each line numbered, with quotes in the JSON escaped as
		// &quot;.
		assertTrue(body.startsWith("**************1=agent-json=2026-01-01T00:00:01.000Z request ={&quot;assessmentTestSequenceRequest&quot;:"));
		assertTrue(body.contains("**************3=agent-json=2026-01-01T00:00:03.000Z response ={&quot;candidateResult&quot;:"));
	}

	@Test
	public void sessionWithoutTraceDataIsNotFound() throws Exception {
		mockMvc.perform(post("/exportrequestresponse").param("systemId", SYSTEM).param("sessionId", "none"))
				.andExpect(content().string("Not found!"));
	}

	private static final String ROW = "3883,C1,1,1,1,0.5,0.7,0.8,2,100,1,300,0.1,0.9,3,100,I1,S1,1,7,true,null,1,1,null,2,0.7,0.8,"
			+ "C1,null,null,1,null,3,null,null";

	@Test
	public void exportSessionWritesOneCsvRowPerSession() throws Exception {
		writeSession("csv|1", "C1");
		writeSession("csv|2", "C2");
		// the later session is one item longer
		context.getBean(DynamoService.class).writeTraceLogData(trace("csv|2", "0", "ota-assessment-test-sequence",
				"{\"assessmentTestSequenceRequest\": {}}",
				"{\"assessmentTestSequenceResponse\": {\"currentItemId\": \"I0\", \"debugTraceData\": {\"assessmentTestState\": []}}}"));
		String body = mockMvc.perform(post("/exportsession").param("systemId", SYSTEM).param("sessionId", "csv|"))
				.andExpect(header().string("Content-Disposition", "attachment; filename=csv_.csv"))
				.andReturn().getResponse().getContentAsString();
		String[] lines = body.split("\r\n");
		// One header line and one row per session matching the prefix.
		assertEquals(3, lines.length);
		assertTrue(lines[0].startsWith("testID,studentID,testSequenceCount,candidateExposureCount,candidateResultCount,initTheta,"));
		// two columns per item field, the first session's second ones empty
		assertTrue(lines[0].contains(",totalRespTime,theta_1,theta_2,sem_1,sem_2,"));
		// The 300 in ROW is the three 100 ms calls of C1 added up; C2, with four calls, has 400.
		assertEquals(ROW.replace("0.1,0.9,3,100,I1,S1,1,7,", "0.1,,0.9,,3,,100,,I1,,S1,,1,,7,,"), lines[1]);
		// I0's step has no theta, sem or engine time in its debug data, so those columns read null
		// ahead of I1's values.
		assertTrue(lines[2].startsWith("3883,C2,2,1,1,0.5,0.7,0.8,2,100,1,400,null,0.1,null,0.9,null,3,100,100,I0,I1,"));
	}

	@Test
	public void exportSingleSessionWritesItsCsv() throws Exception {
		writeSession("single", "C1");
		String body = mockMvc.perform(post("/exportsinglesession").param("systemId", SYSTEM).param("sessionId", "single"))
				.andReturn().getResponse().getContentAsString();
		// On its own, the session has one column per item field, so the row is ROW unchanged.
		assertEquals(ROW, body.split("\r\n")[1]);
	}

	@Test
	public void exportListsTraceRecordsByAgent() throws Exception {
		writeSession("agent", "C1");
		// Only the record at the given timestamp is listed, the exposure call, numbered 1 with its
		// request line and then its response line.
		mockMvc.perform(post("/export").param("agentId", "agent-agent").param("agentTimestamp", "2026-01-01T00:00:02.000Z"))
				.andExpect(content().string("**************1=agent-agent=2026-01-01T00:00:02.000Z request ={}<br/>"
						+ "**************1=agent-agent=2026-01-01T00:00:02.000Z response =&quot;{}&quot;<br/>"));
		// A blank timestamp lists all of the agent's records, up to the third.
		String body = mockMvc.perform(post("/export").param("agentId", "agent-agent").param("agentTimestamp", ""))
				.andReturn().getResponse().getContentAsString();
		assertTrue(body.contains("**************3=agent-agent="));
	}

	@Test
	public void exportItemUsageWritesItemAndStimulusRows() throws Exception {
		// I2 gives 1/4 = 0.25 overall and S1 gives 2/4 = 0.5; every band-2 exposure rate is 0.0
		// because N for band 2 is 0, while the Prob columns come straight from the probability
		// matrix.
		mockMvc.perform(post("/exportitemusage").param("configId", RUN))
				.andExpect(content().string("TYPE,ID,Total_Visited,Visited_Per_Item,Overall_ExpoRate,ExpoRate_Band_1,"
						+ "ExpoRate_Band_2,Prob_Band_1,Prob_Band_2\r\n"
						+ "ITM,I1,4,3,0.75,0.5,0.0,0.5,0.25\r\nITM,I2,4,1,0.25,0.5,0.0,1.0,1.0\r\n"
						+ "STM,S1,4,2,0.5,0.5,0.0,1.0,0.75\r\n"));
	}
}
