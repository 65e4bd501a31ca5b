/*
 * Exposes HTTP endpoints that feed simulated candidates into a queue and export the results of
 * simulation runs. The upload endpoints parse candidate CSV data, either from a multipart file or
 * from a file in S3, into candidate responses. Each response is serialized to JSON with Jackson
 * and sent to the simulacrum candidates SQS queue in batches. The export endpoints read trace log
 * records from DynamoDB by session or by agent, and either dump the stored request and response
 * JSON as HTML-escaped text or rebuild one summary row per candidate, which is printed as CSV. The
 * item usage endpoint combines an aggregated exposure matrix and a probability matrix read from S3
 * into CSV rows. Parsers and printers come from SimulacrumCSVParserFactory, and each endpoint
 * catches the data access or I/O errors it handles and returns the message as the body.
 */
package com.bellavel.dpg.ota.sc.simulacrum.loader;

import com.amazonaws.services.sqs.model.SendMessageBatchResult;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.collect.Table;
import com.google.gson.Gson;
import com.bellavel.dpg.ota.sc.common.bean.json.AssessmentTestSequenceRequest;
import com.bellavel.dpg.ota.sc.common.bean.json.AssessmentTestSequenceResponse;
import com.bellavel.dpg.ota.sc.common.bean.json.AssessmentTestState;
import com.bellavel.dpg.ota.sc.common.bean.json.CandidateResult;
import com.bellavel.dpg.ota.sc.common.bean.json.CandidateResultRequestWrapper;
import com.bellavel.dpg.ota.sc.common.bean.json.CandidateResultResponseWrapper;
import com.bellavel.dpg.ota.sc.common.bean.json.DebugTraceData;
import com.bellavel.dpg.ota.sc.common.bean.json.ItemResult;
import com.bellavel.dpg.ota.sc.common.bean.json.SimulacrumCandidateOutput;
import com.bellavel.dpg.ota.sc.common.bean.json.SimulacrumCandidateOutputItem;
import com.bellavel.dpg.ota.sc.common.bean.json.SimulacrumCandidateOutputSubscore;
import com.bellavel.dpg.ota.sc.common.bean.json.SimulacrumCandidateResponse;
import com.bellavel.dpg.ota.sc.common.bean.json.SimulacrumItemUsage;
import com.bellavel.dpg.ota.sc.common.bean.json.SubScore;
import com.bellavel.dpg.ota.sc.common.bean.json.TestResult;
import com.bellavel.dpg.ota.sc.common.bean.json.TestSequenceRequestWrapper;
import com.bellavel.dpg.ota.sc.common.bean.json.TestSequenceResponseWrapper;
import com.bellavel.dpg.ota.sc.dal.bean.AggregatedExposureMatrix;
import com.bellavel.dpg.ota.sc.dal.bean.ProbabilityMatrix;
import com.bellavel.dpg.ota.sc.dal.bean.dynamo.TraceLogData;
import com.bellavel.dpg.ota.sc.dal.exception.DataAccessBaseException;
import com.bellavel.dpg.ota.sc.dal.service.AmazonS3Service;
import com.bellavel.dpg.ota.sc.dal.service.AmazonSQSService;
import com.bellavel.dpg.ota.sc.dal.service.DynamoService;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.util.HtmlUtils;

/*
 * This is the endpoint to load simulation candidate data from CSV file and
 * generate simulacrum candidate requests into simulacrum-candidates queue.
 */
@RestController
public class SimulacrumFileUploadController {
    private static final Logger LOG = Logger.getLogger(SimulacrumFileUploadController.class);
    /**
     * Number of JSON payloads collected before one batch send to the queue; a final partial batch
     * is sent after the loop.
     */
    private static final int BATCH_SIZE = 3;
    /**
     * Batch size used by the random-number upload once a random-number map is present, so that
     * each candidate goes out in its own send, followed by the configured pause.
     */
    private static final int BATCH_SIZE_RANDOM = 1;
	
    // delay between candidate requests in milliseconds
    @Autowired(required = true)
    @Value("${ota.simulacrum.loader.candidate-request-interval-millisec}")
    private Integer candidateRequestInterval;
    
    /**
     * ISO-8601 date-time parser for the request and response timestamps stored in trace logs; Joda
     * formatters are immutable, so one static instance can serve concurrent requests.
     */
    private static final DateTimeFormatter dateTimeFormatter = ISODateTimeFormat.dateTime();    
    
    /**
     * Sends the batched candidate payloads to the simulacrum candidates queue.
     */
    @Autowired(required=true)
    @Qualifier("amazon-sqs-service")
    private AmazonSQSService amazonSQSService;
    
    /**
     * Source of trace log records and session ids for every export endpoint.
     */
    @Autowired(required=true)
    @Qualifier("dynamoService")
    private DynamoService dynamoService;
    
    /**
     * Supplies the simulation CSV text and the exposure and probability matrices, each keyed by
     * test or config id.
     */
    @Autowired(required=true)
    @Qualifier("ota-s3-service")
    private AmazonS3Service amazonS3Service;
    
    /**
     * Used here only to render the two matrices as JSON for logging in the item usage export.
     */
    @Autowired(required=true)
    @Qualifier("ota-custom-gson")
    private Gson gson;
    
    /**
     * Serializes candidate responses to queue payloads and deserializes the request and response
     * JSON stored in trace logs.
     */
    @Autowired(required = true)
    @Qualifier("jackson-object-mapper")
    private ObjectMapper jacksonObjectMapper;

    /**
     * Lists every trace record of one session as HTML text, writing a request line and then a
     * response line per record, each prefixed by a running counter, agent id and agent timestamp.
     */
    @RequestMapping(value="/exportrequestresponse", method= RequestMethod.POST)
    public @ResponseBody
    String handleExportRequestResponse(@RequestParam(value = "systemId") String systemId, 
    		                            @RequestParam(value = "sessionId") String sessionId) {

    	LOG.info("systemId=" + systemId);
    	LOG.info("sessionId=" + sessionId);
    	
    	List<TraceLogData> traceLogDataList = null;
    	try {
			// The result is used without a null check, so the service must return a list, possibly
			// empty, rather than null.
			traceLogDataList = dynamoService.findTraceLogDataBySession(systemId,sessionId);
			
			StringBuffer buf = new StringBuffer();
    		// An empty result yields the plain text "Not found!" instead of an empty body.
    		if (traceLogDataList.size() != 0) {
    			int count = 1;
    			for (TraceLogData data : traceLogDataList) {
    				buf.append("**************" + count);
    				// Every value passes through escapeHtml, so the stored JSON shows up as text
    				// rather than markup; a null record prints the literal "null" for each field.
    				buf.append("=").append(data != null? escapeHtml(data.getAgentId()) : "null");
    				buf.append("=").append(data != null? escapeHtml(data.getAgentTimestamp()) : "null");
    				buf.append(" request =").append(data!= null? escapeHtml(data.getRequestJson()) : "null");
    				buf.append("<br/>");
    				buf.append("**************" + count);
    				buf.append("=").append(data != null? escapeHtml(data.getAgentId()) : "null");
    				buf.append("=").append(data != null? escapeHtml(data.getAgentTimestamp()) : "null");
    				buf.append(" response =").append(data!= null? escapeHtml(data.getResponseJson()) : "null");
    				buf.append("<br/>");
    				
    				count++;
    			}
    		} else {
    			buf.append("Not found!");
    		}
    		return buf.toString();
		} catch (DataAccessBaseException e) {
			e.printStackTrace();
			return e.getMessage();
		}
    }
    
    /**
     * Lists the session ids matching a prefix, one per line with a counter; both the found and the
     * not-found cases return status 200.
     */
    @RequestMapping(value="/findsession", method= RequestMethod.POST)
    public ResponseEntity<String> handleFindSession(@RequestParam(value = "systemId") String systemId, 
    		                            @RequestParam(value = "sessionId") String sessionId) {

    	LOG.info("systemId=" + systemId + " sessionId=" + sessionId);
    	
    	List<String> sessionIdList = null;
    	try {
			// The sessionId parameter is used as a prefix here, so one call can return many
			// sessions.
			sessionIdList = dynamoService.findSessionIdsByPrefix(systemId,sessionId);
			
			StringBuffer buf = new StringBuffer();
    		if (sessionIdList.size() != 0) {
    			int count = 1;
    			for (String session : sessionIdList) {
    				buf.append("**************" + (count++));
    				buf.append("=").append(escapeHtml(session));
    				buf.append("<br/>");
    			}
    			return new ResponseEntity<String>(buf.toString(), HttpStatus.OK);
    		} else {
    			buf.append("Not found!");
    		}
    		return new ResponseEntity<String>(buf.toString(), HttpStatus.OK);
		} catch (DataAccessBaseException e) {
			e.printStackTrace();
			// A data access failure is also reported with status 200, with the exception message
			// as the body.
			return new ResponseEntity<String>(e.getMessage(), HttpStatus.OK);
		}
    }
    
    /**
     * Builds one CSV summary row for every session whose id starts with the given prefix and
     * returns the result as a downloadable file.
     */
    @RequestMapping(value="/exportsession", method= RequestMethod.POST)
    public ResponseEntity<String> handleFileExportBySession(@RequestParam(value = "systemId") String systemId, 
    		                            @RequestParam(value = "sessionId") String sessionId) {

    	LOG.info("systemId=" + systemId + " sessionId=" + sessionId);
    	
    	try {
			List<String> sessionIdList = dynamoService.findSessionIdsByPrefix(systemId,sessionId);
			StringBuffer buf = new StringBuffer();
    		List<SimulacrumCandidateOutput> list = new ArrayList<>();
			for (String session : sessionIdList) {
	    		// One extra DynamoDB query per matching session, so the cost grows with the number
	    		// of sessions under the prefix.
	    		List<TraceLogData> traceLogDataList = dynamoService.findTraceLogDataBySession(systemId,session);
	    		SimulacrumCandidateOutput row = null;
	    		if (traceLogDataList.size() != 0) {
	    			row = generateSimulacrumCandidateOutput(traceLogDataList);
	    		} else {
	    			LOG.error("Not found! " + session);
	    		}
	    		// When a session has no trace records, the row stays null and is still added, so
	    		// the list holds one entry per matching session id.
	    		list.add(row);
			} 
			
			LOG.info("Outputlist.size()="+list.size());
			// The printer writes into buf; the body and the Content-Length header are both taken
			// from buf once printing is done.
			SimulacrumCSVPrinter printer = SimulacrumCSVParserFactory.getSimulacrumCSVPrinter(buf);
			printer.printSimulacrumCandidateOutput(list);		
			
			HttpHeaders header = new HttpHeaders();
			header.setContentType(new MediaType("text", "csv"));
			// Spaces and pipes in the session id become underscores in the file name; for example
			// "sys|run 1" yields "sys_run_1.csv".
			header.set("Content-Disposition", "attachment; filename="+ sessionId.replace(" ", "_").replace("|", "_") + ".csv");
			header.setContentLength(buf.length());

			return new ResponseEntity<String>(buf.toString(), header, HttpStatus.OK);
		} catch (Exception e) {
			// Any exception, including a parse failure rethrown from
			// generateSimulacrumCandidateOutput, is logged and its message is returned with status
			// 200.
			LOG.error(e);
			return new ResponseEntity<>(e.getMessage(), HttpStatus.OK);
		}
    }
    
    
    /**
     * Same CSV export as /exportsession, but for exactly one session id, matched in full rather
     * than as a prefix.
     */
    @RequestMapping(value="/exportsinglesession", method= RequestMethod.POST)
    public ResponseEntity<String> handleFileExportSingleSession(@RequestParam(value = "systemId") String systemId, 
    		                            @RequestParam(value = "sessionId") String sessionId) {

    	LOG.info("Find single session - systemId=" + systemId + " sessionId=" + sessionId);
    	
    	try {
			StringBuffer buf = new StringBuffer();
    		List<SimulacrumCandidateOutput> list = new ArrayList<>();
			List<TraceLogData> traceLogDataList = dynamoService.findTraceLogDataBySession(systemId,sessionId);
			SimulacrumCandidateOutput row = null;
			if (traceLogDataList.size() != 0) {
				row = generateSimulacrumCandidateOutput(traceLogDataList);
			} else {
				LOG.error("Not found! " + sessionId);
			}
			
    		// A null row is added when nothing was found, so the printer always receives a
    		// one-element list.
    		list.add(row);
			SimulacrumCSVPrinter printer = SimulacrumCSVParserFactory.getSimulacrumCSVPrinter(buf);
			printer.printSimulacrumCandidateOutput(list);		
			
			HttpHeaders header = new HttpHeaders();
			header.setContentType(new MediaType("text", "csv"));
			header.set("Content-Disposition", "attachment; filename="+ sessionId.replace(" ", "_").replace("|", "_") + ".csv");
			header.setContentLength(buf.length());

			return new ResponseEntity<String>(buf.toString(), header, HttpStatus.OK);
		} catch (DataAccessBaseException | IOException e) {
			e.printStackTrace();
			return new ResponseEntity<>(e.getMessage(), HttpStatus.OK);
		}
    }
    

	/**
	 * Folds the ordered trace records of one session into a single summary. Test-sequence records
	 * each add one item with theta, SEM, timings and the presented item and stimulus. The
	 * candidate-result record fills in item scores by position and the final overall scores and
	 * subscores. Records for any other URL are only counted. Returns null for an empty list.
	 */
	private SimulacrumCandidateOutput generateSimulacrumCandidateOutput(List<TraceLogData> traceLogDataList)
			throws IOException {
		SimulacrumCandidateOutput output = null;
		if (traceLogDataList.size() != 0) {
			output = new SimulacrumCandidateOutput();
			List<SimulacrumCandidateOutputItem> items = new ArrayList<>();
			DateTime simulationStartTime = null;
			// Running totals carried across records; the three counts are written to the output
			// only after the loop has finished.
			long totalRespTime = 0;
			int testSequenceCount = 0;
			int candidateExposureCount = 0;
			int candidateResultCount = 0;
			for (TraceLogData data : traceLogDataList) {
				SimulacrumCandidateOutputItem item = null;
				try {
					String requestUrl = data.getRequestUrl();
					LOG.debug("requestUrl="+requestUrl);
					DateTime requestTime = null;
					if (data.getRequestTimestamp() != null) {
						// Timestamps are optional, and a missing one leaves its time null, which
						// turns off every duration calculation below for that record.
						requestTime = dateTimeFormatter.parseDateTime(data.getRequestTimestamp());
					}
					DateTime responseTime = null;
					if (data.getResponseTimestamp() != null) {
						responseTime = dateTimeFormatter.parseDateTime(data.getResponseTimestamp());
					}
					if (simulationStartTime == null) {
						simulationStartTime = requestTime;
					}
					if (requestTime != null && responseTime != null) {
						// Adds the round-trip time of each record that has both timestamps; for
						// example, 120 ms and 80 ms give 200. The total is stored after every
						// record, so it is set even if a later record throws.
						totalRespTime = totalRespTime + responseTime.getMillis() - requestTime.getMillis();
					}
					output.setTotalRespTime(totalRespTime);
					
					// Records are classified by a substring of the URL; indexOf greater than 0
					// means the name must appear after the first character, which any full URL
					// with a scheme and host satisfies.
					if (requestUrl.indexOf("ota-assessment-test-sequence") > 0) {
						testSequenceCount++;
			    		item = new SimulacrumCandidateOutputItem();
			    		// Both the stored request JSON and the stored response JSON must parse; an
			    		// IOException from either one aborts the whole summary through the rethrow
			    		// below.
			    		TestSequenceRequestWrapper requestWrapper = jacksonObjectMapper.readValue(data.getRequestJson(), TestSequenceRequestWrapper.class);
						LOG.debug("requestWrapper="+requestWrapper);
			    		TestSequenceResponseWrapper responseWrapper = jacksonObjectMapper.readValue(data.getResponseJson(), TestSequenceResponseWrapper.class);
						LOG.debug("responseWrapper="+responseWrapper);
			    		if (requestWrapper != null) {
			    			AssessmentTestSequenceRequest request = requestWrapper.getAssessmentTestSequenceRequest();
			    			// Test id and initial theta are overwritten by each test-sequence
			    			// record, so the values from the last such record remain.
			    			output.setTestID(request.getAssessmentTestId());
			    			output.setInitTheta(request.getCandidateInitialAbility());
			    		}				
						if (responseWrapper != null) {
							AssessmentTestSequenceResponse response = responseWrapper.getAssessmentTestSequenceResponse();
							output.setStudentID(response.getCandidateId());
							DebugTraceData debug = response.getDebugTraceData();
							if (debug != null) {
								// Per-item values come only from the debug trace; without it, the
								// item keeps only its default fields.
								item.setTheta(debug.getCurrentTheta());
								item.setSem(debug.getCurrentSem());
								item.setRunTime(debug.getCoreEngineTimeRun());
								// Uses the measured REST round trip when both timestamps are
								// present, otherwise falls back to the engine's own run time.
								if (requestTime != null && responseTime != null) {
									item.setRestRunTime(responseTime.getMillis() - requestTime.getMillis());
								} else {
									item.setRestRunTime(debug.getCoreEngineTimeRun());
								}
								item.setItemID(response.getCurrentItemId());
								List<AssessmentTestState> states = debug.getAssessmentTestState();
								String stimulusId = "";
								// Looks up the stimulus of the presented item in the test state
								// list; if no state entry matches, the stimulus id stays the empty
								// string.
								for (AssessmentTestState state : states) {
									if (state.getItemId() != null && item.getItemID() != null && item.getItemID().equals(state.getItemId())) {
										stimulusId = state.getStimulusId();
										break;
									}
								}
								item.setStimulusID(stimulusId);
								// The score is unknown at this point and is filled in later from
								// the candidate-result record.
								item.setScore(null);
								item.setRespTime(debug.getRespTimeTotal());
							} else {
								LOG.error("Debug data is null. Need to turn on debug.");
							}
						}
						// The first item is kept even without an item id, but later ones without
						// an id are dropped. For example, with three sequence calls where the last
						// has no current item, two items are kept.
						if (items.size() > 0 && item.getItemID() == null) {
							item = null;
						}
						
					} else if (requestUrl.indexOf("ota-candidate-result") > 0) {
						candidateResultCount++;
						if (requestTime != null && responseTime != null) {
							output.setFinalRestScoringTime(responseTime.getMillis() - requestTime.getMillis());
						}
						// A result record never adds an item row.
						item = null;
			    		CandidateResultRequestWrapper requestWrapper = jacksonObjectMapper.readValue(data.getRequestJson(), CandidateResultRequestWrapper.class);
						LOG.debug("requestWrapper="+requestWrapper);
			    		CandidateResultResponseWrapper responseWrapper = jacksonObjectMapper.readValue(data.getResponseJson(), CandidateResultResponseWrapper.class);
						LOG.debug("responseWrapper="+responseWrapper);
						if (requestWrapper != null) {
			    			CandidateResult request = requestWrapper.getCandidateResult();		
			    			List<ItemResult> itemResults = request.getAssessmentResult().getItemResults();
			    			int index = 0;
			    			// Scores are matched to items by position: items[i] gets
			    			// itemResults[i]'s raw score. With three items and two results, the
			    			// third item's score stays null.
			    			for (SimulacrumCandidateOutputItem itm : items) {
			    				if (itemResults != null && index < itemResults.size() && itemResults.get(index) != null) {
			    					itm.setScore(itemResults.get(index).getRawScore());
			    				}
			    				index++;
			    			}
						}
						if (responseWrapper != null) {
							CandidateResult response = responseWrapper.getCandidateResult();
							if (response.getResultDebugData() != null) {
								output.setFinalScoringTime(response.getResultDebugData().getScoringTimeRun());
							}
							// The response must carry an assessment result with a test result and
							// an overall score, since these are dereferenced without null checks.
							TestResult testResult = response.getAssessmentResult().getTestResult();
							output.setScoreAvailable(testResult.getScoreAvailable());
							output.setOverallScoreReport(testResult.getOverallScore().getReport());
							output.setOverallScoreNumItems(testResult.getOverallScore().getItemCount());
							output.setOverallScoreRawScore(testResult.getOverallScore().getRawScore());
							output.setOverallScoreScaleScore(testResult.getOverallScore().getScaleScore());
							output.setOverallScorePerformanceLevel(testResult.getOverallScore().getPerformanceLevel());
							output.setOverallScoreTheta(testResult.getOverallScore().getTheta());
							output.setOverallScoreSem(testResult.getOverallScore().getSem());
							// The final theta, SEM and test length repeat the overall score's
							// theta, SEM and item count.
							output.setFinalTheta(testResult.getOverallScore().getTheta());
							output.setFinalSem(testResult.getOverallScore().getSem());
							output.setFinalTestLength(testResult.getOverallScore().getItemCount());
							
							List<SubScore> subScores = testResult.getSubScores();
							List<SimulacrumCandidateOutputSubscore> subscores = new ArrayList<SimulacrumCandidateOutputSubscore>();
							// Copies each subscore field by field into the output type, keeping
							// the order of the response.
							for (SubScore subscore : subScores) {
								SimulacrumCandidateOutputSubscore score = new SimulacrumCandidateOutputSubscore();
								score.setCategory(subscore.getCategoryId());
								score.setReport(subscore.getReport());
								score.setNumItems(subscore.getItemCount());
								score.setRawScore(subscore.getRawScore());
								score.setScaleScore(subscore.getScaleScore());
								score.setPerformanceLevel(subscore.getPerformanceLevel());
								score.setTheta(subscore.getTheta());
								score.setSem(subscore.getSem());
								subscores.add(score);
							}
							output.setSubscores(subscores);
						}
					} else {
						// Any other endpoint, for example exposure reporting, only increments a
						// counter.
						candidateExposureCount++;
						// ignore candidate exposure endpoint
					}
				} catch (IOException e) {
					LOG.error(e.toString());
					e.printStackTrace();
					// Rethrown after logging, so one malformed record fails the whole summary
					// rather than being skipped.
					throw e;
				}
				
				// Items are added only after the record has been fully processed, so a record that
				// threw never contributes a partial item.
				if (item != null) {
					items.add(item);
				}
			}
			// The item list and counts are set once, after all records have been processed.
			output.setItems(items);
			output.setCandidateExposureCount(candidateExposureCount);
			output.setCandidateResultCount(candidateResultCount);
			output.setTestSequenceCount(testSequenceCount);
		}
		return output;
	}
    
    /*
     * @param assessmentTestId    test catalog id in configuration
     * @param name            (Optional) If empty, original file name is used as the simulacrum file name.
     * @param file    the simulation candidate data file
     * @returns String response message
     */
    @RequestMapping(value="/upload", method= RequestMethod.POST)
    public @ResponseBody
    String handleFileUpload(@RequestParam("assessmentTestId") String assessmentTestId, @RequestParam("name") String name,
    						@RequestParam("file") MultipartFile file) {
    
    	// A blank name falls back to the uploaded file's original name.
    	if (name == null || "".equals(name.trim())) {
    		name = file.getOriginalFilename();
    	}
    	
    	if (assessmentTestId == null || "".equals(assessmentTestId.trim())) {
    		// A blank test id falls back to a fixed default id.
    		assessmentTestId = "3883";
    	}
    	
		LOG.info("name="+name);
        // An empty upload skips parsing entirely and returns a failure message without touching
        // the queue.
        if (!file.isEmpty()) {
        	SimulacrumCSVParser parser = null;
            try {
                // The parser reads the uploaded file and is tagged with the test id and name; it
                // is closed in the finally block whether or not parsing succeeds.
                parser = SimulacrumCSVParserFactory.getSimulacrumCSVParser(file, assessmentTestId, name);
                List<SimulacrumCandidateResponse> simulacrumCandidateResponses = parser.extractSimulacrumCandidateResponses();

        		Collection<String> messageBatch = new ArrayList<>();        		
                for (SimulacrumCandidateResponse candidateResponse : simulacrumCandidateResponses) {
                    LOG.debug(candidateResponse);
            		// Each candidate response becomes one JSON queue message.
            		String jsonPayload = jacksonObjectMapper.writeValueAsString(candidateResponse);
            		LOG.info("CandidateId="+ candidateResponse.getCandidateId() + " json=" + jsonPayload);
            		
            		messageBatch.add(jsonPayload);
            		// Sends as soon as BATCH_SIZE messages are collected; for example, 7
            		// candidates go out as sends of 3, 3 and then 1 after the loop.
            		if (messageBatch.size() == BATCH_SIZE) {
                    	// Sending messages in batch
                        SendMessageBatchResult sendMessageResult = amazonSQSService.sendMessagesToSimulacrumCandidatesQueue(messageBatch);
                        LOG.info("In sendMessagesToSimulacrumCandidatesQueue: successful=" + sendMessageResult.getSuccessful().size() + " failed=" + sendMessageResult.getFailed().size());
            			// Starts a new batch for the next messages.
            			messageBatch = new ArrayList<>();
            		}                    
                }

        		// clean up leftover messages if not 0 and less than batch size
        		if (messageBatch.size() > 0) {
                    // Sends the remainder that did not fill a full batch; with an exact multiple
                    // of BATCH_SIZE, nothing is left and this is skipped.
                    SendMessageBatchResult sendMessageResult = amazonSQSService.sendMessagesToSimulacrumCandidatesQueue(messageBatch);
                    LOG.info("In sendMessagesToSimulacrumCandidatesQueue: successful=" + sendMessageResult.getSuccessful().size() + " failed=" + sendMessageResult.getFailed().size());
        			messageBatch.clear();
        		}

                // Success only means the sends returned; the per-message failure count is logged,
                // not returned to the caller.
                return "You successfully uploaded " + escapeHtml(name) + "!";
            } catch (Exception e) {
            	e.printStackTrace();
                // Any exception is turned into an HTML-escaped message; batches already sent
                // before the failure stay on the queue.
                return "You failed to upload " + escapeHtml(name) + " with error: " + escapeHtml(e.getMessage());
            } finally {
            	try {
            		// Closing is guarded because the parser stays null if the factory call threw.
            		if (parser != null) {
            			parser.close();
            		}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
        } else {
            return "You failed to upload " + escapeHtml(name) + " because the file was empty.";
        }
    }
    
    /*
     * @param assessmentTestId    test catalog id in configuration
     * @param name            (Optional) If empty, default file name is used as the simulacrum file name.
     * @returns String response message
     */
    @RequestMapping(value="/uploadfroms3", method= RequestMethod.POST)
    public @ResponseBody
    String handleFileUploadFromS3(@RequestParam("assessmentTestId") String assessmentTestId, @RequestParam("name") String name) {
    
    	if (assessmentTestId == null || "".equals(assessmentTestId.trim())) {
    		assessmentTestId = "3883";
    	}
    	if (name == null || "".equals(name.trim())) {
    		// A blank name defaults to a fixed prefix followed by the test id.
    		name = "Acuity_Shadow_CAT_Simulated_Data_" + assessmentTestId ;
    	}
    	
    	LOG.info("name="+ name);
    	
    	// The S3 file is located by test id, this asset key and the csv extension.
    	final String assetKey = "Simulated_Data";
    	final String extension = "csv";
    	SimulacrumCSVParser parser = null;
    	try {
            String simulationFileString = amazonS3Service.getSimulationFileAsString(assessmentTestId, assetKey, extension, "simulation data file");
            // A null or whitespace-only file is reported as empty, and the parser is never
            // created.
            if (simulationFileString != null && !"".equals(simulationFileString.trim())) {
                parser = SimulacrumCSVParserFactory.getSimulacrumCSVParser(simulationFileString, assessmentTestId, name);
                List<SimulacrumCandidateResponse> simulacrumCandidateResponses = parser.extractSimulacrumCandidateResponses();

            	Collection<String> messageBatch = new ArrayList<>();        		
                for (SimulacrumCandidateResponse candidateResponse : simulacrumCandidateResponses) {
                    LOG.debug(candidateResponse);
            		String jsonPayload = jacksonObjectMapper.writeValueAsString(candidateResponse);
            		LOG.info("CandidateId="+ candidateResponse.getCandidateId() + " json=" + jsonPayload);
            		
            		messageBatch.add(jsonPayload);                    
            		if (messageBatch.size() == BATCH_SIZE) {
                    	// Sending messages in batch
            			SendMessageBatchResult sendMessageResult = amazonSQSService.sendMessagesToSimulacrumCandidatesQueue(messageBatch);
                        LOG.info("In sendMessagesToSimulacrumCandidatesQueue: successful=" + sendMessageResult.getSuccessful().size() + " failed=" + sendMessageResult.getFailed().size());
            			messageBatch = new ArrayList<>();
            		}                    
                }

        		// clean up leftover messages if not 0 and less than batch size
        		if (messageBatch.size() > 0) {
        			SendMessageBatchResult sendMessageResult = amazonSQSService.sendMessagesToSimulacrumCandidatesQueue(messageBatch);
                    LOG.info("In sendMessagesToSimulacrumCandidatesQueue: successful=" + sendMessageResult.getSuccessful().size() + " failed=" + sendMessageResult.getFailed().size());
        			messageBatch.clear();
        		}
        		
                return "You successfully uploaded " + escapeHtml(name) + "!";
            } else {
                return "You failed to upload " + escapeHtml(name) + " because the file was empty.";
            }
        } catch (Exception e) {
        	e.printStackTrace();
            return "You failed to upload " + escapeHtml(name) + " with error: " + escapeHtml(e.getMessage());
        } finally {
        	try {
        		if (parser != null) {
        			parser.close();
        		}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
    }
    
    /*
     * @param assessmentTestId    test catalog id in configuration
     * @param name            (Optional) If empty, default file name is used as the simulacrum file name.
     * @returns String response message
     */
    @RequestMapping(value="/uploadfroms3random", method= RequestMethod.POST)
    public @ResponseBody
    String handleFileUploadFromS3Random(@RequestParam("assessmentTestId") String assessmentTestId, @RequestParam("name") String name) {
    
    	LOG.info("************candidateRequestInterval="+candidateRequestInterval + " ms");
    	if (assessmentTestId == null || "".equals(assessmentTestId.trim())) {
    		assessmentTestId = "3883";
    	}
    	if (name == null || "".equals(name.trim())) {
    		name = "Acuity_Shadow_CAT_Simulated_Data_" + assessmentTestId ;
    	}
    	
    	LOG.info("name="+ name);
    	
    	final String assetKey = "Simulated_Data";
    	final String extension = "csv";
    	SimulacrumCSVParser parser = null;
    	// Starts at BATCH_SIZE and switches to BATCH_SIZE_RANDOM once random numbers are in use.
    	int batchSize = BATCH_SIZE;
    	try {
            String simulationFileString = amazonS3Service.getSimulationFileAsString(assessmentTestId, assetKey, extension, "simulation data file");
            if (simulationFileString != null && !"".equals(simulationFileString.trim())) {
                parser = SimulacrumCSVParserFactory.getSimulacrumCSVParser(simulationFileString, assessmentTestId, name);
                List<SimulacrumCandidateResponse> simulacrumCandidateResponses = parser.extractSimulacrumCandidateResponses();
                
                // A second file with per-candidate random numbers, keyed by candidate id, is read
                // from S3 for the same test id.
                String fileStr = amazonS3Service.getSimulationFileAsString(assessmentTestId, "Random", extension, "simulation random number file");
                SimulacrumRandomNumberCSVParser randomNumberParser = SimulacrumCSVParserFactory.getSimulacrumRandomNumberCSVParser(fileStr);
                Map<String, Map<String,Double>> allCandidatesRandomMap = randomNumberParser.extractRandomNumbers();
                
            	Collection<String> messageBatch = new ArrayList<>();
                	
                for (SimulacrumCandidateResponse candidateResponse : simulacrumCandidateResponses) {
                	
                    LOG.debug(candidateResponse);
                    
                    // With a non-empty random map, the batch size drops to 1 and stays there for
                    // the rest of the loop; a candidate with no entry gets null random numbers
                    // from the map lookup.
                    if (allCandidatesRandomMap != null && allCandidatesRandomMap.size() > 0)  {
                    	batchSize = BATCH_SIZE_RANDOM;
                    	candidateResponse.setRandomNumbers(allCandidatesRandomMap.get(candidateResponse.getCandidateId()));
                    }
            		String jsonPayload = jacksonObjectMapper.writeValueAsString(candidateResponse);
            		LOG.info("CandidateId="+ candidateResponse.getCandidateId() + " json=" + jsonPayload);
            		
            		messageBatch.add(jsonPayload);                    
            		if (messageBatch.size() == batchSize) {
                    	// Sending messages in batch
                        SendMessageBatchResult sendMessageResult = amazonSQSService.sendMessagesToSimulacrumCandidatesQueue(messageBatch);
                        LOG.info("In sendMessagesToSimulacrumCandidatesQueue: successful=" + sendMessageResult.getSuccessful().size() + " failed=" + sendMessageResult.getFailed().size());
            			messageBatch = new ArrayList<>();
            		}
            		
            		LOG.info("Go to sleep for " + candidateRequestInterval + " ms");
                	// Pauses after every candidate, whether or not a send happened; for example, a
                	// 500 ms interval with 10 candidates adds about 5 seconds to the request, and
                	// an interrupt lands in the generic catch.
                	Thread.sleep(candidateRequestInterval.intValue());
            		
                }
        		// clean up leftover messages if not 0 and less than batch size
        		if (messageBatch.size() > 0) {
                    SendMessageBatchResult sendMessageResult = amazonSQSService.sendMessagesToSimulacrumCandidatesQueue(messageBatch);
                    LOG.info("In sendMessagesToSimulacrumCandidatesQueue: successful=" + sendMessageResult.getSuccessful().size() + " failed=" + sendMessageResult.getFailed().size());
        			messageBatch.clear();
        		}
        		
        		
                return "You successfully uploaded " + escapeHtml(name) + "!";
            } else {
                return "You failed to upload " + escapeHtml(name) + " because the file was empty.";
            }
        } catch (Exception e) {
        	e.printStackTrace();
            return "You failed to upload " + escapeHtml(name) + " with error: " + escapeHtml(e.getMessage());
        } finally {
        	try {
        		if (parser != null) {
        			parser.close();
        		}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
    }
    
    
    /**
     * Builds per-item and per-stimulus exposure rows for a configuration from two S3 matrices and
     * returns them as a downloadable CSV.
     */
    @RequestMapping(value="/exportitemusage", method= RequestMethod.POST)
    public ResponseEntity<String> handleExportItemUsage(@RequestParam(value = "configId") String configId) {

    	LOG.info("configId=" + configId);
    	
    	try {
			AggregatedExposureMatrix aeMatrix = amazonS3Service.readAggregatedExposureMatrixFile(configId);	
			// The two JSON strings are produced only for the log and do not affect the CSV.
			String json = gson.toJson(aeMatrix);
			LOG.info("aeMatrix json=" + json);
			
			StringBuffer buf = new StringBuffer();
    		ProbabilityMatrix pMatrix = amazonS3Service.readProbabilityMatrixFile(configId);
            json = gson.toJson(pMatrix);
            LOG.info("pMatrix json=" + json);
            
			List<SimulacrumItemUsage> list = generateSimulacrumItemUsage(aeMatrix, pMatrix);
			SimulacrumCSVPrinter printer = SimulacrumCSVParserFactory.getSimulacrumCSVPrinter(buf);
			printer.printSimulacrumItemUsage(list);		
			
			HttpHeaders header = new HttpHeaders();
			header.setContentType(new MediaType("text", "csv"));
			// The config id is placed in the file name as given, with no character replacement.
			header.set("Content-Disposition", "attachment; filename=Simulation_Item_Usage_"+ configId + ".csv");
			header.setContentLength(buf.length());

			return new ResponseEntity<String>(buf.toString(), header, HttpStatus.OK);
		} catch (DataAccessBaseException | IOException e) {
			e.printStackTrace();
			return new ResponseEntity<>(e.getMessage(), HttpStatus.OK);
		}
    	
    }
    
	/**
	 * Builds one row per item and then one per stimulus. Each row holds the overall exposure rate
	 * and, for each ability band, the observed exposure rate and the matching probability from the
	 * probability matrix. Returns an empty list if either matrix is null.
	 */
	private List<SimulacrumItemUsage> generateSimulacrumItemUsage(AggregatedExposureMatrix aeMatrix,
			ProbabilityMatrix pMatrix) {
		List<SimulacrumItemUsage> returnList = new ArrayList<>();
		if (aeMatrix != null && pMatrix != null) {
			int totalVisited = aeMatrix.getTotalCandidatesJ();
			Map<Integer /* bandN */, Integer /* candidatesJ */> candidatesPerBandN = aeMatrix.getCandidatesPerBandN();
			Map<String /* itemId */, Integer /* candidatesJ */> candidatesPerItemJ = aeMatrix.getCandidatesPerItemJ();
			Map<String /* stimulusId */, Integer /* candidatesJ */> candidatesPerStimulusJ = aeMatrix
					.getCandidatesPerStimulusJ();
			Map<Integer /* bandA */, Map<String /* itemId */, Integer /* candidatesJA */>> candidatesPerItemAndBandAlpha = aeMatrix
					.getCandidatesPerItemAndBandAlpha();
			Map<Integer /* bandA */, Map<String /* stimulusId */, Integer /* candidatesJA */>> candidatesPerStimulusAndBandAlpha = aeMatrix
					.getCandidatesPerStimulusAndBandAlpha();
			Table<Integer /* bandA */, String /* itemId */, Double /* prob */> itemsTable = pMatrix.getItemsTable();
			Table<Integer /* bandA */, String /* stimulusId */, Double /* prob */> stimulusTable = pMatrix
					.getStimulusTable();
			// Bands are assumed to be numbered 1 through the number of entries in
			// candidatesPerBandN; a band id outside that range is never visited.
			int numOfBands = candidatesPerBandN.size();
			LOG.info("numOfBands=" + numOfBands);
			// generate item rows
			for (String itemId : candidatesPerItemJ.keySet()) {
				SimulacrumItemUsage row = new SimulacrumItemUsage();
				row.setType("ITM");
				row.setID(itemId);
				row.setTotalVisited(totalVisited);
				int itemVisited = candidatesPerItemJ.get(itemId);
				row.setItemVisited(itemVisited);
				// Overall rate is the candidates who saw the item divided by all candidates; 12 of
				// 40 gives 0.3.
				double overallExpoRate = ((double) itemVisited) / totalVisited;
				row.setOverallExpoRate(overallExpoRate);
				List<Double> expoRateBands = new ArrayList<>();
				List<Double> probBands = new ArrayList<>();
				for (int bandId = 1; bandId <= numOfBands; bandId++) {
					Map<String, Integer> map = candidatesPerItemAndBandAlpha.get(bandId);
					// The count is unboxed into a double, so every band map must hold an entry for
					// every item; a missing band or item throws a NullPointerException.
					double expoRate = map.get(itemId);
					// An empty band yields a rate of 0.0 instead of dividing by zero; otherwise,
					// for example, 6 of 20 candidates in band 2 gives 0.3.
					if (candidatesPerBandN.get(bandId) == 0 ) {
						expoRate = 0.0;
					} else {
						expoRate = expoRate / candidatesPerBandN.get(bandId);
					}
					expoRateBands.add(expoRate);
					Map<String, Double> probmap = itemsTable.rowMap().get(bandId);
					// The probability table must have a row for each band and a value for each
					// item, for the same unboxing reason as above.
					double prob = probmap.get(itemId);
					probBands.add(prob);
				}
				row.setExpoRateBands(expoRateBands);
				row.setProbBands(probBands);
				returnList.add(row);
			}
			LOG.info("returnList ITM size=" + returnList.size());
			// generate stimulus rows
			for (String stimulusId : candidatesPerStimulusJ.keySet()) {
				SimulacrumItemUsage row = new SimulacrumItemUsage();
				row.setType("STM");
				row.setID(stimulusId);
				row.setTotalVisited(totalVisited);
				int itemVisited = candidatesPerStimulusJ.get(stimulusId);
				row.setItemVisited(itemVisited);
				double overallExpoRate = ((double) itemVisited) / totalVisited;
				row.setOverallExpoRate(overallExpoRate);
				List<Double> expoRateBands = new ArrayList<>();
				List<Double> probBands = new ArrayList<>();
				for (int bandId = 1; bandId <= numOfBands; bandId++) {
					Map<String, Integer> map = candidatesPerStimulusAndBandAlpha.get(bandId);
					double expoRate = map.get(stimulusId);
					if (candidatesPerBandN.get(bandId) == 0 ) {
						expoRate = 0.0;
					} else {
						expoRate = expoRate / candidatesPerBandN.get(bandId);
					}
					expoRateBands.add(expoRate);
					Map<String, Double> probmap = stimulusTable.rowMap().get(bandId);
					double prob = probmap.get(stimulusId);
					probBands.add(prob);
				}
				row.setExpoRateBands(expoRateBands);
				row.setProbBands(probBands);
				returnList.add(row);
			}
			LOG.info("returnList ITM/STM size=" + returnList.size());
			return returnList;
		}
		return returnList;
	}

	
    /**
     * Same HTML dump as /exportrequestresponse, but selects trace records by agent id and agent
     * timestamp instead of by session.
     */
    @RequestMapping(value="/export", method= RequestMethod.POST)
    public @ResponseBody
    String handleFileExport(@RequestParam("agentId") String agentId, @RequestParam("agentTimestamp") String agentTimestamp) {

    	LOG.info("agentId=" + agentId);
    	LOG.info("agentTimestamp=" + agentTimestamp);
    	
    	List<TraceLogData> traceLogDataList = null;
    	try {
			traceLogDataList = dynamoService.findTraceLogData(agentId,agentTimestamp);
			
			StringBuffer buf = new StringBuffer();
    		if (traceLogDataList.size() != 0) {
    			int count = 1;
    			for (TraceLogData data : traceLogDataList) {
    				buf.append("**************" + count);
    				buf.append("=").append(data != null? escapeHtml(data.getAgentId()) : "null");
    				buf.append("=").append(data != null? escapeHtml(data.getAgentTimestamp()) : "null");
    				buf.append(" request =").append(data!= null? escapeHtml(data.getRequestJson()) : "null");
    				buf.append("<br/>");
    				buf.append("**************" + count);
    				buf.append("=").append(data != null? escapeHtml(data.getAgentId()) : "null");
    				buf.append("=").append(data != null? escapeHtml(data.getAgentTimestamp()) : "null");
    				buf.append(" response =").append(data!= null? escapeHtml(data.getResponseJson()) : "null");
    				buf.append("<br/>");
    				
    				count++;
    			}
    		} else {
    			buf.append("Not found!");
    		}
    		return buf.toString();
		} catch (DataAccessBaseException e) {
			e.printStackTrace();
			return e.getMessage();
		}
    }
    
    /**
     * Escapes the string form of any value for HTML; null stays null, which StringBuffer.append
     * then prints as "null".
     */
    private static String escapeHtml(Object value) {
        return value != null ? HtmlUtils.htmlEscape(value.toString()) : null;
    }

    private static String readFile(String file) throws IOException {
        BufferedReader reader = new BufferedReader(new FileReader(file));
        String line = null;
        StringBuilder stringBuilder = new StringBuilder();
        String ls = System.getProperty("line.separator");

        while((line = reader.readLine()) != null) {
            stringBuilder.append(line);
            stringBuilder.append(ls);
        }
        reader.close();

        return stringBuilder.toString();
    }
    
	/**
	 * Accessors for the injected collaborators; they return the shared instances.
	 */
	public AmazonSQSService getAmazonSQSService() {
		return amazonSQSService;
	}

	public DynamoService getDynamoService() {
		return dynamoService;
	}

	public ObjectMapper getJacksonObjectMapper() {
		return jacksonObjectMapper;
	}
    

}
