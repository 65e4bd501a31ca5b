/*
 * Runs one simulated candidate through an adaptive test over REST and then stores the run's timing
 * and score data. The call method takes one message from the simulacrum candidates queue and
 * parses it into canned item responses. It then posts test sequence requests in a loop, feeding
 * each response's session data into the next request and adding an item result with the canned raw
 * score for each served item. After the test completes it posts exposure and result requests, and
 * buildTraceData records each successful call whose trace flag is on into the shared
 * accruedTraceLogRequestWrappers list. reportAccruedTraceDataToRDS reads that list back in order
 * to build the rows written through RdbService, and only after that is the queue message deleted.
 */
package com.bellavel.dpg.ota.sc.simulacrum.job;

import com.amazonaws.services.sqs.model.Message;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.primitives.Ints;
import com.bellavel.dpg.ota.sc.common.bean.json.AssessmentItem;
import com.bellavel.dpg.ota.sc.common.bean.json.AssessmentResult;
import com.bellavel.dpg.ota.sc.common.bean.json.AssessmentSection;
import com.bellavel.dpg.ota.sc.common.bean.json.AssessmentTest;
import com.bellavel.dpg.ota.sc.common.bean.json.AssessmentTestSequenceRequest;
import com.bellavel.dpg.ota.sc.common.bean.json.AssessmentTestSequenceResponse;
import com.bellavel.dpg.ota.sc.common.bean.json.AssessmentTestState;
import com.bellavel.dpg.ota.sc.common.bean.json.CandidateExposureRequest;
import com.bellavel.dpg.ota.sc.common.bean.json.CandidateExposureRequestWrapper;
import com.bellavel.dpg.ota.sc.common.bean.json.CandidateExposureResponseWrapper;
import com.bellavel.dpg.ota.sc.common.bean.json.CandidateResult;
import com.bellavel.dpg.ota.sc.common.bean.json.CandidateResultRequestWrapper;
import com.bellavel.dpg.ota.sc.common.bean.json.CandidateResultResponseWrapper;
import com.bellavel.dpg.ota.sc.common.bean.json.Context;
import com.bellavel.dpg.ota.sc.common.bean.json.DebugTraceData;
import com.bellavel.dpg.ota.sc.common.bean.json.ItemResult;
import com.bellavel.dpg.ota.sc.common.bean.json.SimulacrumCandidateResponse;
import com.bellavel.dpg.ota.sc.common.bean.json.SimulacrumItemResponse;
import com.bellavel.dpg.ota.sc.common.bean.json.SubScore;
import com.bellavel.dpg.ota.sc.common.bean.json.TestPart;
import com.bellavel.dpg.ota.sc.common.bean.json.TestResult;
import com.bellavel.dpg.ota.sc.common.bean.json.TestSequenceRequestWrapper;
import com.bellavel.dpg.ota.sc.common.bean.json.TestSequenceResponseWrapper;
import com.bellavel.dpg.ota.sc.common.bean.json.TraceDataSource;
import com.bellavel.dpg.ota.sc.common.bean.json.TraceLogRequest;
import com.bellavel.dpg.ota.sc.common.bean.json.TraceLogRequestWrapper;
import com.bellavel.dpg.ota.sc.common.bean.json.TraceLogResponseWrapper;
import com.bellavel.dpg.ota.sc.common.constants.RestEndpoint;
import com.bellavel.dpg.ota.sc.dal.bean.aurora.CandidateAssessmentOutput;
import com.bellavel.dpg.ota.sc.dal.bean.aurora.CandidateRunDetail;
import com.bellavel.dpg.ota.sc.dal.bean.aurora.CandidateRunResult;
import com.bellavel.dpg.ota.sc.dal.bean.aurora.CandidateRunSubscore;
import com.bellavel.dpg.ota.sc.dal.exception.DataAccessBaseException;
import com.bellavel.dpg.ota.sc.dal.service.AmazonSQSService;
import com.bellavel.dpg.ota.sc.dal.service.RdbService;
import com.bellavel.dpg.ota.sc.simulacrum.bean.ProcessingTaskInput;
import com.bellavel.dpg.ota.sc.simulacrum.exception.SimulacrumAgentException;
import com.bellavel.dpg.ota.sc.simulacrum.exception.TraceLogPostException;
import com.bellavel.dpg.ota.sc.simulacrum.utils.UUIDGenerator;

import java.io.IOException;
import java.net.InetAddress;
import java.net.URI;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

import lombok.Data;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;
import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriComponentsBuilder;

/**
 * Callable that takes one candidate message from the simulacrum queue and plays its canned item
 * responses against the test sequence endpoint until the test completes. It then updates exposure,
 * fetches the candidate result and stores the traced calls in the database. Lombok's equals and
 * hashCode include the accrued trace list, so they change as calls are traced.
 */
@Data
public class ProcessCandidateResponse implements Callable<Boolean> {

   
    private AmazonSQSService amazonSQSService;
    private RestTemplate restTemplate;
    private ObjectMapper jacksonObjectMapper;
    private UUIDGenerator uuidGenerator;
    /**
     * Supplies every tunable the run uses: the REST base URL, the debug and trace-logging flags,
     * the think-time switch, the polling wait, the initial theta metric and the system identifier.
     */
    private ProcessingTaskInput processingTaskInput;
    private RdbService rdbService;

    /**
     * ISO date-time in UTC with millisecond precision. The same formatter prints timestamps in
     * call and buildTraceData and parses them back in reportAccruedTraceDataToRDS, so the printed
     * and parsed forms always match and time differences come out in milliseconds.
     */
    static final DateTimeFormatter dateTimeFormatter;
    static {
        dateTimeFormatter = ISODateTimeFormat.dateTime().
            withZoneUTC();
    }
    
    /**
     * Shared by all instances. Used in the trace agent id and the system identifier built in
     * buildTraceData.
     */
    static String hostName = null;
    /**
     * A single JSON content-type and accept header set, reused by every HttpEntity that this class
     * builds.
     */
    static HttpHeaders headers = null;

    static {
        // If the local host name cannot be resolved, class initialization fails with
        // ExceptionInInitializerError, so no instance can be created. The headers are built in the
        // same try block and are never left half set.
        try {
            hostName = InetAddress.getLocalHost().getHostName();

            headers = new HttpHeaders();
            headers.setContentType(MediaType.APPLICATION_JSON);
            headers.setAccept(Arrays.asList(MediaType.APPLICATION_JSON));
        } catch (UnknownHostException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    /**
     * Holds traces in the order the calls were made. It is filled by buildTraceData and read whole
     * by reportAccruedTraceDataToRDS. Nothing in this class clears it, so every call on one
     * instance adds to the same list.
     */
    private List<TraceLogRequestWrapper> accruedTraceLogRequestWrappers = new ArrayList<TraceLogRequestWrapper>();

    private static final Logger LOG = Logger.getLogger(ProcessCandidateResponse.class);

    /**
     * The constructor only assigns the six collaborators through the Lombok setters. No remote
     * call or queue access happens until call runs.
     */
    public ProcessCandidateResponse(AmazonSQSService amazonSQSService, RdbService rdbService, RestTemplate restTemplate
          , ObjectMapper jacksonObjectMapper, UUIDGenerator uuidGenerator, ProcessingTaskInput processingTaskInput) {
        setAmazonSQSService(amazonSQSService);
        setRdbService(rdbService);
        setRestTemplate(restTemplate);
        setJacksonObjectMapper(jacksonObjectMapper);
        setUuidGenerator(uuidGenerator);
        setProcessingTaskInput(processingTaskInput);
    }

    /* (non-Javadoc)
     * @see java.util.concurrent.Callable#call()
     */
    @Override
    public Boolean call() throws SimulacrumAgentException {
        // Processes at most one queue message. Returns true only when a message went through the
        // whole flow up to deletion. An empty queue returns false, and so does any exception:
        // everything thrown inside the try, including SimulacrumAgentException, is caught below
        // and is never rethrown to the executor.
        final String threadName = Thread.currentThread().toString();
        final String baseUrl = getProcessingTaskInput().getRestServerBaseUrl();
        // A fresh id is drawn on every call, even when no message arrives. It is used only to make
        // the session id of this run distinct.
        final String uuid = getUuidGenerator().getNextId();
        LOG.info(threadName + " now polling aws sqs for messages ... ");

        boolean workPerformed = false;

        try {
            // A null message means nothing was available. The method then skips straight to the
            // polling wait and returns false.
            Message message = getAmazonSQSService().getMessageFromSimulacrumCandidatesQueue();

            if (null != message) {
                LOG.info(threadName + " found messages to work with! ");

                // Unmarshal queue message to generate SimulacrumCandidateResponse
                final SimulacrumCandidateResponse candidateResponse = getJacksonObjectMapper().readValue(message.getBody(), SimulacrumCandidateResponse.class);

                // retrieve the item responses associated with this candidate within a map lookup
                // for faster retrieval
                final Map<String, SimulacrumItemResponse> cannedItemResponses = candidateResponse.getItemResponses();

                // Logs the candidate identifiers before the session id is extended below, so the
                // tdsSessionId shown here is the one received in the message.
                LOG.info(">>>>>>>>>>>>>>>>>>>>>>>>>> Now processing simulacrum candidate [candidateId: "
                      + candidateResponse.getCandidateId() + ", testId: " + candidateResponse.getAssessmentTestId()
                      + ", tdsSessionId: " + candidateResponse.getTdsSessionId() + "]");

                // Build up the request wrapper object
                final TestSequenceRequestWrapper testSequenceRequestWrapper = new TestSequenceRequestWrapper();
                
                // Build up the request object
                final AssessmentTestSequenceRequest assessmentTestSequenceRequest = new AssessmentTestSequenceRequest();
                // The request object is built once and mutated across loop iterations rather than
                // rebuilt, so values set here persist in every test sequence call.
                assessmentTestSequenceRequest.setAssessmentTestId(candidateResponse.getAssessmentTestId());
                assessmentTestSequenceRequest.setCandidateId(candidateResponse.getCandidateId());
                // Turns on debug trace data in the server's responses. reportAccruedTraceDataToRDS
                // takes theta, SEM, timings and item ids from that debug data, so with the flag
                // off the detail rows lack them and an error is logged per trace.
                assessmentTestSequenceRequest.setDebugTraceOn(getProcessingTaskInput().getRequestDebugFlagEnabled());

                // Makes the session id unique per run. A message id of "S1" becomes "S1|" followed
                // by the new uuid, and a blank or null id becomes the uuid alone. The
                // candidateResponse field is overwritten, so every later request and trace uses
                // the extended id.
                candidateResponse.setTdsSessionId(StringUtils.isNotBlank(candidateResponse.getTdsSessionId()) ? candidateResponse.getTdsSessionId() + "|" + uuid : uuid);

                assessmentTestSequenceRequest.setTdsSessionId(candidateResponse.getTdsSessionId());
                // The first request carries no session data. Each successful response supplies the
                // session data that is sent with the next request.
                assessmentTestSequenceRequest.setSessionData(null);
                assessmentTestSequenceRequest.setCandidateInitialAbility(candidateResponse.getCandidateInitialAbility());
                // Sends both the ability from the message and the metric from the task input. The
                // report later reads the ability back as the initial theta.
                assessmentTestSequenceRequest.setCandidateInitialAbilityMetric(getProcessingTaskInput().getCandidateInitialTheta());

                // This single AssessmentResult is referenced by the test sequence request and
                // later by the candidate result request. Item results appended in the loop
                // therefore appear in every following request: after two items have been served,
                // the third request carries both results.
                final AssessmentResult assessmentResult = new AssessmentResult();

                final Context context = new Context ();
                context.setAssessmentTestId(assessmentTestSequenceRequest.getAssessmentTestId());
                context.setCandidateId(assessmentTestSequenceRequest.getCandidateId());
                context.setTdsSessionId(assessmentTestSequenceRequest.getTdsSessionId());
                assessmentResult.setContext(context);

                // A LinkedList kept in served order. The report matches item scores to detail rows
                // by position in this list.
                final List<ItemResult> itemResults = new LinkedList<ItemResult>();
                assessmentResult.setItemResults(itemResults);
                
                // AssessmentResult to fit test sequence request
                assessmentTestSequenceRequest.setAssessmentResult(assessmentResult);

                // The random numbers go out only with the first request. The loop clears them
                // after the first successful response.
                assessmentTestSequenceRequest.setBernoulliRandomNumbers(candidateResponse.getRandomNumbers());

                testSequenceRequestWrapper.setAssessmentTestSequenceRequest(assessmentTestSequenceRequest);

                // Get candidate exposure details so we can send it on each request.
                // Build the get candidate exposure endpoint with query parameters and fetch candidate exposure response from backend service

                final URI candidateExposureUrl = UriComponentsBuilder.fromUriString(baseUrl).path(RestEndpoint.CANDIDATE_EXPOSURE.endpointKey).
                      queryParam("assessment-test-id", assessmentTestSequenceRequest.getAssessmentTestId()).
                      queryParam("candidate-id", assessmentTestSequenceRequest.getCandidateId()).
                      build().toUri();

                final CandidateExposureResponseWrapper candidateExposureResponseWrapper =
                      getRestTemplate().getForObject(candidateExposureUrl, CandidateExposureResponseWrapper.class);

                // Get the exposed item id list and send it in the test sequence request
                final Set<String> exposedItemIds = candidateExposureResponseWrapper.getCandidateExposureResponse().getItemIds();
                // When the set is null or empty, the exposure field is left unset rather than sent
                // as an empty list. Otherwise it is copied into a list in the set's iteration
                // order.
                if ((null != exposedItemIds) && (exposedItemIds.size() > 0)) {
                    assessmentTestSequenceRequest.setCandidateExposureData(new ArrayList<String> (exposedItemIds));
                }

                // Boxed flag. The loop condition unboxes it and ends once a response reports the
                // test as completed.
                Boolean testCompleted = null;

                // Keeps the test structure from the most recent response. After the loop it is
                // attached to the candidate result request.
                AssessmentTest assessmentTest = null;

                // Each pass posts the current request, records a trace, carries the new session
                // data forward and appends an item result for the item just served.
                do {
                    // at this point, the request wrapper object should have been updated with
                    // session data for future iterations
                    LOG.info("session data used for this request is: "
                          + testSequenceRequestWrapper.getAssessmentTestSequenceRequest().getSessionData());

                    // The entity is rebuilt every pass, but it wraps the same mutated wrapper
                    // object, so each post sends the latest session data and item results.
                    final HttpEntity<TestSequenceRequestWrapper> testSequenceRequestWrapperEntity =
                          new HttpEntity<TestSequenceRequestWrapper>(testSequenceRequestWrapper, headers);

                    // Call the test sequence endpoint to retrieve the next item
                    String requestTimestamp = dateTimeFormatter.print(DateTimeUtils.currentTimeMillis());

                    // The URL is built by string concatenation of the base URL and the endpoint
                    // constant. The report later classifies traces by the suffix of this exact
                    // string.
                    ResponseEntity<TestSequenceResponseWrapper> testSequenceResponseWrapperEntity =
                          getRestTemplate().exchange(baseUrl + RestEndpoint.TEST_SEQUENCE,
                                HttpMethod.POST, testSequenceRequestWrapperEntity,
                                new ParameterizedTypeReference<TestSequenceResponseWrapper>() {});

                    String responseTimestamp = dateTimeFormatter.print(DateTimeUtils.currentTimeMillis());

                    // Only a 2xx series status updates the session data, the completion flag or
                    // the item results. Any other status leaves the request unchanged, so the next
                    // pass sends it again.
                    if (HttpStatus.Series.SUCCESSFUL.equals(testSequenceResponseWrapperEntity.getStatusCode().series())) {

                        // With trace logging off, the call still drives the test, but no test
                        // sequence rows reach the database.
                        if (getProcessingTaskInput().getTestSequenceTraceLoggingEnabled()) {
                            buildTraceData(baseUrl + RestEndpoint.TEST_SEQUENCE, threadName
                                  , candidateResponse.getTdsSessionId(), testSequenceRequestWrapperEntity
                                  , requestTimestamp, testSequenceResponseWrapperEntity, responseTimestamp);
                        }

                        // retrieve the response wrapper from the test sequence response
                        final TestSequenceResponseWrapper testSequenceResponseWrapper = testSequenceResponseWrapperEntity.getBody();

                        // retrieve the inner response entity object
                        final AssessmentTestSequenceResponse assessmentTestSequenceResponse = testSequenceResponseWrapper.getAssessmentTestSequenceResponse();

                        // Logs the session data returned by the server. It is copied into the
                        // request two lines below.
                        LOG.info("session data returned from the response is: "
                              + assessmentTestSequenceResponse.getSessionData());

                        // The id of the item the server just served. It may be null on the
                        // response that completes the test.
                        final String currentItemId = assessmentTestSequenceResponse.getCurrentItemId();

                        // Feeds the server's session data into the next request. Without this step
                        // every call would start a new session.
                        assessmentTestSequenceRequest.setSessionData(assessmentTestSequenceResponse.getSessionData());
                        // The wrapper already holds this same request object, so setting it again
                        // changes nothing.
                        testSequenceRequestWrapper.setAssessmentTestSequenceRequest(assessmentTestSequenceRequest);

                        // reset the bernoulli random number attribute as not to resend it
                        assessmentTestSequenceRequest.setBernoulliRandomNumbers(null);

                        // test completed flag
                        testCompleted = assessmentTestSequenceResponse.getTestCompleted();
                        // Kept for the candidate result call. The test parts below are walked to
                        // confirm that the served item belongs to this test.
                        assessmentTest = assessmentTestSequenceResponse.getAssessmentTest();

                        // Lets look into assessment test section to figure out the rawscore for the item result based on
                        // current item id (from canned responses)

                        for (TestPart testPart : assessmentTest.getTestParts()) {
                            final List<AssessmentSection> assessmentSections = testPart.getAssessmentSections();

                            for (AssessmentSection assessmentSection : assessmentSections) {

                                final List<AssessmentItem> assessmentItems = assessmentSection.getAssessmentItems();

                                for (AssessmentItem assessmentItem : assessmentItems) {
                                    // The structure match ignores case, but the canned map lookup
                                    // below uses currentItemId exactly. A null currentItemId
                                    // matches nothing, so a completion response without an item
                                    // adds no result.
                                    if (assessmentItem.getId().equalsIgnoreCase(currentItemId)) {
                                        // find matching canned item response for this attribute by doing a key lookup to determine score
                                        final SimulacrumItemResponse cannedItemResponse = cannedItemResponses.get(currentItemId);

                                        if (null != cannedItemResponse) {
                                            // since we found a canned response matching this item, append an item result
                                            // entry representing this response
                                            final ItemResult itemResult = new ItemResult();
                                            itemResult.setId(currentItemId);
                                            // The canned think time serves both as the recorded
                                            // duration and as the sleep length in milliseconds.
                                            itemResult.setDuration(cannedItemResponse.getThinkTime());

                                            // sleep for the item's think time when enabled
                                            if (getProcessingTaskInput().getThinkTimeWaitEnabled()) {
                                                // Blocks this worker thread. An InterruptedException
                                                // is caught by the outer handler and ends the run
                                                // with false.
                                                Thread.sleep(cannedItemResponse.getThinkTime());
                                            }

                                            // The timestamp is taken after the optional sleep, so
                                            // it marks when the simulated answer is given.
                                            itemResult.setTimestamp(dateTimeFormatter.print(DateTimeUtils.currentTimeMillis()));

                                            // use the raw score from the canned SimulacrumItemResponse
                                            itemResult.setRawScore(cannedItemResponse.getRawScore());

                                            // The appended result is sent with the next test
                                            // sequence request, because that request shares this
                                            // list.
                                            itemResults.add(itemResult);
                                        }
                                        else {
                                            // A served item without a canned answer aborts the
                                            // whole candidate. The outer handler catches the
                                            // exception, so nothing is written to the database and
                                            // the queue message is not deleted.
                                            throw new SimulacrumAgentException("Unable to find shadowcat item id \"" + currentItemId + "\" in the simulation item response list!");
                                        }
                                    }
                                    // end of if workflow
                                } // end of assessmentItem loop
                            } // end of assessmentSection loop
                        } // end of testPart loop
                    } // end of if statement for successful response from test sequence
                } while (!testCompleted);

                // Complete cycle by going through candidate result workflow

                // First call candidate exposure endpoint
                final CandidateExposureRequest candidateExposureRequest = new CandidateExposureRequest();
                // Built after the loop from the extended session id. It carries the final session
                // data from the last successful test sequence response.
                candidateExposureRequest.setAssessmentTestId(candidateResponse.getAssessmentTestId());
                candidateExposureRequest.setCandidateId(candidateResponse.getCandidateId());
                candidateExposureRequest.setTdsSessionId(candidateResponse.getTdsSessionId());
                // This is the session data returned by the last successful test sequence call.
                candidateExposureRequest.setSessionData(assessmentTestSequenceRequest.getSessionData());

                final CandidateExposureRequestWrapper candidateExposureRequestWrapper = new CandidateExposureRequestWrapper();
                // The wrapper is the body posted to the exposure endpoint below.
                candidateExposureRequestWrapper.setCandidateExposureRequest(candidateExposureRequest);

                final HttpEntity<CandidateExposureRequestWrapper> candidateExposureRequestWrapperEntity =
                      new HttpEntity<CandidateExposureRequestWrapper>(candidateExposureRequestWrapper, headers);

                // call the candidate exposure update endpoint, reading the response as a plain string
                String requestTimestamp = dateTimeFormatter.print(DateTimeUtils.currentTimeMillis());

                // The response is read as a raw String, so the trace stores that string serialized
                // as a JSON string value.
                ResponseEntity<String> candidateExposureResponseWrapperEntity =
                      getRestTemplate().exchange(baseUrl + RestEndpoint.CANDIDATE_EXPOSURE, HttpMethod.POST,
                            candidateExposureRequestWrapperEntity, new ParameterizedTypeReference<String>() {});

                String responseTimestamp = dateTimeFormatter.print(DateTimeUtils.currentTimeMillis());

                // An unsuccessful exposure update only skips tracing. The flow still goes on to
                // the candidate result call.
                if (HttpStatus.Series.SUCCESSFUL.equals(candidateExposureResponseWrapperEntity.getStatusCode().series())) {

                    if (getProcessingTaskInput().getCandidateExposureTraceLoggingEnabled()) {
                        buildTraceData(baseUrl + RestEndpoint.CANDIDATE_EXPOSURE, threadName
                              , candidateResponse.getTdsSessionId(), candidateExposureRequestWrapperEntity
                              , requestTimestamp, candidateExposureResponseWrapperEntity, responseTimestamp);
                    }
                }

                // Invoke the call to get candidate result
                final CandidateResultRequestWrapper candidateResultRequestWrapper = new CandidateResultRequestWrapper();

                // The result request carries the whole accumulated assessmentResult, with every
                // item result in served order. Detail rows get their item scores from it by index
                // in the report.
                final CandidateResult candidateResult = new CandidateResult();
                candidateResult.setAssessmentTestId(candidateResponse.getAssessmentTestId());
                candidateResult.setCandidateId(candidateResponse.getCandidateId());
                candidateResult.setTdsSessionId(candidateResponse.getTdsSessionId());
                // This uses the same debug flag as the test sequence requests. The report reads
                // the scoring time from the result debug data, when present.
                candidateResult.setDebugTraceOn(getProcessingTaskInput().getRequestDebugFlagEnabled());
                candidateResult.setAssessmentResult(assessmentResult);

                candidateResultRequestWrapper.setCandidateResult(candidateResult);

                // Set the assessment test into result
                candidateResult.setAssessmentTest(assessmentTest);

                // The result request reuses the shared JSON headers, like the other calls.
                final HttpEntity<CandidateResultRequestWrapper> candidateResultRequestWrapperEntity =
                        new HttpEntity<CandidateResultRequestWrapper>(candidateResultRequestWrapper, headers);

                // call the candidate result endpoint
                requestTimestamp = dateTimeFormatter.print(DateTimeUtils.currentTimeMillis());

                ResponseEntity<CandidateResultResponseWrapper> candidateResultResponseWrapperEntity =
                        getRestTemplate().exchange(baseUrl + RestEndpoint.CANDIDATE_RESULT, HttpMethod.POST,
                                candidateResultRequestWrapperEntity,
                                new ParameterizedTypeReference<CandidateResultResponseWrapper>() {});

                responseTimestamp = dateTimeFormatter.print(DateTimeUtils.currentTimeMillis());

                // As with exposure, a failed result call only skips tracing. The report then has
                // no result trace, so no aggregate scores or subscores are written.
                if (HttpStatus.Series.SUCCESSFUL.equals(candidateResultResponseWrapperEntity.getStatusCode().series())) {

                    if (getProcessingTaskInput().getCandidateResultTraceLoggingEnabled()) {
                        // The session id is taken from candidateResult, which holds the same
                        // extended id as candidateResponse.
                        buildTraceData(baseUrl + RestEndpoint.CANDIDATE_RESULT, threadName, 
                              candidateResult.getTdsSessionId(), candidateResultRequestWrapperEntity
                              , requestTimestamp, candidateResultResponseWrapperEntity, responseTimestamp);
                    }
                }

                LOG.info("starting to write all available test data for [candidateId="
                      + candidateResponse.getCandidateId() + ", testId="
                      + candidateResponse.getAssessmentTestId() + ", tdsSessionId="
                      + candidateResponse.getTdsSessionId()
                      + "] into trace log queue!");

                // Report all accrued trace log data into the relational database
                this.reportAccruedTraceDataToRDS();

                LOG.info("done!");

                // finally delete the sqs message
                getAmazonSQSService().deleteMessageFromSimulacrumCandidatesQueue(message);

                LOG.info("Successfully deleted message id: "
                      + message.getMessageId() + " from simulacrum candidates queue!");
                // Set only after deletion succeeds. This is what call returns.
                workPerformed = true;
            }

            // Wait before the next poll of the queue
            Thread.sleep(getProcessingTaskInput().getAdditionalSQSPollingWait());

        } catch (Exception e) {
        	// Catch-all handler: the error is printed and logged and call returns false without
        	// rethrowing.
        	System.out.println("ERROR xxxxxxx: ");
        	e.printStackTrace(System.out);
            LOG.error(e);            
        } finally {
            // Logs on every exit path, whether the run succeeded, found no message or failed.
            LOG.info(threadName + " has completed processing!");
        }

        return workPerformed;
    }

    /**
     * Prepares the trace data by placing the actual request body and the response body in the structure along with the current UTC timestamp.
     *
     * @param endpointUrl The URL called.
     * @param threadName The current thread name.
     * @param sessionId The session id.
     * @param requestEntity The request entity.
     * @param requestTime The request time that is formatted already.
     * @param responseEntity The response entity.
     * @param responseTime The response time that is formatted already.
     * @throws JsonProcessingException If the request or response body cannot be serialized.
     * @throws TraceLogPostException Not thrown by the current implementation.
     */
    private void buildTraceData(String endpointUrl, String threadName, String sessionId, HttpEntity<?> requestEntity
          , String requestTime, ResponseEntity<?> responseEntity, String responseTime)
          throws JsonProcessingException, TraceLogPostException {

        // Get trace log request wrapper
        final TraceLogRequestWrapper traceLogRequestWrapper = new TraceLogRequestWrapper();
        // The bodies are serialized now, not later. The shared assessmentResult and the session
        // data keep changing after this call, so the stored payload is a snapshot of exactly what
        // was sent and received.
        final TraceLogRequest traceLogRequest = new TraceLogRequest();

        traceLogRequest.setRequestPayload(getJacksonObjectMapper().writeValueAsString(requestEntity.getBody()));
        traceLogRequest.setRequestTimestamp(requestTime);

        traceLogRequest.setRequestUrl(endpointUrl);

        // For the exposure call, the body is a String, so the payload is that text encoded as a
        // JSON string.
        traceLogRequest.setResponsePayload(getJacksonObjectMapper().writeValueAsString(responseEntity.getBody()));
        traceLogRequest.setResponseTimestamp(responseTime);

        // Get trace data source
        final TraceDataSource traceDataSource = new TraceDataSource();
        // Combines the thread's toString with the host name. For example, thread
        // "Thread[pool-1-thread-2,5,main]" on host "h1" gives
        // "Simulacrum-Thread[pool-1-thread-2,5,main]-h1".
        traceDataSource.setAgentId("Simulacrum-" + threadName + "-" + hostName);
        traceDataSource.setSessionId(sessionId);
        // No sequence id is assigned. Traces are ordered only by their position in the accrued
        // list.
        traceDataSource.setSessionSequenceId(null);
        traceDataSource.setSystemIdentifier(hostName + "-" + getProcessingTaskInput().getSystemIdentifier());
        // Marks when the trace was assembled, which is after the response timestamp it records.
        traceDataSource.setAgentTimestamp(dateTimeFormatter.print(DateTimeUtils.currentTimeMillis()));

        traceLogRequest.setTraceDataSource(traceDataSource);

        traceLogRequestWrapper.setTraceLogRequest(traceLogRequest);

        // Add trace log request wrapper to our internal collection
        getAccruedTraceLogRequestWrappers().add(traceLogRequestWrapper);
    }

    /**
     * Posts all gathered trace data to the trace log endpoint.
     * @throws TraceLogPostException If other problems occur during HTTP call and response handling
     */
    @Deprecated
    private void logAllAccruedTraceData() throws TraceLogPostException {
        // Now, report all accrued trace data
        for (TraceLogRequestWrapper accruedTraceLogRequestWrapper : getAccruedTraceLogRequestWrappers()) {
            // Posts each accrued trace in order, one request per trace. A non-2xx status throws
            // TraceLogPostException, which the catch below wraps again, so the first failure stops
            // the remaining posts.
            try {
                final HttpEntity<TraceLogRequestWrapper> traceLogRequestWrapperEntity =
                      new HttpEntity<TraceLogRequestWrapper>(accruedTraceLogRequestWrapper, headers);

                ResponseEntity<TraceLogResponseWrapper> traceLogResponseWrapperEntity =
                      getRestTemplate().exchange(getProcessingTaskInput().getRestServerBaseUrl() + RestEndpoint.TRACE_LOG,
                            HttpMethod.POST, traceLogRequestWrapperEntity, new ParameterizedTypeReference<TraceLogResponseWrapper>() {});

                if (!HttpStatus.Series.SUCCESSFUL.equals(traceLogResponseWrapperEntity.getStatusCode().series())) {
                    final String error = "Unable to log trace log data: " + accruedTraceLogRequestWrapper;

                    LOG.error(error);
                    throw new TraceLogPostException("unexpected response code returned from server [status code: " + traceLogResponseWrapperEntity.getStatusCode() + "]");
                }
            } catch (Exception e) {
                LOG.error(e);
                throw new TraceLogPostException("error occurred while posting trace data", e);
            }
        }
    }

    /**
     * Turns the accrued traces into one CandidateAssessmentOutput: one run result, one detail row
     * per kept test sequence trace, and one subscore row per subscore in the result response. All
     * of it is then written with a single insert. Parse and cast errors propagate to call, while
     * insert errors are only logged.
     */
    private void reportAccruedTraceDataToRDS() throws TraceLogPostException, JsonParseException, JsonMappingException, IOException {

        DateTime simulationStartTime = null;
        //this holds the total response time in milliseconds
        Integer totalRespTime = 0;
        //counts of different methods when parsing the array of accrued records
        Integer testSequenceCount = 0;
        Integer candidateExposureCount = 0;
        Integer candidateResultCount = 0;

        //this helps build up the database insertion
        final CandidateAssessmentOutput candidateAssessmentOutput = new CandidateAssessmentOutput();
        // A single run result is filled in across all traces. Later traces overwrite earlier
        // values for the same fields.
        final CandidateRunResult candidateRunResult = new CandidateRunResult();
        final List<CandidateRunDetail> candidateRunDetails = new ArrayList<CandidateRunDetail>();
        final List<CandidateRunSubscore> candidateRunSubscores = new ArrayList<CandidateRunSubscore>();

        Date sessionStartTime = null;
        Date sessionEndTime = null;

        //session start and end are taken from the first and last accrued requests
        if (null != getAccruedTraceLogRequestWrappers() && !getAccruedTraceLogRequestWrappers().isEmpty()) {
            // Start and stop are both request timestamps: the stop is when the last traced call
            // was sent, not when its response arrived. An empty list leaves both null.
            sessionStartTime = dateTimeFormatter.parseDateTime(getAccruedTraceLogRequestWrappers().get(0).getTraceLogRequest().getRequestTimestamp()).toDate();
            sessionEndTime = dateTimeFormatter.parseDateTime(getAccruedTraceLogRequestWrappers().get(getAccruedTraceLogRequestWrappers().size()-1).getTraceLogRequest().getRequestTimestamp()).toDate();
            candidateRunResult.setSessionStartTimestamp(sessionStartTime);
            candidateRunResult.setSessionStopTimestamp(sessionEndTime);
        }

        // Goes through the traces in call order. The row numbering and the score matching by index
        // depend on this order.
        for (TraceLogRequestWrapper accruedTraceLogRequestWrapper : getAccruedTraceLogRequestWrappers()) {

            TraceLogRequest traceLogRequest = accruedTraceLogRequestWrapper.getTraceLogRequest();

            DateTime requestTime = null;
            // Either timestamp may be absent. Time differences are computed only when both are
            // present.
            if (traceLogRequest.getRequestTimestamp() != null) {
                requestTime = dateTimeFormatter.parseDateTime(traceLogRequest.getRequestTimestamp());
            }

            DateTime responseTime = null;
            if (traceLogRequest.getResponseTimestamp() != null) {
                responseTime = dateTimeFormatter.parseDateTime(traceLogRequest.getResponseTimestamp());
            }

            if (null == simulationStartTime) {
                simulationStartTime = requestTime;
            }

            // Calculate the total response time in milliseconds
            if (requestTime != null && responseTime != null) {
                // Sums the round trips of every traced call of any kind. Calls of 120, 80 and 300
                // ms give 500. checkedCast throws IllegalArgumentException if a single difference
                // exceeds the int range.
                totalRespTime += Ints.checkedCast(responseTime.getMillis() - requestTime.getMillis());
            }

            // Set on every pass, so the stored value is the running sum after the last trace.
            candidateRunResult.setTotalResponseTime(totalRespTime);

            CandidateRunDetail candidateRunDetail = null;

            //TEST SEQUENCES
            if (traceLogRequest.getRequestUrl().endsWith("/ota-assessment-test-sequence")) {
                // Numbers test sequence rows from 1 in trace order. Dropped rows still use up a
                // number.
                testSequenceCount ++;
                TestSequenceRequestWrapper requestWrapper = null;
                TestSequenceResponseWrapper responseWrapper = null;

                candidateRunDetail = new CandidateRunDetail();
                candidateRunDetail.setAssessmentSequenceId(testSequenceCount);

                //get the request wrapper for initial theta
                requestWrapper = getJacksonObjectMapper().readValue(traceLogRequest.getRequestPayload(), TestSequenceRequestWrapper.class);
                LOG.debug("requestWrapper=" + requestWrapper);
                responseWrapper = getJacksonObjectMapper().readValue(traceLogRequest.getResponsePayload(), TestSequenceResponseWrapper.class);
                LOG.debug("responseWrapper=" + responseWrapper);

                AssessmentTestSequenceRequest assessmentTestSequenceRequest = null;

                //fill in initial theta and assessment id
                if (requestWrapper != null) {
                    //get the candidate initial ability
                    assessmentTestSequenceRequest = requestWrapper.getAssessmentTestSequenceRequest();
                    // Overwritten on each test sequence trace. The value is the same every time,
                    // because call sets the initial ability once.
                    candidateRunResult.setInitialTheta(assessmentTestSequenceRequest.getCandidateInitialAbility());
                    candidateRunDetail.setAssessmentId(assessmentTestSequenceRequest.getAssessmentTestId());
                }

                AssessmentTestSequenceResponse assessmentTestSequenceResponse = null;

                //fill in candidate and session ids, theta, sem and timings
                if (responseWrapper != null) {
                    assessmentTestSequenceResponse = responseWrapper.getAssessmentTestSequenceResponse();

                    // Overwritten by each test sequence trace and later by the result trace, if
                    // one exists.
                    candidateRunResult.setCandidateId(assessmentTestSequenceResponse.getCandidateId());
                    candidateRunResult.setSessionId(assessmentTestSequenceResponse.getTdsSessionId());
                    candidateRunDetail.setCandidateId(assessmentTestSequenceResponse.getCandidateId());
                    candidateRunDetail.setSessionId(assessmentTestSequenceResponse.getTdsSessionId());

                    final DebugTraceData debug = assessmentTestSequenceResponse.getDebugTraceData();
                    if (debug != null) {
                        candidateRunDetail.setAssessmentTheta(debug.getCurrentTheta());
                        candidateRunDetail.setAssessmentSem(debug.getCurrentSem());
                        // Engine time comes from the debug data. The REST time is the measured
                        // round trip, and falls back to the engine time when a timestamp is
                        // missing.
                        candidateRunDetail.setAssessmentScoringTime(Ints.checkedCast(debug.getCoreEngineTimeRun()));
                        if (requestTime != null && responseTime != null) {
                            candidateRunDetail.setAssessmentScoringRestTime(Ints.checkedCast(responseTime.getMillis() - requestTime.getMillis()));
                        }
                        else {
                            candidateRunDetail.setAssessmentScoringRestTime(Ints.checkedCast(debug.getCoreEngineTimeRun()));
                        }
                        candidateRunDetail.setAssessmentItemId(assessmentTestSequenceResponse.getCurrentItemId());

                        // Takes the stimulus id of the first state whose item id equals the served
                        // item. When no state matches, the value stays null.
                        List<AssessmentTestState> states = debug.getAssessmentTestState();
                        String stimulusId = null;
                        for (AssessmentTestState state : states) {
                            if ((null != state.getItemId()) && (null != assessmentTestSequenceResponse.getCurrentItemId())
                                    && assessmentTestSequenceResponse.getCurrentItemId().equals(state.getItemId())) {
                                stimulusId = state.getStimulusId();
                                break;
                            }
                        }
                        candidateRunDetail.setAssessmentStimulusId(stimulusId);

                        //this becomes nothing because we don't know the current item score
                        candidateRunDetail.setAssessmentItemScore(null);
                        // The scoring response time is taken from the debug total, separately from
                        // the measured REST time above.
                        candidateRunDetail.setAssessmentScoringResponseTime(Ints.checkedCast(debug.getRespTimeTotal()));
                    } else {
                        LOG.error("Debug data is null. Need to turn on debug.");
                    }
                }

                //fill in assessment id and session id
                candidateRunDetail.setAssessmentId(assessmentTestSequenceRequest.getAssessmentTestId());

                // Copies the session id directly from the response onto the detail row.
                candidateRunDetail.setSessionId(assessmentTestSequenceResponse.getTdsSessionId());

                //skip details without an item id, except the first one
                if (candidateRunDetails.size() > 0) {
                    String assessmentItemId = candidateRunDetail.getAssessmentItemId();
                    if (StringUtils.isEmpty(assessmentItemId)) {
                        candidateRunDetail = null;
                    }
                }

            } else if (traceLogRequest.getRequestUrl().endsWith("/ota-candidate-result")) {
                candidateResultCount ++;
                // The round trip of the result call, stored apart from the engine's own scoring
                // time.
                if (requestTime != null && responseTime != null) {
                    candidateRunResult.setFinalScoringTimeRest(Ints.checkedCast(responseTime.getMillis() - requestTime.getMillis()));
                }

                CandidateResultRequestWrapper requestWrapper = null;
                CandidateResultResponseWrapper responseWrapper = null;

                //read the scoring request and response
                requestWrapper = getJacksonObjectMapper().readValue(traceLogRequest.getRequestPayload(), CandidateResultRequestWrapper.class);
                LOG.debug("requestWrapper=" + requestWrapper);
                responseWrapper = getJacksonObjectMapper().readValue(traceLogRequest.getResponsePayload(), CandidateResultResponseWrapper.class);
                LOG.debug("responseWrapper=" + responseWrapper);

                CandidateResult candidateResultRequest = null;
                if (requestWrapper != null) {
                    //get the candidate result request
                    candidateResultRequest = requestWrapper.getCandidateResult();
                    // Item scores are matched by position: item result 0 goes to detail row 0, and
                    // so on. With two rows and raw scores [1, 0], row 1 gets 1 and row 2 gets 0.
                    // Rows beyond the list's length keep a null score.
                    List<ItemResult> itemResults = candidateResultRequest.getAssessmentResult().getItemResults();
                    //set the correct item score
                    int index = 0;
                    for (CandidateRunDetail runDetail : candidateRunDetails) {
                        if ((null != itemResults) && (index < itemResults.size()) && (null != itemResults.get(index))) {
                            runDetail.setAssessmentItemScore(itemResults.get(index).getRawScore());
                        }
                        index ++;
                    }
                }

                CandidateResult candidateResultResponse = null;
                if (responseWrapper != null) {
                    //get scoring debug time
                    candidateResultResponse = responseWrapper.getCandidateResult();
                    if (candidateResultResponse.getResultDebugData() != null) {
                        // Set only when the result response carries debug data, which depends on
                        // the debug flag.
                        candidateRunResult.setFinalScoringTime(Ints.checkedCast(candidateResultResponse.getResultDebugData().getScoringTimeRun()));
                    }

                    TestResult testResult = candidateResultResponse.getAssessmentResult().getTestResult();

                    // These ids overwrite the ones set from the test sequence traces.
                    candidateRunResult.setAssessmentId(candidateResultResponse.getAssessmentTestId());
                    candidateRunResult.setCandidateId(candidateResultResponse.getCandidateId());
                    candidateRunResult.setSessionId(candidateResultResponse.getTdsSessionId());

                    //fill in aggregate values
                    candidateRunResult.setScoreAvailable(testResult.getScoreAvailable());
                    // Copies the overall score block field by field onto the aggregate columns.
                    candidateRunResult.setAggregateScoreReport(testResult.getOverallScore().getReport());
                    candidateRunResult.setAggregateScoreItemCount(testResult.getOverallScore().getItemCount());
                    candidateRunResult.setAggregateScoreRaw(testResult.getOverallScore().getRawScore());
                    candidateRunResult.setAggregateScoreScale(testResult.getOverallScore().getScaleScore());
                    candidateRunResult.setAggregateScorePerformanceLevel(testResult.getOverallScore().getPerformanceLevel());
                    candidateRunResult.setAggregateScoreTheta(testResult.getOverallScore().getTheta());
                    candidateRunResult.setAggregateScoreSem(testResult.getOverallScore().getSem());

                    //currently use aggregate values for final one
                    candidateRunResult.setFinalTheta(testResult.getOverallScore().getTheta());
                    // The final theta, SEM and length mirror the aggregate overall score.
                    candidateRunResult.setFinalSem(testResult.getOverallScore().getSem());
                    candidateRunResult.setFinalAssessmentLength(testResult.getOverallScore().getItemCount());

                    //fill in subscore values
                    List<SubScore> subScores = testResult.getSubScores();
                    // One subscore row is added for each subscore, each tagged with the result
                    // response's test, candidate and session ids.
                    for (SubScore subScore : subScores) {
                        CandidateRunSubscore candidateRunSubscore = new CandidateRunSubscore();

                        candidateRunSubscore.setAssessmentId(candidateResultResponse.getAssessmentTestId());
                        candidateRunSubscore.setCandidateId(candidateResultResponse.getCandidateId());
                        candidateRunSubscore.setSessionId(candidateResultResponse.getTdsSessionId());

                        candidateRunSubscore.setSubscoreCategoryName(subScore.getCategoryId());
                        candidateRunSubscore.setSubscoreReportAvailable(subScore.getReport());
                        candidateRunSubscore.setSubscoreItemCount(subScore.getItemCount());
                        candidateRunSubscore.setSubscoreRawScore(subScore.getRawScore());
                        candidateRunSubscore.setSubscoreScaleScore(subScore.getScaleScore());
                        // The performance level is passed through Integer.valueOf before it is
                        // stored.
                        candidateRunSubscore.setSubscorePerformanceLevel(Integer.valueOf(subScore.getPerformanceLevel()));
                        candidateRunSubscore.setSubscoreTheta(subScore.getTheta());
                        candidateRunSubscore.setSubscoreSem(subScore.getSem());

                        candidateRunSubscores.add(candidateRunSubscore);
                    }
                }
            } else {
                //any other endpoint is counted as candidate exposure
                candidateExposureCount++;
            }

            //record the detail unless it was skipped above
            if (null != candidateRunDetail) {
                // Rows set to null above, meaning later rows with no item id, are not stored.
                candidateRunDetails.add(candidateRunDetail);
            }
        }

        //set run result with counts
        candidateRunResult.setAssessmentSequenceCount(testSequenceCount);
        // The counts cover every trace processed, including the rows that were dropped.
        candidateRunResult.setCandidateExposureCount(candidateExposureCount);
        candidateRunResult.setCandidateResultCount(candidateResultCount);

        //finalize structure
        candidateAssessmentOutput.setCandidateRunResult(candidateRunResult);
        candidateAssessmentOutput.setCandidateRunDetails(candidateRunDetails);
        candidateAssessmentOutput.setCandidateRunSubscores(candidateRunSubscores);

        //insert the data
        try {
            // One insert carries the run result, its details and its subscores together.
            // DataAccessBaseException is logged and swallowed here, so call still deletes the
            // message. Any other exception propagates.
            getRdbService().insertCandidateAssessmentOutput(candidateAssessmentOutput);
        }
        catch (DataAccessBaseException e) {
            LOG.error("Error occurred while inserting simulation data to aurora rds!", e);
        	e.printStackTrace(System.out);
        }
    }
}
