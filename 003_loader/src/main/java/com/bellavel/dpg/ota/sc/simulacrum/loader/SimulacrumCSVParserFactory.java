/*
 * Builds the CSV readers and writer for simulation data around one pair of formats. Input treats
 * the first record as the header row. Output writes no header of its own, since
 * SimulacrumCSVPrinter prints one. Each getter wraps a new Commons CSV parser or printer in its
 * wrapper class, whose close method releases it.
 */
package com.bellavel.dpg.ota.sc.simulacrum.loader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVParser;
import org.apache.commons.csv.CSVPrinter;
import org.apache.log4j.Logger;
import org.springframework.web.multipart.MultipartFile;

public class SimulacrumCSVParserFactory {
	private static final Logger LOG = Logger.getLogger(SimulacrumCSVParserFactory.class);
	private static CSVFormat format = CSVFormat.RFC4180.withHeader().withDelimiter(',');
	private static CSVFormat outputformat = CSVFormat.RFC4180.withDelimiter(',');
	
	public static SimulacrumCSVParser getSimulacrumCSVParser(File file) throws FileNotFoundException, IOException {
		// FileReader uses the platform default charset. This overload keeps the wrapper's default
		// test id and session prefix.
		CSVParser parser = new CSVParser(new FileReader(file), format);
		LOG.info("parser created: " + parser);
		return new SimulacrumCSVParser(parser);
	}

	public static SimulacrumCSVParser getSimulacrumCSVParser(MultipartFile file, String assessmentTestId, String fileName) throws FileNotFoundException, IOException {
		InputStream is = file.getInputStream();
		// InputStreamReader here also uses the platform default charset.
		CSVParser parser = new CSVParser(new InputStreamReader(is), format);
		LOG.info("parser created: " + parser);
		return new SimulacrumCSVParser(parser,assessmentTestId,fileName);
	}

	public static SimulacrumCSVParser getSimulacrumCSVParser(String file, String assessmentTestId, String fileName) throws FileNotFoundException, IOException {
		// CSVParser.parse(String, CSVFormat) reads the string itself as CSV content, not as a
		// path, so file must hold the text.
		CSVParser parser = CSVParser.parse(file, format);
		LOG.info("parser created: " + parser);
		return new SimulacrumCSVParser(parser,assessmentTestId,fileName);
	}
	
	public static SimulacrumCSVPrinter getSimulacrumCSVPrinter(Appendable out) throws FileNotFoundException, IOException {
		CSVPrinter printer = new CSVPrinter(out, outputformat);
		LOG.info("printer created: " + printer);
		return new SimulacrumCSVPrinter(printer);
	}
	
	public static SimulacrumRandomNumberCSVParser getSimulacrumRandomNumberCSVParser(String file) throws FileNotFoundException, IOException {
		CSVParser parser = CSVParser.parse(file, format);
		LOG.info("Random number parser created: " + parser);
		return new SimulacrumRandomNumberCSVParser(parser);
	}
}
