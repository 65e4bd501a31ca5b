/*
 * Writes simulation results as wide CSV tables: one header row, then one row per candidate or per
 * item usage record. Repeated per-item and per-band values are spread across numbered columns.
 * Their count is fixed from the input list before the header is printed. Shorter rows are padded
 * with empty strings so that every column lines up. Each print method closes the wrapped printer
 * when done, so an instance serves a single table.
 */
package com.bellavel.dpg.ota.sc.simulacrum.loader;

import com.bellavel.dpg.ota.sc.common.bean.json.SimulacrumCandidateOutput;
import com.bellavel.dpg.ota.sc.common.bean.json.SimulacrumCandidateOutputItem;
import com.bellavel.dpg.ota.sc.common.bean.json.SimulacrumCandidateOutputSubscore;
import com.bellavel.dpg.ota.sc.common.bean.json.SimulacrumItemUsage;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.csv.CSVPrinter;
import org.apache.log4j.Logger;

public class SimulacrumCSVPrinter {
	private static final Logger LOG = Logger.getLogger(SimulacrumCSVPrinter.class);
	
	/**
	 * Each print call resets these for its own instance. The initial values only matter before
	 * the first call.
	 */
	private int numOfItems = 35;
	private int numOfSubscores = 6;
	private int numOfBands = 10;
	
	private CSVPrinter printer;
	
	public SimulacrumCSVPrinter(CSVPrinter printer) {
		this.printer = printer;
	}
	
	/**
	 * Lays out item values as eight column blocks, each numOfItems wide (theta, sem, run time,
	 * REST run time, item id, stimulus id, score, response time), then eight overall-score columns
	 * and eight columns per subscore. With item counts 3 and 5 and two subscores, numOfItems is 5
	 * and the header has 12 + 40 + 8 + 16 = 76 columns. The 3-item candidate gets two blank cells
	 * in each block. An empty list fails at list.get(0) before anything is written.
	 */
	public void printSimulacrumCandidateOutput(List<SimulacrumCandidateOutput> list) throws IOException {
		//get numOfItems and numOfSubscores
		SimulacrumCandidateOutput firstOutput = list.get(0);
		numOfItems = firstOutput.getItems().size();
		// a later candidate with a longer test widens the item columns of every row
		for (SimulacrumCandidateOutput output : list) {
			numOfItems = Math.max(numOfItems, output.getItems().size());
		}
		// Subscore columns come from the first candidate only. Null subscores there give zero
		// subscore columns.
		numOfSubscores = firstOutput.getSubscores() == null ? 0 : firstOutput.getSubscores().size();
		
		List<String> headers = new ArrayList<String>();
		headers.add("testID");
		headers.add("studentID");
		headers.add("testSequenceCount");
		headers.add("candidateExposureCount");
		headers.add("candidateResultCount");
		headers.add("initTheta");
		headers.add("finalTheta");
		headers.add("finalSEM");
		headers.add("finalScoringTime");
		headers.add("finalScoringTime(REST)");
		headers.add("finalTestLength");
		headers.add("totalRespTime");
		
		for(int i=1;i<=numOfItems;i++) {
			headers.add("theta_"+i);
		}
		
		for(int i=1;i<=numOfItems;i++) {
			headers.add("sem_"+i);
		}
		
		for(int i=1;i<=numOfItems;i++) {
			headers.add("run_time_"+i);
		}
		
		for(int i=1;i<=numOfItems;i++) {
			headers.add("REST_run_time_"+i);
		}
		
		for(int i=1;i<=numOfItems;i++) {
			headers.add("itemID_"+i);
		}
		
		for(int i=1;i<=numOfItems;i++) {
			headers.add("stimulusID_"+i);
		}
		
		for(int i=1;i<=numOfItems;i++) {
			headers.add("score_"+i);
		}
		
		for(int i=1;i<=numOfItems;i++) {
			headers.add("resptime_"+i);
		}
		
		headers.add("score_available");
		headers.add("overall_score_REPORT");
		headers.add("overall_score_NUM_ITMS");
		headers.add("overall_score_RAW_SCORE");
		headers.add("overall_score_SCALE_SCORE");
		headers.add("overall_score_PERFORMANCE_LEVEL");
		headers.add("overall_score_THETA");
		headers.add("overall_score_SEM");
		
		for (int i = 1; i <= numOfSubscores; i++) {
			headers.add("subscore_"+i+"_CATEGORY");
			headers.add("subscore_"+i+"_REPORT");
			headers.add("subscore_"+i+"_NUM_ITMS");
			headers.add("subscore_"+i+"_RAW_SCORE");
			headers.add("subscore_"+i+"_SCALE_SCORE");
			headers.add("subscore_"+i+"_PERFORMANCE_LEVEL");
			headers.add("subscore_" + i + "_THETA");
			headers.add("subscore_"+i+"_SEM");
		}
		
		// The header is printed before any row, so both column counts must be final by this point.
		printer.printRecord(headers);

		for(SimulacrumCandidateOutput output: list) {
			List<String> rowData = new ArrayList<String>();
			rowData.add(output.getTestID());
			rowData.add(output.getStudentID());
			rowData.add(String.valueOf(output.getTestSequenceCount()));
			rowData.add(String.valueOf(output.getCandidateExposureCount()));
			rowData.add(String.valueOf(output.getCandidateResultCount()));
			rowData.add(String.valueOf(output.getInitTheta()));
			rowData.add(String.valueOf(output.getFinalTheta()));
			rowData.add(String.valueOf(output.getFinalSem()));
			rowData.add(String.valueOf(output.getFinalScoringTime()));
			rowData.add(String.valueOf(output.getFinalRestScoringTime()));
			rowData.add(String.valueOf(output.getFinalTestLength()));
			rowData.add(String.valueOf(output.getTotalRespTime()));
			
			// Every candidate needs a non-null item list, since its size is read both here and
			// when numOfItems is widened.
			List<SimulacrumCandidateOutputItem> items = output.getItems();
			for(int i=0; i<numOfItems; i++) {
				// Indexing up to numOfItems rather than items.size() keeps every block exactly
				// numOfItems wide for short tests.
				if(i>=items.size()) {
					rowData.add("");
				}
				else {
					rowData.add(String.valueOf(items.get(i).getTheta()));
				}
			}
			
			for(int i=0; i<numOfItems; i++) {
				if(i>=items.size()) {
					rowData.add("");
				}
				else {
					rowData.add(String.valueOf(items.get(i).getSem()));
				}
			}
			
			for(int i=0; i<numOfItems; i++) {
				if(i>=items.size()) {
					rowData.add("");
				}
				else {
					rowData.add(String.valueOf(items.get(i).getRunTime()));
				}
			}
			
			for(int i=0; i<numOfItems; i++) {
				if(i>=items.size()) {
					rowData.add("");
				}
				else {
					rowData.add(String.valueOf(items.get(i).getRestRunTime()));
				}
			}
			
			for(int i=0; i<numOfItems; i++) {
				if(i>=items.size()) {
					rowData.add("");
				}
				else {
					rowData.add(items.get(i).getItemID());
				}
			}
			
			for(int i=0; i<numOfItems; i++) {
				if(i>=items.size()) {
					rowData.add("");
				}
				else {
					
					rowData.add(items.get(i).getStimulusID());
				}
			}
			
			for(int i=0; i<numOfItems; i++) {
				if(i>=items.size()) {
					rowData.add("");
				}
				else {
					rowData.add(String.valueOf(items.get(i).getScore()));
				}
			}
			
			for(int i=0; i<numOfItems; i++) {
				if(i>=items.size()) {
					rowData.add("");
				}
				else {
					rowData.add(String.valueOf(items.get(i).getRespTime()));
				}
			}
			
			rowData.add(String.valueOf(output.getScoreAvailable()));
			rowData.add(String.valueOf(output.getOverallScoreReport()));
			rowData.add(String.valueOf(output.getOverallScoreNumItems()));
			rowData.add(String.valueOf(output.getOverallScoreRawScore()));
			rowData.add(String.valueOf(output.getOverallScoreScaleScore()));
			rowData.add(String.valueOf(output.getOverallScorePerformanceLevel()));
			rowData.add(String.valueOf(output.getOverallScoreTheta()));
			rowData.add(String.valueOf(output.getOverallScoreSem()));
			
			int subscoreCount = 0;
			List<SimulacrumCandidateOutputSubscore> subscores = output.getSubscores();
			if (subscores != null) {
				// A later candidate with more subscores than the first only logs an error. All of
				// its subscore groups are still appended.
				if (subscores.size() > numOfSubscores) {
					LOG.error("Need to increase numOfSubscores as subscores.size()=" + subscores.size());
				}
				subscoreCount = subscores.size();
				for (SimulacrumCandidateOutputSubscore subscore: subscores) { 
					rowData.add(subscore.getCategory());
					rowData.add(String.valueOf(subscore.getReport()));
					rowData.add(String.valueOf(subscore.getNumItems()));
					rowData.add(String.valueOf(subscore.getRawScore()));
					rowData.add(String.valueOf(subscore.getScaleScore()));
					rowData.add(subscore.getPerformanceLevel());
					rowData.add(String.valueOf(subscore.getTheta()));
					rowData.add(String.valueOf(subscore.getSem()));
				}
			} else {
				subscoreCount = 0;
			}
			// Pad the remaining subscore columns with empty values
			for (int i = subscoreCount+1; i <= numOfSubscores; i++) {
				// Each missing subscore adds eight blanks, matching the eight header columns per
				// subscore. With two header subscores and one present, one group of eight is
				// added.
				rowData.add("");
				rowData.add("");
				rowData.add("");
				rowData.add(""); 
				rowData.add("");
				rowData.add("");
				rowData.add("");
				rowData.add("");
			}
			 
			printer.printRecord(rowData);
		}
		
		// Closing here ends the output and also closes the underlying Appendable when it is
		// Closeable.
		printer.close();	
	}

	/**
	 * The band column count comes from the first record's exposure-rate bands only, and the same
	 * count is used for the probability bands. With three bands the header has 5 + 3 + 3 = 11
	 * columns. A record with two probability bands gets one blank, and entries past the third band
	 * are not written. An empty list fails at list.get(0).
	 */
	public void printSimulacrumItemUsage(List<SimulacrumItemUsage> list) throws IOException {
		//get numOfBands
		SimulacrumItemUsage firstOutput = list.get(0);
		numOfBands = firstOutput.getExpoRateBands().size();
		
		List<String> headers = new ArrayList<String>();
		headers.add("TYPE");
		headers.add("ID");
		headers.add("Total_Visited");
		headers.add("Visited_Per_Item");
		headers.add("Overall_ExpoRate");
		
		for(int i=1; i<=numOfBands; i++) {
			headers.add("ExpoRate_Band_" + i);
		}
		
		for(int i=1; i<=numOfBands; i++) {
			headers.add("Prob_Band_" + i);
		}
		
		printer.printRecord(headers);
		
		for(SimulacrumItemUsage output: list) {
			List<String> rowData = new ArrayList<String>();
			// Each row starts with five fixed cells, matching the five fixed header names above.
			rowData.add(output.getType());
			rowData.add(output.getID());
			rowData.add(String.valueOf(output.getTotalVisited()));
			rowData.add(String.valueOf(output.getItemVisited()));
			rowData.add(String.valueOf(output.getOverallExpoRate()));
			
			List<Double> expoRateBands = output.getExpoRateBands();
			for(int i=0; i<numOfBands; i++) {
				if(i>=expoRateBands.size()) {
					rowData.add("");
				}
				else {
					rowData.add(String.valueOf(expoRateBands.get(i)));
				}
			}
			
			List<Double> probBands = output.getProbBands();
			for(int i=0; i<numOfBands; i++) {
				if(i>=probBands.size()) {
					rowData.add("");
				}
				else {
					rowData.add(String.valueOf(probBands.get(i)));
				}
			}
			
			
			printer.printRecord(rowData);
		}

		printer.close();
		
	}
	
	/**
	 * Closes the wrapped printer, which the print methods also do themselves.
	 */
	public void close() throws IOException {
		printer.close();
	}
	
}
