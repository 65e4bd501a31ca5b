/*
 * Turns a headed CSV of simulated test takers into one SimulacrumCandidateResponse per data row.
 * Beyond the three fixed columns, of which student id and start ability are read, the file is read
 * as groups of item id, raw score and think time columns named I1, R1, RT1, I2 and so on. Each
 * group becomes a SimulacrumItemResponse keyed by its item id. Each candidate's session id joins
 * the prefix set at construction with the student id. The parser is supplied by the caller, and
 * close releases it.
 */
package com.bellavel.dpg.ota.sc.simulacrum.loader;

import com.bellavel.dpg.ota.sc.common.bean.json.SimulacrumCandidateResponse;
import com.bellavel.dpg.ota.sc.common.bean.json.SimulacrumItemResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.csv.CSVParser;
import org.apache.commons.csv.CSVRecord;
import org.apache.log4j.Logger;

public class SimulacrumCSVParser {
	private static final Logger LOG = Logger.getLogger(SimulacrumCSVParser.class);
	public final static String HEADER_SCHOOL_ID = "SchoolID";
	public final static String HEADER_STUDENT_ID = "StudentID";
	public final static String HEADER_START_ABILITY = "StartAbility";

	private static final String SESSION_PREFIX = "UPLOADED_SESSION_NO_FILENAME";
	
	private CSVParser parser;
	/**
	 * Without a file name the prefix stays SESSION_PREFIX with no separator, so student S1 gets
	 * the session id UPLOADED_SESSION_NO_FILENAMES1.
	 */
	private String fileName = SESSION_PREFIX;
	private String assessmentTestId = "3883";
	
	public SimulacrumCSVParser(CSVParser parser) {
		this.parser = parser;
	}
	
	public SimulacrumCSVParser(CSVParser parser, String assessmentTestId) {
		this.parser = parser;
		this.assessmentTestId = assessmentTestId;
	}
	
	public SimulacrumCSVParser(CSVParser parser, String assessmentTestId, String fileName) {
		this.parser = parser;
		this.assessmentTestId = assessmentTestId;
		// Only an extension after a non-leading dot is cut: report.v2.csv becomes report.v2 and
		// then report.v2|, while .csv keeps its dot because lastIndexOf returns 0 there.
		if (fileName.lastIndexOf(".") > 0) {
			fileName = fileName.substring(0, fileName.lastIndexOf("."));
		}
		
		this.fileName = fileName + "|";
	}
	
	public List<SimulacrumCandidateResponse> extractSimulacrumCandidateResponses() throws IOException {
		List<SimulacrumCandidateResponse> simulacrumCandidateResponses = new ArrayList<SimulacrumCandidateResponse>();
		
		// Integer division drops stray columns: 12 headers give (12-3)/3 = 3 items, and 13 headers
		// also give 3.
		int numberOfColumnHeaders = parser.getHeaderMap().size();
		LOG.info("Total number of column headers = " + numberOfColumnHeaders);
		// Each item contributes three columns (I, R, RT) beyond the three fixed columns
		int numberOfItems = (numberOfColumnHeaders - 3) / 3;
		LOG.info("Number of items in simulation data = " + numberOfItems);
		
		for ( CSVRecord record : parser ) {
			//SimulacrumCandidateResponse
			String candidateId = record.get(HEADER_STUDENT_ID);
			LOG.debug("StartAbility=" + record.get(HEADER_START_ABILITY));
			SimulacrumCandidateResponse candidateResponse = new SimulacrumCandidateResponse();
			candidateResponse.setAssessmentTestId(assessmentTestId);
			candidateResponse.setCandidateId(candidateId);
			// A non-numeric start ability makes Double.valueOf throw NumberFormatException, which
			// ends the whole extraction with no list returned.
			Double candidateInitialAbility = Double.valueOf(record.get(HEADER_START_ABILITY));
			candidateResponse.setCandidateInitialAbility(candidateInitialAbility);
			String tdsSessionId = fileName + candidateId;
			candidateResponse.setTdsSessionId(tdsSessionId);
			
			//SimulacrumItemResponse
			Map<String,SimulacrumItemResponse> itemResponses = new HashMap<String,SimulacrumItemResponse>();
			// Entries are keyed by item id, so a row that repeats an item id keeps only the last
			// score and think time for it, and the map can hold fewer than numberOfItems entries.
			for (int i = 1; i <= numberOfItems; i++) {
				SimulacrumItemResponse itemResponse = new SimulacrumItemResponse();
				String itemIdHeader = "I" + i;
				String responseHeader = "R" + i;
				String responseTimeHeader = "RT" + i;
				
				String itemId = record.get(itemIdHeader);
				Integer rawScore = Integer.valueOf(record.get(responseHeader));
				Long thinkTime = Long.valueOf(record.get(responseTimeHeader));
				
				itemResponse.setRawScore(rawScore);
				itemResponse.setThinkTime(thinkTime);
				
				itemResponses.put(itemId, itemResponse);
			}
			LOG.debug("itemResponses.size()=" + itemResponses.size());
			candidateResponse.setItemResponses(itemResponses);
			simulacrumCandidateResponses.add(candidateResponse);
		}
		
		return simulacrumCandidateResponses;
	}
	
	public void close() throws IOException {
		parser.close();
	}
}
