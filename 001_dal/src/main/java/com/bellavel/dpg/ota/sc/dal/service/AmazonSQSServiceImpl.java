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

import lombok.Data;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;

@Data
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
	private void initializeQueues() {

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
		} catch (QueueDoesNotExistException queueDoesNotExistException) {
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
		} catch (QueueDoesNotExistException queueDoesNotExistException) {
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
			} catch (QueueDoesNotExistException queueDoesNotExistException) {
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
			String messageReceiptHandle = message.getReceiptHandle();
			this.getAmazonSQSClient().deleteMessage(
					new DeleteMessageRequest(
							this.getSimulacrumCandidatesQueueUrl(), messageReceiptHandle));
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
			String messageReceiptHandle = message.getReceiptHandle();
			this.getAmazonSQSClient().deleteMessage(
					new DeleteMessageRequest(this
							.getCandidateExposureQueueUrl(), messageReceiptHandle));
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
		Map<String, String> queueAttributes = this.getAmazonSQSClient().getQueueAttributes(
						this.getAggregateExposureQueueUrls().get(configId),
						Arrays.asList(VISIBLE_MESSAGE_COUNT_ATTRIBUTE_NAME)).getAttributes();
		List<Message> messages = null;
		int availableQueueDepth = Integer.valueOf(queueAttributes.get(VISIBLE_MESSAGE_COUNT_ATTRIBUTE_NAME));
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
}
