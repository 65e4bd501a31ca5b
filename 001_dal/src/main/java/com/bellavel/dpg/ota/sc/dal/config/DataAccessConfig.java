/*
 * Builds the Spring beans of the data access layer. S3, SQS and DynamoDB clients share one region
 * and one static key pair, while each client has its own endpoint. Services and DAOs, a Gson
 * factory and a Jackson mapper come next, then a JDBC data source with two templates and a
 * transaction manager over it. Every setting comes from placeholders resolved by the static
 * configurer bean; the region and keys are injected into fields, and the other settings are
 * injected into each method's parameters. The DAO and service beans are created with no
 * constructor arguments, so nothing they depend on is passed here.
 */
package com.bellavel.dpg.ota.sc.dal.config;

import com.amazonaws.auth.AWSStaticCredentialsProvider;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.client.builder.AwsClientBuilder.EndpointConfiguration;
import com.amazonaws.services.dynamodbv2.AmazonDynamoDBClient;
import com.amazonaws.services.dynamodbv2.AmazonDynamoDBClientBuilder;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.AmazonS3ClientBuilder;
import com.amazonaws.services.sqs.AmazonSQSClient;
import com.amazonaws.services.sqs.AmazonSQSClientBuilder;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.bellavel.dpg.ota.sc.dal.dao.DynamoDao;
import com.bellavel.dpg.ota.sc.dal.dao.DynamoDaoImpl;
import com.bellavel.dpg.ota.sc.dal.dao.RdbDao;
import com.bellavel.dpg.ota.sc.dal.dao.RdbDaoImpl;
import com.bellavel.dpg.ota.sc.dal.service.AmazonS3Service;
import com.bellavel.dpg.ota.sc.dal.service.AmazonS3ServiceImpl;
import com.bellavel.dpg.ota.sc.dal.service.AmazonSQSService;
import com.bellavel.dpg.ota.sc.dal.service.AmazonSQSServiceImpl;
import com.bellavel.dpg.ota.sc.dal.service.DynamoService;
import com.bellavel.dpg.ota.sc.dal.service.DynamoServiceImpl;
import com.bellavel.dpg.ota.sc.dal.service.RdbService;
import com.bellavel.dpg.ota.sc.dal.service.RdbServiceImpl;
import com.bellavel.dpg.ota.sc.dal.utils.CustomGsonFactory;

import javax.sql.DataSource;

import org.socialsignin.spring.data.dynamodb.repository.config.EnableDynamoDBRepositories;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.PropertySource;
import org.springframework.context.support.PropertySourcesPlaceholderConfigurer;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.jdbc.datasource.DataSourceTransactionManager;
import org.springframework.jdbc.datasource.DriverManagerDataSource;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.annotation.EnableTransactionManagement;

/**
 * The data access beans, under the qualifiers their users ask for. The AWS clients and the
 * relational store are set by the ota.dal.* properties of ota-dal.properties.
 */
@Configuration
@PropertySource("classpath:ota-dal.properties")
@EnableTransactionManagement
@EnableDynamoDBRepositories(basePackages = "com.bellavel.dpg.ota.sc.dal.repositories")
public class DataAccessConfig {

	/**
	 * Region shared by all three AWS clients; only the endpoint differs between them.
	 */
	@Value("${ota.dal.aws.region}")
	private String region;

	/**
	 * The key pair read by credentials() for every client built here.
	 */
	@Value("${ota.dal.aws.access-key}")
	private String accessKey;

	@Value("${ota.dal.aws.secret-key}")
	private String secretKey;

	@Bean
	public static PropertySourcesPlaceholderConfigurer propertySourcesPlaceholderConfigurer() {
		return new PropertySourcesPlaceholderConfigurer();
	}

	@Bean
	@Qualifier("amazon-s3-client")
	public AmazonS3Client getAmazonS3Client(@Value("${ota.dal.aws.s3.endpoint}") String endpoint) {
		// Path-style access puts the bucket in the request path rather than the host name, so the
		// endpoint from ota.dal.aws.s3.endpoint is used as given. The cast holds because the
		// standard builder builds an AmazonS3Client.
		return (AmazonS3Client) AmazonS3ClientBuilder.standard()
				.withEndpointConfiguration(new EndpointConfiguration(endpoint, region))
				.withCredentials(credentials())
				.withPathStyleAccessEnabled(true)
				.withChunkedEncodingDisabled(true)
				.build();
	}

	@Bean
	@Qualifier("amazon-sqs-client")
	public AmazonSQSClient getAmazonSQSClient(@Value("${ota.dal.aws.sqs.endpoint}") String endpoint) {
		// Same region and credentials as S3, but without the path-style and chunked-encoding
		// settings.
		return (AmazonSQSClient) AmazonSQSClientBuilder.standard()
				.withEndpointConfiguration(new EndpointConfiguration(endpoint, region))
				.withCredentials(credentials())
				.build();
	}

	/**
	 * Named amazonDynamoDB, the client that the DynamoDB repositories take by default.
	 */
	@Bean
	@Qualifier("amazon-dynamodb-client")
	public AmazonDynamoDBClient amazonDynamoDB(@Value("${ota.dal.aws.dynamodb.endpoint}") String endpoint) {
		return (AmazonDynamoDBClient) AmazonDynamoDBClientBuilder.standard()
				.withEndpointConfiguration(new EndpointConfiguration(endpoint, region))
				.withCredentials(credentials())
				.build();
	}

	private AWSStaticCredentialsProvider credentials() {
		return new AWSStaticCredentialsProvider(new BasicAWSCredentials(accessKey, secretKey));
	}

	/**
	 * The base folder setting reaches AmazonS3ServiceImpl as one raw string, and its parsing is
	 * left to that class.
	 */
	@Bean
	@Qualifier("ota-s3-service")
	public AmazonS3Service getAmazonS3Service(@Value("${ota.dal.aws.s3.configuration.base.folders}") String baseFolders) {
		return new AmazonS3ServiceImpl(baseFolders);
	}

	@Bean
	@Qualifier("amazon-sqs-service")
	public AmazonSQSService getAmazonSQSService() {
		return new AmazonSQSServiceImpl();
	}

	@Bean
	@Qualifier("dynamoDao")
	public DynamoDao dynamoDao() {
		return new DynamoDaoImpl();
	}

	@Bean
	@Qualifier("dynamoService")
	public DynamoService dynamoService() {
		return new DynamoServiceImpl();
	}

	@Bean
	@Qualifier("rdbDao")
	public RdbDao rdbDao() {
		return new RdbDaoImpl();
	}

	@Bean
	@Qualifier("rdbService")
	public RdbService rdbService() {
		return new RdbServiceImpl();
	}

	@Bean
	@Qualifier("ota-custom-gson")
	public CustomGsonFactory getCustomGson() {
		return new CustomGsonFactory();
	}

	@Bean
	@Qualifier("jackson-object-mapper")
	public ObjectMapper getJacksonObjectMapper() {
		return new ObjectMapper();
	}

	/**
	 * DriverManagerDataSource opens a new JDBC connection for each request and keeps no pool.
	 */
	@Bean
	public DataSource rdbDataSource(@Value("${ota.dal.rdb.url}") String url,
			@Value("${ota.dal.rdb.username}") String username, @Value("${ota.dal.rdb.password}") String password) {
		return new DriverManagerDataSource(url, username, password);
	}

	/**
	 * Both templates and the transaction manager share this one data source, so statements inside
	 * a Spring transaction use the connection bound to that transaction.
	 */
	@Bean
	@Qualifier("rdb-aurora-jdbcTemplate")
	public JdbcTemplate getRdbJdbcTemplate(DataSource rdbDataSource) {
		return new JdbcTemplate(rdbDataSource);
	}

	@Bean
	@Qualifier("rdb-aurora-namedParameterJdbcTemplate")
	public NamedParameterJdbcTemplate getRdbNamedParameterJdbcTemplate(DataSource rdbDataSource) {
		return new NamedParameterJdbcTemplate(rdbDataSource);
	}

	@Bean
	public PlatformTransactionManager transactionManager(DataSource rdbDataSource) {
		return new DataSourceTransactionManager(rdbDataSource);
	}
}
