/*
 * Builds the HTTP stack used for REST calls. A pooled Apache HttpClient is wrapped in a Spring
 * request factory, and that factory is wrapped in a RestTemplate whose JSON converter uses the
 * shared Jackson mapper. Pool size and timeouts come from ota.simulacrum.agent.rest.client
 * properties. Calls between @Bean methods in this @Configuration class go through Spring's bean
 * proxy, so the template and the factory share one httpRequestFactory bean and one httpClient bean
 * instead of each building their own.
 */
package com.bellavel.dpg.ota.sc.simulacrum.config;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.collect.Lists;

import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.List;

import javax.net.ssl.SSLContext;

import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.conn.ssl.SSLContexts;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.http.MediaType;
import org.springframework.http.client.ClientHttpRequestFactory;
import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.web.client.RestTemplate;

@Configuration
@SuppressWarnings("deprecation")
public class RestClientConfig {

	/**
	 * In getRestTemplate, this mapper replaces the default mapper of each Jackson converter.
	 */
	@Autowired(required = true)
	@Qualifier("jackson-object-mapper")
	private ObjectMapper jacksonObjectMapper;
	
	/**
	 * Caps the number of open connections across all routes in the pool. The per-route limit is
	 * not set here, so it stays at the pool manager's default.
	 */
	@Autowired(required = true)
	@Value("${ota.simulacrum.agent.rest.client.connection.maxtotal}")
	private Integer maxTotalConnections;
	
	/**
	 * These values are in milliseconds and are set on the Spring factory. They are separate from
	 * the socket and connect timeouts placed in the HttpClient's default RequestConfig.
	 */
	@Autowired(required = true)
	@Value("${ota.simulacrum.agent.rest.client.read-timeout-millisec}")
	private Integer readTimeout;
	
	@Autowired(required = true)
	@Value("${ota.simulacrum.agent.rest.client.connect-timeout-millisec}")
	private Integer connectTimeout;
	
	/**
	 * This is the longest wait in milliseconds for data on an open connection. In HttpClient, 0
	 * means no limit.
	 */
	@Autowired(required = true)
	@Value("${ota.simulacrum.agent.rest.client.socket-timeout-millisec}")
	private Integer socketTimeout;
	
	/**
	 * This is the RequestConfig connect timeout in milliseconds, used when the TCP connection is
	 * opened.
	 */
	@Autowired(required = true)
	@Value("${ota.simulacrum.agent.rest.client.socket-connect-timeout-millisec}")
	private Integer socketConnectTimeout;
	
	/**
	 * When true, a pooled connection is tested before it is reused. This costs a little time per
	 * request but avoids writing to a connection the server has already closed.
	 */
	@Autowired(required = true)
	@Value("${ota.simulacrum.agent.rest.client.stale-connection-check.enabled}")
	private Boolean staleConnectionCheckEnabled;
	
	/**
	 * This is how long, in milliseconds, a request waits for a free pooled connection once
	 * maxTotalConnections are all in use.
	 */
	@Autowired(required = true)
	@Value("${ota.simulacrum.agent.rest.client.connection-request-timeout-millisec}")
	private Integer connectionRequestTimeout;
	
	private static final Logger LOG = Logger.getLogger(RestClientConfig.class);

	@Bean
	@Qualifier("rest-template")
	public RestTemplate getRestTemplate() {
		LOG.info("now creating RestTemplate ...");
		
		RestTemplate restTemplate = new RestTemplate(this.httpRequestFactory());
		// The list stays empty, so no interceptors run on any request.
		List<ClientHttpRequestInterceptor> interceptors = Lists.newArrayList();
		
		restTemplate.setInterceptors(interceptors);
		// Converters are changed in place in the list the RestTemplate holds, so the changes apply
		// to the returned template.
		List<HttpMessageConverter<?>> converters = restTemplate.getMessageConverters();

		for (HttpMessageConverter<?> converter : converters) {
			// Each Jackson converter gets the shared mapper and handles only application/json.
			// Other media types that its defaults accepted are no longer matched by it.
			if (converter instanceof MappingJackson2HttpMessageConverter) {
				MappingJackson2HttpMessageConverter jsonConverter = (MappingJackson2HttpMessageConverter) converter;
				
				jsonConverter.setObjectMapper(this.getJacksonObjectMapper());
				jsonConverter.setSupportedMediaTypes(Collections.singletonList(MediaType.APPLICATION_JSON));
				// JSON is written without a leading prefix, so request bodies are plain JSON.
				jsonConverter.setPrefixJson(false);
			}
		}
		
		LOG.info("RestTemplate is now successfully created!");
		return restTemplate;
	}

	@Bean
	public ClientHttpRequestFactory httpRequestFactory() {
		LOG.info("now creating HttpComponentsClientHttpRequestFactory ...");
		
		HttpComponentsClientHttpRequestFactory factory = null;
		try {
			// Through the configuration proxy, this call returns the single httpClient bean.
			factory = new HttpComponentsClientHttpRequestFactory(httpClient());
		} catch (KeyManagementException | KeyStoreException | NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		
		factory.setReadTimeout(readTimeout);
		factory.setConnectTimeout(connectTimeout);
		
		LOG.info("HttpComponentsClientHttpRequestFactory is now successfully created!");
		return factory;
	}

	@Bean
	public HttpClient httpClient() throws KeyStoreException, KeyManagementException, NoSuchAlgorithmException {
		LOG.info("now creating pooled HttpClient ...");
		// trusts the JVM's certificate authorities and checks the server's host name
		SSLContext sslcontext = SSLContexts.custom().useTLS().build();
		SSLConnectionSocketFactory sslSocketFactory = new SSLConnectionSocketFactory(sslcontext);

		RequestConfig requestConfig = RequestConfig.custom()
				.setSocketTimeout(socketTimeout)
				.setConnectTimeout(socketConnectTimeout)
				.setStaleConnectionCheckEnabled(staleConnectionCheckEnabled)
				.setConnectionRequestTimeout(connectionRequestTimeout).build();

		// Maps each URL scheme to a socket factory. A URL whose scheme is neither https nor http
		// has no socket factory to connect with.
		Registry<ConnectionSocketFactory> socketFactoryRegistry = RegistryBuilder
				.<ConnectionSocketFactory>create()
				.register("https", sslSocketFactory)
				.register("http", new PlainConnectionSocketFactory())
				.build();

		// The pool manager holds every connection the client opens and hands them out according to
		// the limits set on it.
		PoolingHttpClientConnectionManager poolingHttpClientConnectionManager = new PoolingHttpClientConnectionManager(
				socketFactoryRegistry);
		poolingHttpClientConnectionManager.setMaxTotal(maxTotalConnections);

		// Each request uses the default RequestConfig unless the request carries its own config.
		CloseableHttpClient httpClient = HttpClientBuilder.create()
				.setDefaultRequestConfig(requestConfig)
				.setConnectionManager(poolingHttpClientConnectionManager)
				.build();

		LOG.info("pooled HttpClient is now successfully created!");
		return httpClient;
	}
	
	/**
	 * getRestTemplate reads the mapper through this accessor.
	 */
	public ObjectMapper getJacksonObjectMapper() {
		return jacksonObjectMapper;
	}

}
