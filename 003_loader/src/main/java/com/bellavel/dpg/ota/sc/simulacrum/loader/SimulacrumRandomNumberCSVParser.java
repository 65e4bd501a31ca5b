/*
 * Reads a headed CSV of per-candidate random numbers into a map from student id to a map of column
 * name to value. Each row's test config id and student id come from named columns. Every later
 * column is parsed as a Double under its header name. The header map is logged once before the
 * rows are read.
 */
package com.bellavel.dpg.ota.sc.simulacrum.loader;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.csv.CSVParser;
import org.apache.commons.csv.CSVRecord;
import org.apache.log4j.Logger;

public class SimulacrumRandomNumberCSVParser {
	private static final Logger LOG = Logger.getLogger(SimulacrumRandomNumberCSVParser.class);
	public final static String HEADER_TEST_CONFIG_ID = "TestConfigID";
	public final static String HEADER_STUDENT_ID = "StudentID";

	private CSVParser parser;
	
	public SimulacrumRandomNumberCSVParser(CSVParser parser) {
		this.parser = parser;
	}
	
	public Map<String,Map<String,Double>> extractRandomNumbers() throws IOException {
		Map<String,Map<String,Double>> allCandidatesRandomMap = new HashMap<String,Map<String,Double>>(); 
		
		int numberOfColumnHeaders = parser.getHeaderMap().size();
		LOG.info("Total number of column headers = " + numberOfColumnHeaders);
		Map<String,Integer> headerMap = parser.getHeaderMap();
		Iterator<String> iterator = headerMap.keySet().iterator();
		while (iterator.hasNext()) {
			String key = iterator.next();
			Integer value = headerMap.get(key);
			LOG.info(key + "=" + value);
		}
		
		String studentID = null;
		// A later row with the same student id replaces the earlier map, so each student keeps one
		// set of values. The test config id is only logged.
		for ( CSVRecord record : parser ) {
			String testConfigID = record.get(HEADER_TEST_CONFIG_ID);
			studentID = record.get(HEADER_STUDENT_ID);
			LOG.debug("testConfigID=" + testConfigID + " studentID=" + studentID);
			String key;
			Integer headerValue;
			Map<String,Double> candidateRandomMap = new HashMap<String,Double>();
			iterator = headerMap.keySet().iterator();
			while (iterator.hasNext()) {
				key = iterator.next();
				headerValue = headerMap.get(key);
				// The first two columns are the test config and student ids; only the value
				// columns after them are parsed as numbers.
				if (headerValue >= 2) {
					// With header TestConfigID,StudentID,A,B and row T1,S1,0.25,0.75, columns 2
					// and 3 give S1 -> {A=0.25, B=0.75}. A non-numeric cell throws
					// NumberFormatException.
					Double prob = Double.valueOf(record.get(headerValue.intValue()));
					LOG.debug(key + "=" + headerValue + "=" + prob);
					candidateRandomMap.put(key, prob);
				}
			}
			LOG.info("studentID=" + studentID + " candidateRandomMap.size()=" + candidateRandomMap.size());
			if (studentID != null) {
				allCandidatesRandomMap.put(studentID, candidateRandomMap);
			}
		}
		LOG.info("allCandidatesRandomMap.size()=" + allCandidatesRandomMap.size());
		return allCandidatesRandomMap;
	}
	
	public void close() throws IOException {
		parser.close();
	}
}
