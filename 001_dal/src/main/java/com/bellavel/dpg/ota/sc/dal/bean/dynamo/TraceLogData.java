/*
 * Maps one trace record of a request and its response to the ota-trace-data DynamoDB table. The
 * table key lives in a single TraceLogCompositeKey instead of two fields. The agent-id and
 * agent-timestamp accessors read and write through it, and the first set creates it. The system-id
 * and session-id attributes are the hash and range key of a global secondary index, so rows can
 * also be found by system and session. Every other attribute, timestamps and elapsed time
 * included, is a plain string.
 */
package com.bellavel.dpg.ota.sc.dal.bean.dynamo;

import com.amazonaws.services.dynamodbv2.datamodeling.DynamoDBAttribute;
import com.amazonaws.services.dynamodbv2.datamodeling.DynamoDBHashKey;
import com.amazonaws.services.dynamodbv2.datamodeling.DynamoDBIndexHashKey;
import com.amazonaws.services.dynamodbv2.datamodeling.DynamoDBIndexRangeKey;
import com.amazonaws.services.dynamodbv2.datamodeling.DynamoDBRangeKey;
import com.amazonaws.services.dynamodbv2.datamodeling.DynamoDBTable;

import java.io.Serializable;

import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

import org.springframework.data.annotation.Id;

/**
 * Equality and hash code compare only the composite key and ignore every payload field. Two
 * instances with no key set are equal.
 */
@NoArgsConstructor
@EqualsAndHashCode(of = "traceLogCompositeKey")
@DynamoDBTable(tableName = "ota-trace-data")
public final class TraceLogData implements Serializable {

    private static final long serialVersionUID = 1L;

    @DynamoDBHashKey(attributeName = "agent-id")
    public String getAgentId() {
        // Returns null while no key part has been set, instead of creating the key object, so
        // reading never changes the instance.
        return (traceLogCompositeKey != null ? traceLogCompositeKey.getAgentId() : null);
    }

    public void setAgentId(String agentId) {

        // Creating the key on demand lets either key setter run first. For example,
        // setAgentTimestamp("t1") on a new instance gives a key with agentId null and
        // agentTimestamp "t1" until setAgentId runs.
        if (traceLogCompositeKey == null) {
            traceLogCompositeKey = new TraceLogCompositeKey();
        }

        traceLogCompositeKey.setAgentId(agentId);
    }

    @DynamoDBRangeKey(attributeName = "agent-timestamp")
    public String getAgentTimestamp() {
        return (traceLogCompositeKey != null ? traceLogCompositeKey.getAgentTimestamp() : null);
    }

    public void setAgentTimestamp(String agentTimestamp) {

        if (traceLogCompositeKey == null) {
            traceLogCompositeKey = new TraceLogCompositeKey();
        }

        traceLogCompositeKey.setAgentTimestamp(agentTimestamp);
    }

    @Id
    private TraceLogCompositeKey traceLogCompositeKey;

    private String sessionId;

    private String systemId;

    /**
     * Session sequence id is a plain attribute outside both the table key and the index.
     */
    private String sessionSequenceId;

    private String requestUrl;

    private String requestJson;

    private String requestTimestamp;

    private String responseJson;

    private String responseTimestamp;

    /**
     * Stored as a String like the timestamps, so any arithmetic or numeric comparison on it needs
     * parsing first.
     */
    private String elapsedTimeMillisec;

    /**
     * A query on system-id-session-id-index must supply system-id, the index hash key below, and
     * may narrow by this session-id range key.
     */
    @DynamoDBIndexRangeKey(
            attributeName = "session-id"
            ,
            globalSecondaryIndexName = "system-id-session-id-index")
    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    @DynamoDBIndexHashKey(
            attributeName = "system-id"
            ,
            globalSecondaryIndexName = "system-id-session-id-index")
    public String getSystemId() {
        return systemId;
    }

    public void setSystemId(String systemId) {
        this.systemId = systemId;
    }

    @DynamoDBAttribute(attributeName = "session-sequence-id")
    public String getSessionSequenceId() {
        return sessionSequenceId;
    }

    public void setSessionSequenceId(String sessionSequenceId) {
        this.sessionSequenceId = sessionSequenceId;
    }

    @DynamoDBAttribute(attributeName = "request-url")
    public String getRequestUrl() {
        return requestUrl;
    }

    public void setRequestUrl(String requestUrl) {
        this.requestUrl = requestUrl;
    }

    @DynamoDBAttribute(attributeName = "request-json")
    public String getRequestJson() {
        return requestJson;
    }

    public void setRequestJson(String requestJson) {
        this.requestJson = requestJson;
    }

    @DynamoDBAttribute(attributeName = "request-timestamp")
    public String getRequestTimestamp() {
        return requestTimestamp;
    }

    public void setRequestTimestamp(String requestTimestamp) {
        this.requestTimestamp = requestTimestamp;
    }

    @DynamoDBAttribute(attributeName = "response-json")
    public String getResponseJson() {
        return responseJson;
    }

    public void setResponseJson(String responseJson) {
        this.responseJson = responseJson;
    }

    @DynamoDBAttribute(attributeName = "response-timestamp")
    public String getResponseTimestamp() {
        return responseTimestamp;
    }

    public void setResponseTimestamp(String responseTimestamp) {
        this.responseTimestamp = responseTimestamp;
    }

    @DynamoDBAttribute(attributeName = "elapsed-time-ms")
    public String getElapsedTimeMillisec() {
        return elapsedTimeMillisec;
    }

    public void setElapsedTimeMillisec(String elapsedTimeMillisec) {
        this.elapsedTimeMillisec = elapsedTimeMillisec;
    }

}
