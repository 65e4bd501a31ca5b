/*
 * Loads assessment configuration sets from an S3 bucket at startup into a static map keyed by
 * configuration id, and reads, writes and purges the timestamped matrix JSON files kept under each
 * set's folders. loadConfigurationSets lists each comma-separated base folder and takes
 * configuration ids from the first path segment below it. For each id it fetches the primary
 * configuration JSON, the newest probability matrix when exposure is on items (writing an all-ones
 * default when none exists), and the xpress model and constraint files, all through getS3Object.
 * getS3Object finds the key either by the newest timestamp in PM- or AGGREGATE- filenames or as
 * the first file with the wanted extension, then wraps the content with a presigned URL, size and
 * last-modified text. The matrix read, write and purge methods look their set up in the shared
 * map, so they depend on loadConfigurationSets having loaded that id. Simulation CSV files come
 * from a separate bucket, chosen by folder and key substring.
 */
package com.bellavel.dpg.ota.sc.dal.service;

import com.amazonaws.AmazonClientException;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.iterable.S3Objects;
import com.amazonaws.services.s3.model.DeleteObjectsRequest;
import com.amazonaws.services.s3.model.DeleteObjectsRequest.KeyVersion;
import com.amazonaws.services.s3.model.ListObjectsRequest;
import com.amazonaws.services.s3.model.ObjectListing;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.amazonaws.services.s3.model.S3Object;
import com.amazonaws.services.s3.model.S3ObjectSummary;
import com.google.common.collect.HashBasedTable;
import com.google.common.collect.Table;
import com.google.gson.Gson;
import com.bellavel.dpg.ota.sc.dal.bean.AggregatedExposureMatrix;
import com.bellavel.dpg.ota.sc.dal.bean.ConfigurationSet;
import com.bellavel.dpg.ota.sc.dal.bean.ProbabilityMatrix;
import com.bellavel.dpg.ota.sc.dal.bean.config.ConfigurationData;
import com.bellavel.dpg.ota.sc.dal.bean.config.Item;
import com.bellavel.dpg.ota.sc.dal.bean.config.Stimulus;
import com.bellavel.dpg.ota.sc.dal.exception.DataAccessBaseException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import javax.annotation.PostConstruct;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Data;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.cache.annotation.Cacheable;

/**
 * Configuration assets, matrices and purges use bucketName; only the simulation CSV reads use
 * simulationBucketName.
 */
public class AmazonS3ServiceImpl implements AmazonS3Service {

	@Autowired(required = true)
    @Qualifier("amazon-s3-client")
    private AmazonS3Client amazonS3Client;
    
    @Autowired(required = true)
    @Qualifier("ota-custom-gson")
    private Gson gson;

    /**
     * When false, loadConfigurationSets only logs a warning and the set map stays empty, so every
     * lookup of a set by id finds nothing.
     */
    @Autowired(required = true)
    @Value("${ota.dal.aws.s3.configuration.enabled}")
    private Boolean loadConfiguration;
    
    @Autowired(required = true)
    @Value("${ota.dal.aws.s3.configuration.bucket.name}")
    private String bucketName;
    
    @Autowired(required = true)
    @Value("${ota.dal.aws.s3.simulation.bucket.name}")
    private String simulationBucketName;
    
    /**
     * Each folder name here is appended after "<base folder>/<configuration id>/" to form the
     * prefix searched for that asset.
     */
    @Autowired(required = true)
    @Value("${ota.dal.aws.s3.configuration.primary.json.folder}")
    private String primaryConfigurationFolderName;
    
    @Autowired(required = true)
    @Value("${ota.dal.aws.s3.configuration.probability-matrix.json.foldername}")
    private String probabilityMatrixFolderName;
    
    /**
     * This folder sits inside the probability-matrix folder, not beside it, so any listing of the
     * probability-matrix folder also reaches the aggregated files.
     */
    @Autowired(required = true)
    @Value("${ota.dal.aws.s3.configuration.aggregated-matrix.json.foldername}")
    private String aggregatedMatrixFolderName;
    
    @Autowired(required = true)
    @Value("${ota.dal.aws.s3.configuration.xpress.model.foldername}")
    private String xpressModelFolderName;
    
    @Autowired(required = true)
    @Value("${ota.dal.aws.s3.configuration.xpress.constraint.foldername}")
    private String xpressConstraintFolderName;

    /**
     * Minutes from the moment of each read until the presigned download URL returned with the
     * content expires.
     */
    @Autowired(required = true)
    @Value("${ota.dal.aws.s3.configuration.asset.download.url.validity}")
    private Integer assetUrlValidityInMinutes;

    
    /**
     * Static, so the map and the folder set are shared by all instances; the constructor and
     * loadConfigurationSets replace them rather than add to them.
     */
    private static ConcurrentMap<String, ConfigurationSet> configurationSets = null;
    private static Set<String> baseConfigurationFolders = null;
    
    @Autowired(required = true)
    public AmazonS3ServiceImpl(@Value("${ota.dal.aws.s3.configuration.base.folders}") String baseFolders) {
    	AmazonS3ServiceImpl.baseConfigurationFolders = new HashSet<String>(Arrays.asList(baseFolders.split(",")));
    }
    
    
    /**
     * ISO date-time with milliseconds, printed in UTC; matrix filenames are both written and
     * parsed with it, so a name written here parses back to the same instant.
     */
    static final DateTimeFormatter dateTimeFormatter = ISODateTimeFormat.dateTime().withZoneUTC();
    private static final String S3_FILE_PATH_DELIMITER = "/";
			

	/**
	 * Matrix filenames are prefix + ISO timestamp + extension; the prefixes are matched
	 * case-sensitively to tell the two kinds apart, while extensions are compared ignoring case.
	 */
	private static final String PROBABILITY_MATRIX_FILENAME_PREFIX = "PM-";
	private static final String AGGREGATE_MATRIX_FILENAME_PREFIX = "AGGREGATE-";
	private static final String MATRIX_FILE_EXTENSION = ".json";
	/**
	 * Used only for generated default matrices; readers compare extensions ignoring case, so these
	 * files are found like the lower-case ones.
	 */
	private static final String DEFAULT_MATRIX_FILE_EXTENSION = ".JSON";
	/**
	 * Every theta band of every item and stimulus gets this value in a generated default matrix.
	 */
	private static final double DEFAULT_PROBABILITY_VALUE = 1.0;
    
    private static final Logger LOG = Logger.getLogger(AmazonS3ServiceImpl.class);

    @PostConstruct
    public void loadConfigurationSets(){
    	// The map is created before the enabled check, so getConfigurationSets returns an empty
    	// map rather than null when loading is off or fails.
    	AmazonS3ServiceImpl.configurationSets =  new ConcurrentHashMap<String, ConfigurationSet>(16, 0.9f, 1);
        // Each configuration set loads in a try of its own, so one that fails is left out while
        // the others load. Errors are only logged, so startup continues.
        try {
			if(this.loadConfiguration) {
				long startTime = System.currentTimeMillis();
				// Base folders come from a HashSet, so their order is not fixed; a listing error
				// stops the outer try and skips the folders not yet reached, while sets already
				// put stay in the map. A later folder holding the same id replaces the earlier
				// entry.
				for(String baseConfigurationFolder: baseConfigurationFolders) {
					// Normalises e.g. " cfg" to "cfg/" so the id extraction below finds the text
					// between the folder and the next slash.
					baseConfigurationFolder = StringUtils.appendIfMissing(StringUtils.trim(baseConfigurationFolder), S3_FILE_PATH_DELIMITER);
					// A marker equal to the prefix makes the listing start after that key, so a
					// placeholder object named exactly like the folder is not listed.
					ListObjectsRequest listObjectsRequest =
							new ListObjectsRequest()
									.withBucketName(bucketName)
									.withPrefix(baseConfigurationFolder)
									.withMarker(baseConfigurationFolder);
					ObjectListing objectListing;
					Set<String> configurationIds = new HashSet<String>();
					do {
						objectListing = this.amazonS3Client.listObjects(listObjectsRequest);
						for (S3ObjectSummary objectSummary : objectListing.getObjectSummaries()) {
							// Takes the first path segment after the base folder: with base
							// "cfg/", the key "cfg/abc/primary/x.json" gives "abc". The many keys
							// of one id collapse in the set.
							configurationIds.add(StringUtils.substringBetween(StringUtils.trim(objectSummary.getKey()), baseConfigurationFolder, S3_FILE_PATH_DELIMITER));
						}
						// Pages through the listing until S3 reports it is not truncated, so ids
						// are collected from every page.
						listObjectsRequest.setMarker(objectListing.getNextMarker());
					} while (objectListing.isTruncated());
					// a file directly under the base folder has no id
					configurationIds.remove(null);
					for (String configurationId : configurationIds) {
						try {
							ConfigurationSet configurationSet = new ConfigurationSet();
							// No trailing slash here; each getter adds one before appending its
							// folder name.
							String configIdPath = baseConfigurationFolder + configurationId;
							configurationSet.setConfigurationId(configurationId);
							configurationSet.setConfigurationBasePath(baseConfigurationFolder);
							LOG.info("now loading configuration set for configurationId: " + configurationId);
							// Throws when no json file is under the primary folder, which drops
							// this set through the catch below.
							S3FileObject<Object> primaryConfiguration = this.getPrimaryConfiguration(configIdPath);
							ConfigurationData configurationData = gson.fromJson((String) primaryConfiguration.getObject(), ConfigurationData.class);
							configurationSet.setPrimaryConfiguration(configurationData);
							configurationSet.setPrimaryConfigurationFileLastModified(primaryConfiguration.getLastmodified());
							configurationSet.setPrimaryConfigurationFileSize(primaryConfiguration.getFileSize());
							configurationSet.setPrimaryConfigurationFileUrl(primaryConfiguration.getDownloadUrl());
							// The probability matrix folder is recorded only here, so the matrix
							// read, write and purge methods, which build paths from it, need a set
							// loaded with exposure on items.
							if(configurationData.getExposureConfiguration().isExposureOnItem()){

								configurationSet.setProbabilityMatrixFolder(StringUtils.appendIfMissing(configIdPath, S3_FILE_PATH_DELIMITER)+this.probabilityMatrixFolderName);
								S3FileObject<Object> probabilityMatrixS3Obj = this.getProbabilityMatrix(configIdPath);
								// Null means the folder holds no json file at all; json files that
								// fail the name pattern throw instead. After a default is written
								// into the same folder and read back, the set always holds a
								// matrix.
								if(probabilityMatrixS3Obj == null) {
									String defaultProbabilityMatrixPath = StringUtils.appendIfMissing(configurationSet.getProbabilityMatrixFolder(), AmazonS3ServiceImpl.S3_FILE_PATH_DELIMITER);
									this.writeDefaultProbabilityMatrix(defaultProbabilityMatrixPath, configurationData);
									probabilityMatrixS3Obj = this.getProbabilityMatrix(configIdPath);
								}
								configurationSet.setProbabilityMatrix(gson.fromJson((String)probabilityMatrixS3Obj.getObject(), ProbabilityMatrix.class));
								configurationSet.setProbabilityMatrixFileLastModified(probabilityMatrixS3Obj.getLastmodified());
								configurationSet.setProbabilityMatrixFileSize(probabilityMatrixS3Obj.getFileSize());
								configurationSet.setProbabilityMatrixFileUrl(probabilityMatrixS3Obj.getDownloadUrl());
							
							}
							// The xpress model and constraint files are required for every set; a
							// missing one throws and leaves the set out. Their content is kept as
							// raw bytes.
							S3FileObject<Object> xpressModelFile = this.getXpressModelFile(configIdPath);
							configurationSet.setXpressModelFile((byte[]) xpressModelFile.getObject());
							configurationSet.setXpressModelFileLastModified(xpressModelFile.getLastmodified());
							configurationSet.setXpressModelFileSize(xpressModelFile.getFileSize());
							configurationSet.setXpressModelFileUrl(xpressModelFile.getDownloadUrl());
						
							S3FileObject<Object> xpressConstraintFile = this.getXpressConstraintFile(configIdPath);
							configurationSet.setXpressConstraintFile((byte[]) xpressConstraintFile.getObject());
							configurationSet.setXpressConstraintFileLastModified(xpressConstraintFile.getLastmodified());
							configurationSet.setXpressConstraintFileSize(xpressConstraintFile.getFileSize());
							configurationSet.setXpressConstraintFileUrl(xpressConstraintFile.getDownloadUrl());
						
							// The set is put only after every part has loaded, so readers of the
							// map never see a partly filled set.
							AmazonS3ServiceImpl.configurationSets.put(configurationId, configurationSet);
						} catch (Exception e) {
							// this set is left out, and the sets after it still load
							LOG.error(e);
						}
					}
				}
				long endTime = System.currentTimeMillis();
				// The elapsed time covers all base folders, including sets that failed.
				LOG.info("All named assessment configurations from aws s3 were loaded in " + (endTime - startTime) + "ms.");
			} else {
				LOG.warn("skiping aws s3 configuration loading!");
			}			
		} catch (Exception e) {
			LOG.error(e);
		}
    }


	@Override
	public ConcurrentMap<String, ConfigurationSet> getConfigurationSets() {
		// Returns the live shared map, not a copy, so changes made by callers are seen by every
		// method here.
		return AmazonS3ServiceImpl.configurationSets;
	}
    
	@Override
	public String getSimulationFileAsString(String configId, String assetKey, String extension, String description) throws DataAccessBaseException {
		// configId names a folder in the simulation bucket, not a loaded set; assetKey picks the
		// file by substring.
		S3FileObject<Object> s3Object = this.getS3ObjectForSimulation(configId, assetKey, extension, description);
		return (String) s3Object.getObject();
	}  
	
	
	
	
	/**
	 * Each getter fixes the asset folder, the extension that decides text versus bytes, and the
	 * description used in logs and errors; baseFolder is "<base folder>/<configuration id>".
	 */
	private S3FileObject<Object> getPrimaryConfiguration(String baseFolder) throws DataAccessBaseException {
		return this.getS3Object(baseFolder, this.primaryConfigurationFolderName, "json", "primary configuration");
	}
	
	private S3FileObject<Object> getProbabilityMatrix(String baseFolder) throws DataAccessBaseException {
		return this.getS3Object(baseFolder, this.probabilityMatrixFolderName, "json", "probability matrix");
	}
	
	private S3FileObject<Object> getAggregatedMatrix(String baseFolder) throws DataAccessBaseException {
		// Nested one level deeper, "<id path>/<probability folder>/<aggregated folder>", which is
		// where writeAggregatedExposureMatrixFile puts its files.
		return this.getS3Object(
				StringUtils.appendIfMissing(baseFolder, S3_FILE_PATH_DELIMITER) + this.probabilityMatrixFolderName, 
					this.aggregatedMatrixFolderName, "json", "aggregated matrix");
	}
	
	private S3FileObject<Object> getXpressModelFile(String baseFolder) throws DataAccessBaseException {
		return this.getS3Object(baseFolder, this.xpressModelFolderName, "bim", "xpress bim model");
	}
	
	private S3FileObject<Object> getXpressConstraintFile(String baseFolder) throws DataAccessBaseException {
		return this.getS3Object(baseFolder, this.xpressConstraintFolderName, "dat", "xpress constraint");
	}
	
	
	
	
	@SuppressWarnings("unchecked")
	private S3FileObject<Object> getS3Object(String baseFolder, String assetFolder, 
			String ext, String desc) throws DataAccessBaseException {
		// E.g. base "cfg/abc" and folder "primary" give the prefix "cfg/abc/primary"; having no
		// trailing slash, it matches any key that starts with this text.
		String resourceFolder = StringUtils.appendIfMissing(baseFolder, S3_FILE_PATH_DELIMITER)+ assetFolder;
		String resourcePath = null;
		S3FileObject<Object> s3FileObject = null;
		String msg = "(bucket="+this.bucketName+", folder="+resourceFolder+")";
		try {
			LOG.info("searching for "+desc+" file in aws s3 location "+msg);
			long start = System.currentTimeMillis();
			// Matrix folders hold many timestamped versions and the newest is chosen; other
			// folders hold one asset found by extension. Matrix lookups can return null, while the
			// others throw when nothing matches.
			if(this.probabilityMatrixFolderName.equalsIgnoreCase(assetFolder) || this.aggregatedMatrixFolderName.equalsIgnoreCase(assetFolder)){
				resourcePath = this.getFilePathByFilenameTimestamp(resourceFolder, assetFolder);
			} else {
				resourcePath = this.getFilePath(resourceFolder, assetFolder, ext, desc);
			}
			if (null != resourcePath) {
				LOG.info("now retrieving "+desc+" file "+resourcePath);
				S3Object s3Object = this.amazonS3Client.getObject(this.bucketName, resourcePath);
				// The URL is signed to expire assetUrlValidityInMinutes after now and goes back
				// with the content for direct download.
				String presignedUrl = this.amazonS3Client.generatePresignedUrl(this.bucketName, resourcePath, new DateTime().plusMinutes(this.assetUrlValidityInMinutes).toDate()).toString();
				// Timing stops before the content stream is read, so the logged time covers the
				// lookup and request but not the download itself.
				long end = System.currentTimeMillis();
				ObjectMetadata objectMetadata = s3Object.getObjectMetadata();
				// Human-readable size, e.g. 2048 bytes becomes "2 KB".
				String fileSize = FileUtils.byteCountToDisplaySize(objectMetadata.getContentLength());
				String lastModifiedDate = dateTimeFormatter.print(objectMetadata.getLastModified().getTime());
				// json content is read as a String and bim or dat as a byte[]; any other extension
				// leaves the result null although the object was fetched.
				if (ext.equalsIgnoreCase("json")) {
					s3FileObject = new S3FileObject<Object>(IOUtils.toString(s3Object.getObjectContent()), presignedUrl, fileSize, lastModifiedDate);
				} 
				if (ext.equalsIgnoreCase("bim") || ext.equalsIgnoreCase("dat")) {
					s3FileObject = new S3FileObject<Object>(IOUtils.toByteArray(s3Object.getObjectContent()), presignedUrl, fileSize, lastModifiedDate);
				}
				LOG.info("successfully retrieved "+desc+" file "+resourcePath+" in "+(end - start)+" ms (filesize="+
							fileSize+", lastmodified="+lastModifiedDate+")");
			}
			return s3FileObject;
		} catch (DataAccessBaseException | IOException e) {
			e.printStackTrace(System.out);
			throw new DataAccessBaseException("error occurred when retrieving "+desc+" file from "+msg, e);
		}
	}  
	
	
	
	@SuppressWarnings("unchecked")
	private S3FileObject<Object> getS3ObjectForSimulation(String baseFolder, String assetKey, 
			String ext, String desc) throws DataAccessBaseException {
		// Unlike getS3Object, the folder gets a trailing slash, so only keys inside "<configId>/"
		// are listed.
		String resourceFolder = StringUtils.appendIfMissing(baseFolder, S3_FILE_PATH_DELIMITER);
		String resourcePath = null;
		S3FileObject<Object> s3FileObject = null;
		String msg = "(bucket="+this.simulationBucketName+", folder="+resourceFolder+")";
		try {
			LOG.info("searching for "+desc+" file in aws s3 location "+msg);
			long start = System.currentTimeMillis();
			resourcePath = this.getSimulationFilePath(resourceFolder, assetKey, ext, desc);
			if (null != resourcePath) {
				LOG.info("now retrieving "+desc+" file "+resourcePath);
				S3Object s3Object = this.amazonS3Client.getObject(this.simulationBucketName, resourcePath);
				String presignedUrl = this.amazonS3Client.generatePresignedUrl(this.simulationBucketName, resourcePath, new DateTime().plusMinutes(this.assetUrlValidityInMinutes).toDate()).toString();
				long end = System.currentTimeMillis();
				ObjectMetadata objectMetadata = s3Object.getObjectMetadata();
				String fileSize = FileUtils.byteCountToDisplaySize(objectMetadata.getContentLength());
				String lastModifiedDate = dateTimeFormatter.print(objectMetadata.getLastModified().getTime());
				// Only csv content is read, and it comes back as text.
				if (ext.equalsIgnoreCase("csv")) {
					s3FileObject = new S3FileObject<Object>(IOUtils.toString(s3Object.getObjectContent()), presignedUrl, fileSize, lastModifiedDate);
				} 
				LOG.info("successfully retrieved "+desc+" file "+resourcePath+" in "+(end - start)+" ms (filesize="+
							fileSize+", lastmodified="+lastModifiedDate+")");
			}
			return s3FileObject;
		} catch (DataAccessBaseException | IOException e) {
			e.printStackTrace(System.out);
			throw new DataAccessBaseException("error occurred when retrieving "+desc+" file from "+msg, e);
		}
	}
	
		
	private String getFilePath(String resourceFolder, String assetFolder, String fileExtension, String description) throws DataAccessBaseException {
		// A single listing call, so the keys searched are those of the first page returned.
		ObjectListing resourceFiles = this.amazonS3Client.listObjects(
				new ListObjectsRequest().withBucketName(this.bucketName).withPrefix(resourceFolder));
		String msg = "(bucket="+this.bucketName+", folder="+resourceFolder+")";
		String resourcePath = null;
		for (S3ObjectSummary resourceFile : resourceFiles.getObjectSummaries()) {
			// Matches the extension ignoring case; the first match in listing order wins, and S3
			// lists keys in ascending key order.
			if(fileExtension.equalsIgnoreCase(FilenameUtils.getExtension(resourceFile.getKey()))) {
				resourcePath = resourceFile.getKey();
				break; //only the first matching file should be loaded!
			}
		}		
		// A missing file is an error here, which is why the primary, model and constraint files
		// are required for each set.
		if(StringUtils.isBlank(resourcePath)) {
			throw new DataAccessBaseException("unable to find critical "+description+" configuration file in expected aws s3 location "+msg);
		}
		return resourcePath;
	}
	
	
	private String getSimulationFilePath(String resourceFolder, String assetKey, String fileExtension, String description) throws DataAccessBaseException {
		ObjectListing resourceFiles = this.amazonS3Client.listObjects(
				new ListObjectsRequest().withBucketName(this.simulationBucketName).withPrefix(resourceFolder));
		String msg = "(bucket="+this.simulationBucketName+", folder="+resourceFolder+")";
		String resourcePath = null;
		for (S3ObjectSummary resourceFile : resourceFiles.getObjectSummaries()) {
			// assetKey is matched as a substring anywhere in the full key, folder part included:
			// with "csv" and key "run1", both "sim/run1.csv" and "sim/run12.csv" qualify, and the
			// first listed is taken.
			if(fileExtension.equalsIgnoreCase(FilenameUtils.getExtension(resourceFile.getKey())) && (resourceFile.getKey().indexOf(assetKey) >= 0)) {
				resourcePath = resourceFile.getKey();
				break; //only the first matching file should be loaded!
			}
		}		
		if(StringUtils.isBlank(resourcePath)) {
			throw new DataAccessBaseException("unable to find critical "+description+" simulation file in expected aws s3 location "+msg);
		}
		return resourcePath;
	}
	
	private String getFilePathByFilenameTimestamp(String resourceFolder, String assetFolder) throws DataAccessBaseException {
		// every listing page, so that the newest file is found however many the folder holds
		Iterable<S3ObjectSummary> resourceFiles = S3Objects.withPrefix(this.amazonS3Client, this.bucketName, resourceFolder);
		String msg = "(bucket="+this.bucketName+", folder="+resourceFolder+")";
		String resourcePath = null;
		// Keys go into a set first so each is handled once, then into a TreeMap keyed by the
		// parsed instant, whose last key is the newest file.
		Set<String> matrixJsonFiles = new HashSet<String>();
		SortedMap<DateTime, String> matrixJsonFilesByDate =  new TreeMap<DateTime, String>();
		for (S3ObjectSummary resourceFile : resourceFiles) {
			// The extension is taken from the name part only and compared ignoring case.
			if("json".equalsIgnoreCase(FilenameUtils.getExtension(FilenameUtils.getName(resourceFile.getKey())))) {
				matrixJsonFiles.add(resourceFile.getKey());
			}
		}		
		// With no json file at all the method returns null, so the loader can write a default
		// probability matrix; json files that do not fit the pattern throw below instead.
		if(matrixJsonFiles.size()  == 0) {
			LOG.info("unable to find critical matrix file(s) in expected aws s3 location " + msg);
			return null;
		}		
		
		// The probability folder's listing also reaches the aggregated subfolder; those AGGREGATE-
		// files fail the PM- check and are skipped.
		if(this.probabilityMatrixFolderName.equalsIgnoreCase(assetFolder)){
			for (String matrixJsonFile: matrixJsonFiles) {
				String fileName = FilenameUtils.getName(matrixJsonFile);
				//if PM-<isotimestamp>.json pattern mismatched skip the file!
				if(!fileName.startsWith(PROBABILITY_MATRIX_FILENAME_PREFIX)) continue;
				// The extension and then the prefix are removed, so "PM-<timestamp>.JSON" leaves
				// just the timestamp text for the formatter. Any PM- file whose remainder does not
				// parse aborts the whole lookup.
				try {
					DateTime fileTimestamp = dateTimeFormatter.parseDateTime(
							StringUtils.removeStartIgnoreCase(FilenameUtils.removeExtension(fileName), PROBABILITY_MATRIX_FILENAME_PREFIX));
					// Two files with the same instant share one key, and the one iterated last is
					// kept.
					matrixJsonFilesByDate.put(fileTimestamp, matrixJsonFile);
				} catch (Exception e) {
					throw new DataAccessBaseException("probability matrix filename(s) was in invalid format "
							+ "[valid filename format: \"PM-<ISO-8061-Timestamp>.json\", "
							+ "e.g: \"PM-2014-01-01T00:00:00.001Z.JSON\"], supplied filename: " + fileName + msg);
				}
			}
			if(matrixJsonFilesByDate.size() == 0) {
				throw new DataAccessBaseException("no suitable probability matrix filename(s) found" + msg);
			} else {
				// lastKey is the latest instant in the names, so the newest version is loaded
				// whatever the upload order or S3 modification time.
				resourcePath = matrixJsonFilesByDate.get(matrixJsonFilesByDate.lastKey());
			}
		} else if(this.aggregatedMatrixFolderName.equalsIgnoreCase(assetFolder)){
			for (String matrixJsonFile: matrixJsonFiles) {
				String fileName = FilenameUtils.getName(matrixJsonFile);
				//if AGGREGATE-<isotimestamp>.json pattern mismatched skip the file!
				if(!fileName.startsWith(AGGREGATE_MATRIX_FILENAME_PREFIX)) continue;
				try {
					// Same rules as the probability branch but with the AGGREGATE- prefix; here
					// the listing covers only the aggregated folder.
					DateTime fileTimestamp = dateTimeFormatter.parseDateTime(
							StringUtils.removeStartIgnoreCase(FilenameUtils.removeExtension(fileName), AGGREGATE_MATRIX_FILENAME_PREFIX));
					matrixJsonFilesByDate.put(fileTimestamp, matrixJsonFile);
				} catch (Exception e) {
					throw new DataAccessBaseException("aggregated matrix filename(s) was in invalid format "
							+ "[valid filename format: \"AGGREGATE-<ISO-8061-Timestamp>.json\", "
							+ "e.g: \"AGGREGATE-2014-01-01T00:00:00.001Z.JSON\"], supplied filename: " + fileName + msg);
				}
			}
			if(matrixJsonFilesByDate.size() == 0) {
				throw new DataAccessBaseException("no suitable aggregated matrix filename(s) found" + msg);
			} else {
				resourcePath = matrixJsonFilesByDate.get(matrixJsonFilesByDate.lastKey());
			}
		} else {
			// getS3Object routes only the two matrix folders here, so this branch is reached only
			// by a direct call with another folder.
			throw new DataAccessBaseException("supplied asset folder type not supported: " + assetFolder);
		}
		return resourcePath;
	}
	
	
	/**
	 * Cached in defaultCache under "<id>.ProbabilityMatrix", e.g. "abc.ProbabilityMatrix"; while
	 * the entry is cached, calls return it without reading S3, so files written later are not seen
	 * through this method.
	 */
	@Override
	@Cacheable(value="defaultCache", key="#configurationId.concat('.ProbabilityMatrix')")
	public ProbabilityMatrix readProbabilityMatrixFile(String configurationId) throws DataAccessBaseException {
		LOG.info("called method to read probability matrix file with configurationId: " + configurationId);
		// The id must be in the loaded map, or get returns null and the call throws
		// NullPointerException; the path is rebuilt as "<base folder>/<id>", the same as at load.
		String fullPath = StringUtils.appendIfMissing(AmazonS3ServiceImpl.configurationSets.
												get(configurationId).getConfigurationBasePath(), S3_FILE_PATH_DELIMITER) + configurationId;
	    S3FileObject<Object> probabilityMatrixObj = this.getProbabilityMatrix(fullPath);
	    if(null != probabilityMatrixObj){
		    return gson.fromJson((String)probabilityMatrixObj.getObject(), ProbabilityMatrix.class);
	    } else {
	    	return null;
	    }
	}

	
	@Override
	public void writeProbabilityMatrixFile(String configurationId, ProbabilityMatrix probabilityMatrix) throws DataAccessBaseException {
		// The name comes from the matrix version, "PM-<ISO UTC timestamp>.json"; a second write
		// with the same version replaces the earlier object, and a later version becomes the file
		// the lookup picks next.
		String filename = AmazonS3ServiceImpl.PROBABILITY_MATRIX_FILENAME_PREFIX + 
									AmazonS3ServiceImpl.dateTimeFormatter.print(probabilityMatrix.getVersion()) + 
											AmazonS3ServiceImpl.MATRIX_FILE_EXTENSION;
		// Uses the folder recorded at load, which a set has only when it was loaded with exposure
		// on items.
		String basePath 	= StringUtils.appendIfMissing(this.getConfigurationSets().get(configurationId).
																getProbabilityMatrixFolder(), S3_FILE_PATH_DELIMITER);
		try {
			String payload = gson.toJson(probabilityMatrix);
			InputStream inputStream = IOUtils.toInputStream(payload, "UTF-8");
			ObjectMetadata metadata = new ObjectMetadata();
			// Stored with the object, so HTTP clients that fetch it, e.g. through a presigned URL,
			// are told not to cache matrix versions.
			metadata.setContentType("application/json; charset=UTF-8");
			metadata.setCacheControl("no-cache,no-store");
			this.amazonS3Client.putObject(this.bucketName, basePath+filename, inputStream, metadata);
		} catch ( AmazonClientException | IOException e) {
			throw new DataAccessBaseException("unable to write object to aws s3!", e);
		}
	}
	
	
	@Override
	public void evictCache(String configurationId) {
		// intentionally empty
	}
	
	
	private void writeDefaultProbabilityMatrix(String configBasePath, ConfigurationData configurationData) throws DataAccessBaseException {
		LOG.info("Now creating default probability matrix for configid: " + configurationData.getConfigurationId());
		ProbabilityMatrix defaultProbabilityMatrix = new ProbabilityMatrix();
		// Guava tables keyed by theta band as row and item or stimulus id as column.
		Table<Integer, String, Double> itemsTable = HashBasedTable.create();
		Table<Integer, String, Double> stimulusTable = HashBasedTable.create();
		Collection<Item> allItems 			= null;
		// A missing item or stimulus map yields an empty table rather than an error, through
		// emptyIfNull.
		if(null != configurationData.getItemPool().getItemMap())
			allItems 			= configurationData.getItemPool().getItemMap().values();
		Collection<Stimulus> allStimuli 	= null;
		if(null != configurationData.getItemPool().getStimulusMap())
			allStimuli 	= configurationData.getItemPool().getStimulusMap().values();
		// Bands run from 1 to this count; e.g. 3 items and 4 bands give 12 cells of 1.0, and a
		// count of 0 leaves both tables empty.
		int availableThetaBands = configurationData.getExposureConfiguration().getExposureThetaBand().getThetaBandNumber();
		for(Item item : emptyIfNull(allItems)) {
			for(int thetaBand = 1; thetaBand <= availableThetaBands; thetaBand++){
				//thetaBand, itemId, p(x)=1.0
				itemsTable.put(thetaBand, item.getOtaItemId(), AmazonS3ServiceImpl.DEFAULT_PROBABILITY_VALUE);
			}
		}
		for(Stimulus stimulus : emptyIfNull(allStimuli)) {
			for(int thetaBand = 1; thetaBand <= availableThetaBands; thetaBand++){
				//thetaBand, stimulusId, p(x)=1.0
				stimulusTable.put(thetaBand, stimulus.getOtaStimulusId(), AmazonS3ServiceImpl.DEFAULT_PROBABILITY_VALUE);
			}
		}
		defaultProbabilityMatrix.setItemsTable(itemsTable);
		defaultProbabilityMatrix.setStimulusTable(stimulusTable);
		// The version is the current time and also names the file, so the lookup made right after
		// this write finds it by its timestamp.
		defaultProbabilityMatrix.setVersion(new DateTime());
		
		String filename = AmazonS3ServiceImpl.PROBABILITY_MATRIX_FILENAME_PREFIX + 
				AmazonS3ServiceImpl.dateTimeFormatter.print(defaultProbabilityMatrix.getVersion()) + 
						AmazonS3ServiceImpl.DEFAULT_MATRIX_FILE_EXTENSION;
		try {
			String payload = gson.toJson(defaultProbabilityMatrix);
			InputStream inputStream = IOUtils.toInputStream(payload, "UTF-8");
			ObjectMetadata metadata = new ObjectMetadata();
			metadata.setContentType("application/json; charset=UTF-8");
			metadata.setCacheControl("no-cache,no-store");
			// configBasePath already ends with "/", giving the key "<probability
			// folder>/PM-<timestamp>.JSON".
			this.amazonS3Client.putObject(this.bucketName, configBasePath+filename, inputStream, metadata);
		} catch ( AmazonClientException | IOException e) {
			throw new DataAccessBaseException("unable to write object to aws s3!", e);
		}
	}


	@Override
	public AggregatedExposureMatrix readAggregatedExposureMatrixFile(String configId) throws DataAccessBaseException {
		// Same lookup as readProbabilityMatrixFile and the id must likewise be loaded, but without
		// a cache, so each call lists and reads S3.
		String fullPath = StringUtils.appendIfMissing(AmazonS3ServiceImpl.configurationSets.
				get(configId).getConfigurationBasePath(), S3_FILE_PATH_DELIMITER) + configId;
	    S3FileObject<Object> aggregatedExposureMatrix = this.getAggregatedMatrix(fullPath);
	    // Null when the aggregated folder holds no json file.
	    if(null != aggregatedExposureMatrix){
		    return gson.fromJson((String)aggregatedExposureMatrix.getObject(), AggregatedExposureMatrix.class);
	    } else {
	    	return null;
	    }
	}
	
	
	@Override
	public void writeAggregatedExposureMatrixFile(String configId, AggregatedExposureMatrix aggregatedExposureMatrix) throws DataAccessBaseException {
		// The timestamp is joined as its string form, not printed through dateTimeFormatter; the
		// lookup and purge parse it with that formatter, so that string must be an ISO date-time
		// it accepts, or later lookups and purges throw.
		String filename = AmazonS3ServiceImpl.AGGREGATE_MATRIX_FILENAME_PREFIX + 
				aggregatedExposureMatrix.getUpdateTimestamp() + AmazonS3ServiceImpl.MATRIX_FILE_EXTENSION;
		String basePath 	= StringUtils.appendIfMissing(this.getConfigurationSets().get(configId).
				getProbabilityMatrixFolder(), S3_FILE_PATH_DELIMITER);
		try {
			String payload = gson.toJson(aggregatedExposureMatrix);
			InputStream inputStream = IOUtils.toInputStream(payload, "UTF-8");
			ObjectMetadata metadata = new ObjectMetadata();
			metadata.setContentType("application/json; charset=UTF-8");
			metadata.setCacheControl("no-cache,no-store");
			// Key "<probability folder>/<aggregated folder>/AGGREGATE-<timestamp>.json", the
			// folder getAggregatedMatrix searches.
			this.amazonS3Client.putObject(this.bucketName, basePath+this.aggregatedMatrixFolderName+S3_FILE_PATH_DELIMITER+filename, inputStream, metadata);
			inputStream.close();
		} catch ( AmazonClientException | IOException e) {
			e.printStackTrace(System.out);
			throw new DataAccessBaseException("unable to write object to aws s3!", e);
		}
	}


	@Override
	public void purgeMatrixFiles(String configId, int retainRecentCount) throws DataAccessBaseException {
		// A count of at least 1 keeps the newest file of each kind, so a purge never leaves a set
		// without its current matrix.
		if(StringUtils.isBlank(configId) || retainRecentCount <= 0) {
			throw new DataAccessBaseException("probability matrix delete is called with invalid parameters!");
		}
		// As with the writers, the id must be loaded with a probability matrix folder.
		String basePath 	= StringUtils.appendIfMissing(this.getConfigurationSets().get(configId).
				getProbabilityMatrixFolder(), S3_FILE_PATH_DELIMITER);
		SortedMap<DateTime, String> probabilityMatrixFilesByDate =  new TreeMap<DateTime, String>();
		SortedMap<DateTime, String> aggregatedMatrixFilesByDate =  new TreeMap<DateTime, String>();
		DeleteObjectsRequest multiObjectDeleteRequest;
		// The prefix covers the aggregated subfolder as well, so the listing, read over all its
		// pages, yields both kinds.
		Iterable<S3ObjectSummary> resourceFiles = S3Objects.withPrefix(this.amazonS3Client, this.bucketName, basePath);
		Set<String> matrixJsonFiles = new HashSet<String>();
		for (S3ObjectSummary resourceFile : resourceFiles) {
			if("json".equalsIgnoreCase(FilenameUtils.getExtension(FilenameUtils.getName(resourceFile.getKey())))) {
				matrixJsonFiles.add(resourceFile.getKey());
			}
		}	
		// Only PM- and AGGREGATE- names are collected, and other json files are left alone; one
		// matched name that does not parse throws before the delete request is built, so nothing
		// is deleted.
		for (String matrixJsonFile: matrixJsonFiles) {
			String fileName = FilenameUtils.getName(matrixJsonFile);
			try {
				if(fileName.startsWith(PROBABILITY_MATRIX_FILENAME_PREFIX)) {
					DateTime fileTimestamp = dateTimeFormatter.parseDateTime(
							StringUtils.removeStartIgnoreCase(FilenameUtils.removeExtension(fileName), PROBABILITY_MATRIX_FILENAME_PREFIX));
					probabilityMatrixFilesByDate.put(fileTimestamp, matrixJsonFile);
				} else if(fileName.startsWith(AGGREGATE_MATRIX_FILENAME_PREFIX)) {
					DateTime fileTimestamp = dateTimeFormatter.parseDateTime(
							StringUtils.removeStartIgnoreCase(FilenameUtils.removeExtension(fileName), AGGREGATE_MATRIX_FILENAME_PREFIX));
					aggregatedMatrixFilesByDate.put(fileTimestamp, matrixJsonFile);
				}				
			} catch (Exception e) {
				throw new DataAccessBaseException("invalid probability matrix filename found! [filename: " + fileName + "]");
			}
		}
		// One key list and one request delete both kinds together.
		List<KeyVersion> keys = new ArrayList<KeyVersion>();
		multiObjectDeleteRequest = new DeleteObjectsRequest(this.bucketName);
		// Removes the oldest (firstKey) until retainRecentCount remain, each kind counted on its
		// own; e.g. 5 probability files with a count of 2 delete the 3 oldest and keep the 2
		// newest.
		while (probabilityMatrixFilesByDate.size() > retainRecentCount) {
		    keys.add(new KeyVersion(probabilityMatrixFilesByDate.remove(probabilityMatrixFilesByDate.firstKey())));
		}
		while (aggregatedMatrixFilesByDate.size() > retainRecentCount) {
		    keys.add(new KeyVersion(aggregatedMatrixFilesByDate.remove(aggregatedMatrixFilesByDate.firstKey())));
		}
		multiObjectDeleteRequest.setKeys(keys);
		LOG.info("Now purging files [configId = " + configId + "]: " + (keys.size() > 0 ? keys: "NONE"));
		// The S3 call is skipped when neither kind exceeds the count.
		if(keys.size() > 0) this.amazonS3Client.deleteObjects(multiObjectDeleteRequest);
	}


	/**
	 * Pairs an asset's content with its presigned URL, display size and ISO last-modified text;
	 * object is a String for json and csv and a byte[] for bim and dat, which is why callers cast
	 * it.
	 */
	@AllArgsConstructor(access = AccessLevel.PROTECTED)
	@Data
	private class S3FileObject<T> {
	    private final T object;
	    private final String downloadUrl;
	    private final String fileSize;
	    private final String lastmodified;
	}
	
	
	/**
	 * Lets the default-matrix loops run zero times when a map is absent instead of throwing.
	 */
	private static <T> Iterable<T> emptyIfNull(Iterable<T> iterable) {
        return iterable == null ? Collections.<T>emptyList() : iterable;
    }
		

}
