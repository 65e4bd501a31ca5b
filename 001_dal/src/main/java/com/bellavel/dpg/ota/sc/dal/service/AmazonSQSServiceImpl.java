package com.bellavel.dpg.ota.sc.dal.service;

import com.amazonaws.services.sqs.AmazonSQSClient;
import com.amazonaws.services.sqs.model.CreateQueueRequest;
import com.amazonaws.services.sqs.model.DeleteMessageBatchRequest;
import com.amazonaws.services.sqs.model.DeleteMessageBatchRequestEntry;
import com.amazonaws.services.sqs.model.DeleteMessageRequest;
import com.amazonaws.services.sqs.model.GetQueueUrlRequest;
import com.amazonaws.services.sqs.model.Message;
import com.amazonaws.services.sqs.model.QueueDoesNotExistException;
import com.amazonaws.services.sqs.model.ReceiveMessageRequest;
import com.amazonaws.services.sqs.model.SendMessageBatchRequest;
import com.amazonaws.services.sqs.model.SendMessageBatchRequestEntry;
import com.amazonaws.services.sqs.model.SendMessageBatchResult;
import com.amazonaws.services.sqs.model.SendMessageRequest;
import com.amazonaws.services.sqs.model.SendMessageResult;
import com.amazonaws.services.sqs.model.SetQueueAttributesRequest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.PostConstruct;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;

public class AmazonSQSServiceImpl implements AmazonSQSService {

	@Autowired(required = true)
	@Qualifier("amazon-sqs-client")
	private AmazonSQSClient amazonSQSClient;

	@Autowired(required = true)
	@Qualifier("ota-s3-service")
	AmazonS3Service otaS3Service;

	@Autowired(required = true)
	@Value("${ota.dal.aws.sqs.simulacrum-candidates.queue.name}")
	private String simulacrumCandidatesQueueName;

	@Autowired(required = true)
	@Value("${ota.dal.aws.sqs.simulacrum-candidates.queue.visibilityTimeout}")
	private Integer simulacrumCandidatesVisibilityTimeout;

	@Autowired(required = true)
	@Value("${ota.dal.aws.sqs.candidate-exposure.queue.name}")
	private String candidateExposureQueueName;

	@Autowired(required = true)
	@Value("${ota.dal.aws.sqs.candidate-exposure.queue.visibilityTimeout}")
	private Integer candidateExposureVisibilityTimeout;

	@Autowired(required = true)
	@Value("${ota.dal.aws.sqs.aggregate-exposure.queue.name-prefix}")
	private String aggregateExposureQueueNamePrefix;

	@Autowired(required = true)
	@Value("${ota.dal.aws.sqs.aggregate-exposure.queue.visibilityTimeout}")
	private Integer aggregateExposureVisibilityTimeout;

	@Autowired(required = true)
	@Value("${ota.dal.aws.sqs.queue.receiveMessageWaitTimeout}")
	private Integer receiveMessageWaitTimeout;

	@Autowired(required = true)
	@Value("${ota.dal.aws.sqs.queue.messageDelay}")
	private Integer messageDelay;

	@Autowired(required = true)
	@Value("${ota.dal.aws.sqs.queue.maximumMessageSize}")
	private Integer maximumMessageSize;

	@Autowired(required = true)
	@Value("${ota.dal.aws.sqs.queue.messageRetentionPeriod}")
	private Integer messageRetentionPeriod;

	private String traceLogQueueUrl;
	private String simulacrumCandidatesQueueUrl;
	private String candidateExposureQueueUrl;
	private Map<String, String> aggregateExposureQueueUrls;
	private Map<String, String> aggregateExposureQueueNames;

	private final static String VISIBLE_MESSAGE_COUNT_ATTRIBUTE_NAME = "ApproximateNumberOfMessages";

	private final static Logger LOG = Logger.getLogger(AmazonSQSServiceImpl.class);

	@PostConstruct
	private void initializeTraceLogQueue() {

		// evict memcache for all configuration ids
		Set<String> configIds = this.getOtaS3Service().getConfigurationSets().keySet();
		for (String configId : configIds) {
			LOG.info("now evicting memcache for configurationId: " + configId);
			otaS3Service.evictCache(configId);
		}

		LOG.info("Now initilizaing aws sqs service (please wait ...)");
		// get simulacrum candidates queue amazon url
		try {
			this.setSimulacrumCandidatesQueueUrl(this
					.getAmazonSQSClient()
					.getQueueUrl(
							new GetQueueUrlRequest()
									.withQueueName(this
											.getSimulacrumCandidatesQueueName()))
					.getQueueUrl());
			LOG.info("using existing simulacrum candidates queue ["
					+ this.getSimulacrumCandidatesQueueUrl() + "]");
			SetQueueAttributesRequest setQueueAttributesRequest = new SetQueueAttributesRequest(
					this.getSimulacrumCandidatesQueueUrl(),
					this.getQueueAttributes(Integer.valueOf(
							this.getSimulacrumCandidatesVisibilityTimeout())
							.toString())
			);
			this.getAmazonSQSClient().setQueueAttributes(setQueueAttributesRequest);
		} catch (QueueDoesNotExistException amazonS3Exception) {
			this.createSimulacrumCandidatesQueue();
		}
		LOG.info("aws sqs service is now initialized to use ["
				+ this.getSimulacrumCandidatesQueueUrl()
				+ "] as simulacrum candidates queue.");

		// get candidate exposure queue amazon url
		try {
			this.setCandidateExposureQueueUrl(this
					.getAmazonSQSClient()
					.getQueueUrl(
							new GetQueueUrlRequest()
									.withQueueName(this
											.getCandidateExposureQueueName()))
					.getQueueUrl());
			LOG.info("using existing candidate exposure queue ["
					+ this.getCandidateExposureQueueUrl() + "]");
			SetQueueAttributesRequest setQueueAttributesRequest = new SetQueueAttributesRequest(
					this.getCandidateExposureQueueUrl(),
					this.getQueueAttributes(Integer.valueOf(
							this.getCandidateExposureVisibilityTimeout())
							.toString())
			);
			this.getAmazonSQSClient().setQueueAttributes(setQueueAttributesRequest);
		} catch (QueueDoesNotExistException amazonS3Exception) {
			this.createCandidateExposureQueue();
		}
		LOG.info("aws sqs service is now initialized to use ["
				+ this.getCandidateExposureQueueUrl()
				+ "] as candidate exposure queue.");

		// get aggregate exposure queue amazon urls
		this.setAggregateExposureQueueUrls(new HashMap<String, String>());
		this.setAggregateExposureQueueNames(new HashMap<String, String>());
		for (String configId : AmazonSQSServiceImpl.emptyIfNull(configIds)) {
			try {
				this.getAggregateExposureQueueNames().put(configId,
						(this.getAggregateExposureQueueNamePrefix() + "-" + configId));
				this.getAggregateExposureQueueUrls().put(
						configId,
						this.getAmazonSQSClient()
								.getQueueUrl(
										new GetQueueUrlRequest()
												.withQueueName(this.getAggregateExposureQueueNames()
														.get(configId)))
								.getQueueUrl());
				LOG.info("using existing aggregate exposure queue ["
						+ this.getAggregateExposureQueueUrls()
								.get(configId) + "]");
				SetQueueAttributesRequest setQueueAttributesRequest = new SetQueueAttributesRequest(
						this.getAggregateExposureQueueUrls().get(configId),
						this.getQueueAttributes(Integer.valueOf(
								this.getAggregateExposureVisibilityTimeout())
								.toString())
				);
				this.getAmazonSQSClient().setQueueAttributes(setQueueAttributesRequest);
			} catch (QueueDoesNotExistException amazonS3Exception) {
				this.createAggregateExposureQueue(configId);
			}
		}
		LOG.info("aws sqs service is now initialized to use ["
				+ this.getAggregateExposureQueueUrls()
				+ "] as aggregated exposure queue(s).");
	}

	/**
	 * Create a new simulacrum candidates queue using the configured name
	 */
	private void createSimulacrumCandidatesQueue() {
		LOG.info("unable to find an existing queue with the name: " + this
				.getSimulacrumCandidatesQueueName());
		CreateQueueRequest createQueueRequest = new CreateQueueRequest(
				this.getSimulacrumCandidatesQueueName());
		createQueueRequest.setAttributes(this.getQueueAttributes(
				Integer.valueOf(this.getSimulacrumCandidatesVisibilityTimeout())
						.toString())
		);
		this.setSimulacrumCandidatesQueueUrl(this.getAmazonSQSClient()
				.createQueue(createQueueRequest)
				.getQueueUrl());
		LOG.info("successfully created a new queue with the name: " + this
				.getSimulacrumCandidatesQueueName());
	}

	/**
	 * Create a new candidate exposure queue using the configured name
	 */
	private void createCandidateExposureQueue() {
		LOG.info("unable to find an existing queue with the name: " + this
				.getCandidateExposureQueueName());
		CreateQueueRequest createQueueRequest = new CreateQueueRequest(
				this.getCandidateExposureQueueName());
		createQueueRequest.setAttributes(this.getQueueAttributes(Integer.valueOf(
				this.getCandidateExposureVisibilityTimeout()).toString())
		);
		this.setCandidateExposureQueueUrl(this.getAmazonSQSClient()
				.createQueue(createQueueRequest)
				.getQueueUrl());
		LOG.info("successfully created a new queue with the name: " + this
				.getCandidateExposureQueueName());
	}

	/**
	 * Create an aggregate exposure queue using the configured name-prefix appended
	 * by configuration id
	 *
	 * @param configId
	 */
	private void createAggregateExposureQueue(String configId) {
		LOG.info("unable to find an existing queue with the name: "
				+ this.getAggregateExposureQueueNames().get(configId));
		CreateQueueRequest createQueueRequest = new CreateQueueRequest(this
				.getAggregateExposureQueueNames().get(configId));
		createQueueRequest.setAttributes(this.getQueueAttributes(Integer.valueOf(
				this.getAggregateExposureVisibilityTimeout()).toString())
		);
		this.getAggregateExposureQueueUrls().put(
				configId,
				this.getAmazonSQSClient()
						.createQueue(createQueueRequest)
						.getQueueUrl());
		LOG.info("successfully created a new queue with the name: "
				+ this.getAggregateExposureQueueNames().get(configId));
	}

	/**
	 * Apply queue configuration provided by spring properties
	 *
	 * @return Map<String, String>
	 * containing queue attributes built from the configured properties
	 * @param visibilityTimeout
	 */
	private Map<String, String> getQueueAttributes(String visibilityTimeout) {
		Map<String, String> queueAttributes = new HashMap<String, String>();
		queueAttributes
				.put("VisibilityTimeout", visibilityTimeout);
		queueAttributes.put(
				"ReceiveMessageWaitTimeSeconds",
				Integer.valueOf(this.receiveMessageWaitTimeout).toString());
		queueAttributes.put("DelaySeconds", Integer.valueOf(
				this.messageDelay).toString()
		);
		queueAttributes.put("MaximumMessageSize", Integer.valueOf(
				this.maximumMessageSize).toString()
		);
		queueAttributes.put("MessageRetentionPeriod", Integer.valueOf(
				this.messageRetentionPeriod).toString()
		);
		return queueAttributes;
	}

	/**
	 * Send a message to simulacrum candidates queue
	 *
	 * @param message to be sent to queue
	 *
	 * @return SendMessageResult
	 */
	@Override
	public SendMessageResult sendMessageToSimulacrumCandidatesQueue(String message) {
		SendMessageResult messageResult = this
				.getAmazonSQSClient()
				.sendMessage(
						new SendMessageRequest(this
								.getSimulacrumCandidatesQueueUrl(), message));
		LOG.info("messageId: " + messageResult.getMessageId()
				+ " was sent successfully to queue '"
				+ this.getSimulacrumCandidatesQueueName() + "'");
		return messageResult;
	}

	/**
	 * Sends a list of simulacrum candidate messages to queue
	 *
	 * @param messages
	 *
	 * @return SendMessageBatchResult
	 */
	@Override
	public SendMessageBatchResult sendMessagesToSimulacrumCandidatesQueue(
			Collection<String> messages) {
		List<SendMessageBatchRequestEntry> entries = new ArrayList<SendMessageBatchRequestEntry>();
		int count = 1;
		for (String message : messages) {
			SendMessageBatchRequestEntry entry = new SendMessageBatchRequestEntry(
					("" + (count++)), message);
			entries.add(entry);
		}
		SendMessageBatchResult messageResult = this
				.getAmazonSQSClient()
				.sendMessageBatch(
						new SendMessageBatchRequest(this
								.getSimulacrumCandidatesQueueUrl(), entries));
		return messageResult;
	}

	/**
	 * Get a message from simulacrum candidates queue without deleting it!
	 *
	 * @return Message
	 */
	@Override
	public Message getMessageFromSimulacrumCandidatesQueue() {
		ReceiveMessageRequest receiveMessageRequest = new ReceiveMessageRequest(
				this.getSimulacrumCandidatesQueueUrl());
		receiveMessageRequest.setMaxNumberOfMessages(1);
		List<Message> messages = this
				.getAmazonSQSClient()
				.receiveMessage(receiveMessageRequest)
				.getMessages();
		if (null != messages && messages.size() > 0)
			return messages.get(0);
		else
			return null;
	}

	/**
	 * Get messages from simulacrum candidates queue without deleting them!
	 *
	 * @return List<Message>
	 */
	@Override
	public List<Message> getMessagesFromSimulacrumCandidatesQueue() {
		ReceiveMessageRequest receiveMessageRequest = new ReceiveMessageRequest(
				this.getSimulacrumCandidatesQueueUrl());
		receiveMessageRequest.setMaxNumberOfMessages(10);
		List<Message> messages = this
				.getAmazonSQSClient()
				.receiveMessage(receiveMessageRequest)
				.getMessages();
		return messages;
	}

	/**
	 * Delete the provided message from simulacrum candidates queue
	 *
	 * @param message
	 */
	@Override
	public void deleteMessageFromSimulacrumCandidatesQueue(Message message) {
		// delete message
		if (null != message) {
			String messageRecieptHandle = message.getReceiptHandle();
			this.getAmazonSQSClient().deleteMessage(
					new DeleteMessageRequest(
							this.getSimulacrumCandidatesQueueUrl(), messageRecieptHandle));
			LOG.info("messageId: " + message.getMessageId()
					+ " is now deleted successfully from '"
					+ this.getSimulacrumCandidatesQueueName() + "' queue");
		}
	}

	/**
	 * Delete the provided messages from simulacrum candidates queue
	 *
	 * @param messages
	 */
	@Override
	public void deleteMessagesFromSimulacrumCandidatesQueue(List<DeleteMessageBatchRequestEntry> messages) {
		// delete messages
		if (null != messages) {
			// batch delete the entries from the queue
			DeleteMessageBatchRequest deleteMessageBatch = new DeleteMessageBatchRequest(
					this.getSimulacrumCandidatesQueueUrl(), messages);
			this.getAmazonSQSClient().deleteMessageBatch(deleteMessageBatch);
		}
	}

	/**
	 * Send a message to candidate exposure queue
	 *
	 * @param message to be sent to queue
	 *
	 * @return SendMessageResult
	 */
	@Override
	public SendMessageResult sendMessageToCandidateExposureQueue(String message) {
		SendMessageResult messageResult = this
				.getAmazonSQSClient()
				.sendMessage(
						new SendMessageRequest(this
								.getCandidateExposureQueueUrl(), message));
		LOG.info("messageId: " + messageResult.getMessageId()
				+ " was sent successfully to queue '"
				+ this.getCandidateExposureQueueName() + "'");
		return messageResult;
	}

	/**
	 * Get a message from candidate exposure queue without deleting it!
	 *
	 * @return Message
	 */
	@Override
	public Message getMessageFromCandidateExposureQueue() {
		ReceiveMessageRequest receiveMessageRequest = new ReceiveMessageRequest(
				this.getCandidateExposureQueueUrl());
		receiveMessageRequest.setMaxNumberOfMessages(1);
		List<Message> messages = this
				.getAmazonSQSClient()
				.receiveMessage(receiveMessageRequest)
				.getMessages();
		if (null != messages && messages.size() > 0)
			return messages.get(0);
		else
			return null;
	}

	/**
	 * Delete the provided message from candidate exposure queue
	 *
	 * @param message
	 */
	@Override
	public void deleteMessageFromCandidateExposureQueue(Message message) {
		// delete message
		if (null != message) {
			String messageRecieptHandle = message.getReceiptHandle();
			this.getAmazonSQSClient().deleteMessage(
					new DeleteMessageRequest(this
							.getCandidateExposureQueueUrl(), messageRecieptHandle));
			LOG.info("messageId: " + message.getMessageId()
					+ " is now deleted successfully from '"
					+ this.getCandidateExposureQueueName() + "' queue");
		}
	}

	/**
	 * Send a message to aggregate exposure queue
	 *
	 * @param configId
	 * @param message  to be sent to queue
	 *
	 * @return SendMessageResult
	 */
	@Override
	public SendMessageResult sendMessageToAggregateExposureQueue(
			String configId, String message) {
		SendMessageResult messageResult = this
				.getAmazonSQSClient()
				.sendMessage(
						new SendMessageRequest(this
								.getAggregateExposureQueueUrls().get(configId),
								message));
		LOG.info("messageId: " + messageResult.getMessageId()
				+ " was sent successfully to queue '"
				+ this.getAggregateExposureQueueNames().get(configId)
				+ "'");
		return messageResult;
	}

	/**
	 * Get messages from aggregate exposure queue without deleting them!
	 *
	 * @param configId
	 * @param minQueueDepth
	 * @return List of messages, or null when the queue holds fewer than minQueueDepth messages
	 */
	@Override
	public List<Message> getMessagesFromAggregateExposureQueue(String configId, int minQueueDepth) {
		
		// check queue depth
		Map<String, String> queueAtrributes = this.getAmazonSQSClient().getQueueAttributes(
						this.getAggregateExposureQueueUrls().get(configId),
						Arrays.asList(VISIBLE_MESSAGE_COUNT_ATTRIBUTE_NAME)).getAttributes();
		List<Message> messages = null;
		int availableQueueDepth = Integer.valueOf(queueAtrributes.get(VISIBLE_MESSAGE_COUNT_ATTRIBUTE_NAME));
		if (availableQueueDepth >= minQueueDepth) {
			ReceiveMessageRequest receiveMessageRequest = new ReceiveMessageRequest(
					this.getAggregateExposureQueueUrls().get(configId));
			receiveMessageRequest.setMaxNumberOfMessages(10);
			messages = this.getAmazonSQSClient()
					.receiveMessage(receiveMessageRequest).getMessages();
		}
		return messages;
	}

	/**
	 * Delete the provided messages from aggregate exposure queue
	 *
	 * @param configId
	 * @param messages list of batch delete entries
	 */
	@Override
	public void deleteMessageFromAggregateExposureQueue(String configId,
			List<DeleteMessageBatchRequestEntry> messages) {
		if (null != messages) {
			// batch delete the entries from the queue
			DeleteMessageBatchRequest deleteMessageBatch = new DeleteMessageBatchRequest(
					this.getAggregateExposureQueueUrls().get(configId),
					messages);
			this.getAmazonSQSClient().deleteMessageBatch(deleteMessageBatch);
			LOG.info(messages.size()
					+ " messages are now deleted successfully from '"
					+ this.getAggregateExposureQueueNames().get(configId)
					+ "' queue");
		}
	}

	/**
	 * Returns the given iterable, or an empty list when it is null
	 *
	 * @param iterable
	 * @param <T>
	 * @return iterable or empty list
	 */
	public static <T> Iterable<T> emptyIfNull(Iterable<T> iterable) {
		return iterable == null ? Collections.<T>emptyList() : iterable;
	}
	
	@lombok.Generated
	public AmazonSQSClient getAmazonSQSClient() {
		return this.amazonSQSClient;
	}
	
	@lombok.Generated
	public AmazonS3Service getOtaS3Service() {
		return this.otaS3Service;
	}
	
	@lombok.Generated
	public String getSimulacrumCandidatesQueueName() {
		return this.simulacrumCandidatesQueueName;
	}
	
	@lombok.Generated
	public Integer getSimulacrumCandidatesVisibilityTimeout() {
		return this.simulacrumCandidatesVisibilityTimeout;
	}
	
	@lombok.Generated
	public String getCandidateExposureQueueName() {
		return this.candidateExposureQueueName;
	}
	
	@lombok.Generated
	public Integer getCandidateExposureVisibilityTimeout() {
		return this.candidateExposureVisibilityTimeout;
	}
	
	@lombok.Generated
	public String getAggregateExposureQueueNamePrefix() {
		return this.aggregateExposureQueueNamePrefix;
	}
	
	@lombok.Generated
	public Integer getAggregateExposureVisibilityTimeout() {
		return this.aggregateExposureVisibilityTimeout;
	}
	
	@lombok.Generated
	public Integer getReceiveMessageWaitTimeout() {
		return this.receiveMessageWaitTimeout;
	}
	
	@lombok.Generated
	public Integer getMessageDelay() {
		return this.messageDelay;
	}
	
	@lombok.Generated
	public Integer getMaximumMessageSize() {
		return this.maximumMessageSize;
	}
	
	@lombok.Generated
	public Integer getMessageRetentionPeriod() {
		return this.messageRetentionPeriod;
	}
	
	@lombok.Generated
	public String getTraceLogQueueUrl() {
		return this.traceLogQueueUrl;
	}
	
	@lombok.Generated
	public String getSimulacrumCandidatesQueueUrl() {
		return this.simulacrumCandidatesQueueUrl;
	}
	
	@lombok.Generated
	public String getCandidateExposureQueueUrl() {
		return this.candidateExposureQueueUrl;
	}
	
	@lombok.Generated
	public Map<String, String> getAggregateExposureQueueUrls() {
		return this.aggregateExposureQueueUrls;
	}
	
	@lombok.Generated
	public Map<String, String> getAggregateExposureQueueNames() {
		return this.aggregateExposureQueueNames;
	}
	
	@lombok.Generated
	public void setAmazonSQSClient(AmazonSQSClient amazonSQSClient) {
		this.amazonSQSClient = amazonSQSClient;
	}
	
	@lombok.Generated
	public void setOtaS3Service(AmazonS3Service otaS3Service) {
		this.otaS3Service = otaS3Service;
	}
	
	@lombok.Generated
	public void setSimulacrumCandidatesQueueName(String simulacrumCandidatesQueueName) {
		this.simulacrumCandidatesQueueName = simulacrumCandidatesQueueName;
	}
	
	@lombok.Generated
	public void setSimulacrumCandidatesVisibilityTimeout(Integer simulacrumCandidatesVisibilityTimeout) {
		this.simulacrumCandidatesVisibilityTimeout = simulacrumCandidatesVisibilityTimeout;
	}
	
	@lombok.Generated
	public void setCandidateExposureQueueName(String candidateExposureQueueName) {
		this.candidateExposureQueueName = candidateExposureQueueName;
	}
	
	@lombok.Generated
	public void setCandidateExposureVisibilityTimeout(Integer candidateExposureVisibilityTimeout) {
		this.candidateExposureVisibilityTimeout = candidateExposureVisibilityTimeout;
	}
	
	@lombok.Generated
	public void setAggregateExposureQueueNamePrefix(String aggregateExposureQueueNamePrefix) {
		this.aggregateExposureQueueNamePrefix = aggregateExposureQueueNamePrefix;
	}
	
	@lombok.Generated
	public void setAggregateExposureVisibilityTimeout(Integer aggregateExposureVisibilityTimeout) {
		this.aggregateExposureVisibilityTimeout = aggregateExposureVisibilityTimeout;
	}
	
	@lombok.Generated
	public void setReceiveMessageWaitTimeout(Integer receiveMessageWaitTimeout) {
		this.receiveMessageWaitTimeout = receiveMessageWaitTimeout;
	}
	
	@lombok.Generated
	public void setMessageDelay(Integer messageDelay) {
		this.messageDelay = messageDelay;
	}
	
	@lombok.Generated
	public void setMaximumMessageSize(Integer maximumMessageSize) {
		this.maximumMessageSize = maximumMessageSize;
	}
	
	@lombok.Generated
	public void setMessageRetentionPeriod(Integer messageRetentionPeriod) {
		this.messageRetentionPeriod = messageRetentionPeriod;
	}
	
	@lombok.Generated
	public void setTraceLogQueueUrl(String traceLogQueueUrl) {
		this.traceLogQueueUrl = traceLogQueueUrl;
	}
	
	@lombok.Generated
	public void setSimulacrumCandidatesQueueUrl(String simulacrumCandidatesQueueUrl) {
		this.simulacrumCandidatesQueueUrl = simulacrumCandidatesQueueUrl;
	}
	
	@lombok.Generated
	public void setCandidateExposureQueueUrl(String candidateExposureQueueUrl) {
		this.candidateExposureQueueUrl = candidateExposureQueueUrl;
	}
	
	@lombok.Generated
	public void setAggregateExposureQueueUrls(Map<String, String> aggregateExposureQueueUrls) {
		this.aggregateExposureQueueUrls = aggregateExposureQueueUrls;
	}
	
	@lombok.Generated
	public void setAggregateExposureQueueNames(Map<String, String> aggregateExposureQueueNames) {
		this.aggregateExposureQueueNames = aggregateExposureQueueNames;
	}
	
	@Override
	@lombok.Generated
	public boolean equals(final Object o) {
		if (o == this) return true;
		if (!(o instanceof AmazonSQSServiceImpl)) return false;
		final AmazonSQSServiceImpl other = (AmazonSQSServiceImpl) o;
		if (!other.canEqual((Object) this)) return false;
		final Object this$amazonSQSClient = this.getAmazonSQSClient();
		final Object other$amazonSQSClient = other.getAmazonSQSClient();
		if (this$amazonSQSClient == null ? other$amazonSQSClient != null : !this$amazonSQSClient.equals(other$amazonSQSClient))
			return false;
		final Object this$otaS3Service = this.getOtaS3Service();
		final Object other$otaS3Service = other.getOtaS3Service();
		if (this$otaS3Service == null ? other$otaS3Service != null : !this$otaS3Service.equals(other$otaS3Service))
			return false;
		final Object this$simulacrumCandidatesQueueName = this.getSimulacrumCandidatesQueueName();
		final Object other$simulacrumCandidatesQueueName = other.getSimulacrumCandidatesQueueName();
		if (this$simulacrumCandidatesQueueName == null ? other$simulacrumCandidatesQueueName != null : !this$simulacrumCandidatesQueueName.equals(other$simulacrumCandidatesQueueName))
			return false;
		final Object this$simulacrumCandidatesVisibilityTimeout = this.getSimulacrumCandidatesVisibilityTimeout();
		final Object other$simulacrumCandidatesVisibilityTimeout = other.getSimulacrumCandidatesVisibilityTimeout();
		if (this$simulacrumCandidatesVisibilityTimeout == null ? other$simulacrumCandidatesVisibilityTimeout != null : !this$simulacrumCandidatesVisibilityTimeout.equals(other$simulacrumCandidatesVisibilityTimeout))
			return false;
		final Object this$candidateExposureQueueName = this.getCandidateExposureQueueName();
		final Object other$candidateExposureQueueName = other.getCandidateExposureQueueName();
		if (this$candidateExposureQueueName == null ? other$candidateExposureQueueName != null : !this$candidateExposureQueueName.equals(other$candidateExposureQueueName))
			return false;
		final Object this$candidateExposureVisibilityTimeout = this.getCandidateExposureVisibilityTimeout();
		final Object other$candidateExposureVisibilityTimeout = other.getCandidateExposureVisibilityTimeout();
		if (this$candidateExposureVisibilityTimeout == null ? other$candidateExposureVisibilityTimeout != null : !this$candidateExposureVisibilityTimeout.equals(other$candidateExposureVisibilityTimeout))
			return false;
		final Object this$aggregateExposureQueueNamePrefix = this.getAggregateExposureQueueNamePrefix();
		final Object other$aggregateExposureQueueNamePrefix = other.getAggregateExposureQueueNamePrefix();
		if (this$aggregateExposureQueueNamePrefix == null ? other$aggregateExposureQueueNamePrefix != null : !this$aggregateExposureQueueNamePrefix.equals(other$aggregateExposureQueueNamePrefix))
			return false;
		final Object this$aggregateExposureVisibilityTimeout = this.getAggregateExposureVisibilityTimeout();
		final Object other$aggregateExposureVisibilityTimeout = other.getAggregateExposureVisibilityTimeout();
		if (this$aggregateExposureVisibilityTimeout == null ? other$aggregateExposureVisibilityTimeout != null : !this$aggregateExposureVisibilityTimeout.equals(other$aggregateExposureVisibilityTimeout))
			return false;
		final Object this$receiveMessageWaitTimeout = this.getReceiveMessageWaitTimeout();
		final Object other$receiveMessageWaitTimeout = other.getReceiveMessageWaitTimeout();
		if (this$receiveMessageWaitTimeout == null ? other$receiveMessageWaitTimeout != null : !this$receiveMessageWaitTimeout.equals(other$receiveMessageWaitTimeout))
			return false;
		final Object this$messageDelay = this.getMessageDelay();
		final Object other$messageDelay = other.getMessageDelay();
		if (this$messageDelay == null ? other$messageDelay != null : !this$messageDelay.equals(other$messageDelay))
			return false;
		final Object this$maximumMessageSize = this.getMaximumMessageSize();
		final Object other$maximumMessageSize = other.getMaximumMessageSize();
		if (this$maximumMessageSize == null ? other$maximumMessageSize != null : !this$maximumMessageSize.equals(other$maximumMessageSize))
			return false;
		final Object this$messageRetentionPeriod = this.getMessageRetentionPeriod();
		final Object other$messageRetentionPeriod = other.getMessageRetentionPeriod();
		if (this$messageRetentionPeriod == null ? other$messageRetentionPeriod != null : !this$messageRetentionPeriod.equals(other$messageRetentionPeriod))
			return false;
		final Object this$traceLogQueueUrl = this.getTraceLogQueueUrl();
		final Object other$traceLogQueueUrl = other.getTraceLogQueueUrl();
		if (this$traceLogQueueUrl == null ? other$traceLogQueueUrl != null : !this$traceLogQueueUrl.equals(other$traceLogQueueUrl))
			return false;
		final Object this$simulacrumCandidatesQueueUrl = this.getSimulacrumCandidatesQueueUrl();
		final Object other$simulacrumCandidatesQueueUrl = other.getSimulacrumCandidatesQueueUrl();
		if (this$simulacrumCandidatesQueueUrl == null ? other$simulacrumCandidatesQueueUrl != null : !this$simulacrumCandidatesQueueUrl.equals(other$simulacrumCandidatesQueueUrl))
			return false;
		final Object this$candidateExposureQueueUrl = this.getCandidateExposureQueueUrl();
		final Object other$candidateExposureQueueUrl = other.getCandidateExposureQueueUrl();
		if (this$candidateExposureQueueUrl == null ? other$candidateExposureQueueUrl != null : !this$candidateExposureQueueUrl.equals(other$candidateExposureQueueUrl))
			return false;
		final Object this$aggregateExposureQueueUrls = this.getAggregateExposureQueueUrls();
		final Object other$aggregateExposureQueueUrls = other.getAggregateExposureQueueUrls();
		if (this$aggregateExposureQueueUrls == null ? other$aggregateExposureQueueUrls != null : !this$aggregateExposureQueueUrls.equals(other$aggregateExposureQueueUrls))
			return false;
		final Object this$aggregateExposureQueueNames = this.getAggregateExposureQueueNames();
		final Object other$aggregateExposureQueueNames = other.getAggregateExposureQueueNames();
		if (this$aggregateExposureQueueNames == null ? other$aggregateExposureQueueNames != null : !this$aggregateExposureQueueNames.equals(other$aggregateExposureQueueNames))
			return false;
		return true;
	}
	
	@lombok.Generated
	protected boolean canEqual(final Object other) {
		return other instanceof AmazonSQSServiceImpl;
	}
	
	@Override
	@lombok.Generated
	public int hashCode() {
		final int PRIME = 59;
		int result = 1;
		final Object $amazonSQSClient = this.getAmazonSQSClient();
		result = result * PRIME + ($amazonSQSClient == null ? 0 : $amazonSQSClient.hashCode());
		final Object $otaS3Service = this.getOtaS3Service();
		result = result * PRIME + ($otaS3Service == null ? 0 : $otaS3Service.hashCode());
		final Object $simulacrumCandidatesQueueName = this.getSimulacrumCandidatesQueueName();
		result = result * PRIME + ($simulacrumCandidatesQueueName == null ? 0 : $simulacrumCandidatesQueueName.hashCode());
		final Object $simulacrumCandidatesVisibilityTimeout = this.getSimulacrumCandidatesVisibilityTimeout();
		result = result * PRIME + ($simulacrumCandidatesVisibilityTimeout == null ? 0 : $simulacrumCandidatesVisibilityTimeout.hashCode());
		final Object $candidateExposureQueueName = this.getCandidateExposureQueueName();
		result = result * PRIME + ($candidateExposureQueueName == null ? 0 : $candidateExposureQueueName.hashCode());
		final Object $candidateExposureVisibilityTimeout = this.getCandidateExposureVisibilityTimeout();
		result = result * PRIME + ($candidateExposureVisibilityTimeout == null ? 0 : $candidateExposureVisibilityTimeout.hashCode());
		final Object $aggregateExposureQueueNamePrefix = this.getAggregateExposureQueueNamePrefix();
		result = result * PRIME + ($aggregateExposureQueueNamePrefix == null ? 0 : $aggregateExposureQueueNamePrefix.hashCode());
		final Object $aggregateExposureVisibilityTimeout = this.getAggregateExposureVisibilityTimeout();
		result = result * PRIME + ($aggregateExposureVisibilityTimeout == null ? 0 : $aggregateExposureVisibilityTimeout.hashCode());
		final Object $receiveMessageWaitTimeout = this.getReceiveMessageWaitTimeout();
		result = result * PRIME + ($receiveMessageWaitTimeout == null ? 0 : $receiveMessageWaitTimeout.hashCode());
		final Object $messageDelay = this.getMessageDelay();
		result = result * PRIME + ($messageDelay == null ? 0 : $messageDelay.hashCode());
		final Object $maximumMessageSize = this.getMaximumMessageSize();
		result = result * PRIME + ($maximumMessageSize == null ? 0 : $maximumMessageSize.hashCode());
		final Object $messageRetentionPeriod = this.getMessageRetentionPeriod();
		result = result * PRIME + ($messageRetentionPeriod == null ? 0 : $messageRetentionPeriod.hashCode());
		final Object $traceLogQueueUrl = this.getTraceLogQueueUrl();
		result = result * PRIME + ($traceLogQueueUrl == null ? 0 : $traceLogQueueUrl.hashCode());
		final Object $simulacrumCandidatesQueueUrl = this.getSimulacrumCandidatesQueueUrl();
		result = result * PRIME + ($simulacrumCandidatesQueueUrl == null ? 0 : $simulacrumCandidatesQueueUrl.hashCode());
		final Object $candidateExposureQueueUrl = this.getCandidateExposureQueueUrl();
		result = result * PRIME + ($candidateExposureQueueUrl == null ? 0 : $candidateExposureQueueUrl.hashCode());
		final Object $aggregateExposureQueueUrls = this.getAggregateExposureQueueUrls();
		result = result * PRIME + ($aggregateExposureQueueUrls == null ? 0 : $aggregateExposureQueueUrls.hashCode());
		final Object $aggregateExposureQueueNames = this.getAggregateExposureQueueNames();
		result = result * PRIME + ($aggregateExposureQueueNames == null ? 0 : $aggregateExposureQueueNames.hashCode());
		return result;
	}
	
	@Override
	@lombok.Generated
	public String toString() {
		return "AmazonSQSServiceImpl(amazonSQSClient=" + this.getAmazonSQSClient() + ", otaS3Service=" + this.getOtaS3Service() + ", simulacrumCandidatesQueueName=" + this.getSimulacrumCandidatesQueueName() + ", simulacrumCandidatesVisibilityTimeout=" + this.getSimulacrumCandidatesVisibilityTimeout() + ", candidateExposureQueueName=" + this.getCandidateExposureQueueName() + ", candidateExposureVisibilityTimeout=" + this.getCandidateExposureVisibilityTimeout() + ", aggregateExposureQueueNamePrefix=" + this.getAggregateExposureQueueNamePrefix() + ", aggregateExposureVisibilityTimeout=" + this.getAggregateExposureVisibilityTimeout() + ", receiveMessageWaitTimeout=" + this.getReceiveMessageWaitTimeout() + ", messageDelay=" + this.getMessageDelay() + ", maximumMessageSize=" + this.getMaximumMessageSize() + ", messageRetentionPeriod=" + this.getMessageRetentionPeriod() + ", traceLogQueueUrl=" + this.getTraceLogQueueUrl() + ", simulacrumCandidatesQueueUrl=" + this.getSimulacrumCandidatesQueueUrl() + ", candidateExposureQueueUrl=" + this.getCandidateExposureQueueUrl() + ", aggregateExposureQueueUrls=" + this.getAggregateExposureQueueUrls() + ", aggregateExposureQueueNames=" + this.getAggregateExposureQueueNames() + ")";
	}
}
