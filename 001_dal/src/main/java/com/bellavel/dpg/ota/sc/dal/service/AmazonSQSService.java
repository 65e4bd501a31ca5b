/*
 * Contract for three SQS queues: simulacrum candidates, candidate exposure and aggregate exposure.
 * Each queue has send, receive and delete calls built on the AWS SDK message types. Receiving a
 * message does not remove it from SQS, so callers pass the Message or its receipt handle back to a
 * delete call once they have processed it. Only the candidates queue offers a batch send.
 */
package com.bellavel.dpg.ota.sc.dal.service;

import com.amazonaws.services.sqs.model.DeleteMessageBatchRequestEntry;
import com.amazonaws.services.sqs.model.Message;
import com.amazonaws.services.sqs.model.SendMessageBatchResult;
import com.amazonaws.services.sqs.model.SendMessageResult;

import java.util.Collection;
import java.util.List;

public interface AmazonSQSService {
    // Simulacrum Candidates methods
	SendMessageResult sendMessageToSimulacrumCandidatesQueue(String messageBody);
	/**
	 * Sends all the given bodies as one batch request, and the result reports success and failure
	 * for each entry.
	 */
	SendMessageBatchResult sendMessagesToSimulacrumCandidatesQueue(Collection<String> messages);
	Message getMessageFromSimulacrumCandidatesQueue();
	List<Message> getMessagesFromSimulacrumCandidatesQueue();
    void deleteMessageFromSimulacrumCandidatesQueue(Message action);
	void deleteMessagesFromSimulacrumCandidatesQueue(List<DeleteMessageBatchRequestEntry> messages);

    // Candidate Exposure methods
    SendMessageResult sendMessageToCandidateExposureQueue(String messageBody);
    Message getMessageFromCandidateExposureQueue();
    void deleteMessageFromCandidateExposureQueue(Message action);

    // Aggregate Exposure methods
    SendMessageResult sendMessageToAggregateExposureQueue(String messageGroupId, String messageBody);
	/**
	 * receiveRequestAttemptId lets SQS treat a retried receive as the same attempt on a FIFO
	 * queue, and numMessages caps how many messages are returned.
	 */
	List<Message> getMessagesFromAggregateExposureQueue(String receiveRequestAttemptId, int numMessages);
	void deleteMessageFromAggregateExposureQueue(String receiptHandle, List<DeleteMessageBatchRequestEntry> messages);
}
