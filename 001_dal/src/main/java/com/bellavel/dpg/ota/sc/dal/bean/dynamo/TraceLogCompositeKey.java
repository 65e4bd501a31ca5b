/*
 * Holds the two parts of a trace-log row's DynamoDB key: agent-id is the hash key and
 * agent-timestamp is the range key. TraceLogData keeps one of these and routes its own key
 * accessors through it.
 */
package com.bellavel.dpg.ota.sc.dal.bean.dynamo;

import com.amazonaws.services.dynamodbv2.datamodeling.DynamoDBHashKey;
import com.amazonaws.services.dynamodbv2.datamodeling.DynamoDBRangeKey;

import java.io.Serializable;

import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

@NoArgsConstructor
@EqualsAndHashCode
public final class TraceLogCompositeKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private String agentId;

    private String agentTimestamp;

    public void setAgentId(String agentId) {
        this.agentId = agentId;
    }

    @DynamoDBHashKey(attributeName = "agent-id")
    public String getAgentId() {
        return this.agentId;
    }

    public void setAgentTimestamp(String agentTimestamp) {
        this.agentTimestamp = agentTimestamp;
    }

    @DynamoDBRangeKey(attributeName = "agent-timestamp")
    public String getAgentTimestamp() {
        return this.agentTimestamp;
    }

}
