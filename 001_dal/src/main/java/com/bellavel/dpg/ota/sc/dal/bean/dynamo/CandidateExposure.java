package com.bellavel.dpg.ota.sc.dal.bean.dynamo;

import com.amazonaws.services.dynamodbv2.datamodeling.DynamoDBAttribute;
import com.amazonaws.services.dynamodbv2.datamodeling.DynamoDBHashKey;
import com.amazonaws.services.dynamodbv2.datamodeling.DynamoDBTable;

import java.io.Serializable;
import java.util.Set;

import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * Maps to the DynamoDB table with candidate-id as the only key, so each candidate has at most one
 * row. Equality and hash code use candidateId alone, so two objects with different itemIds or
 * timestamps still compare equal and collapse to one entry in a HashSet.
 */
@EqualsAndHashCode(of = "candidateId")
@ToString
@DynamoDBTable(tableName = "ota-candidate-exposure")
public final class CandidateExposure implements Serializable {

    private static final long serialVersionUID = 1L;

    private String candidateId;

    private Set<String> itemIds;

    private String lastUpdateTimestamp;

    public void setCandidateId(String candidateId) {
        this.candidateId = candidateId;
    }

    public void setItemIds(Set<String> itemIds) {
        this.itemIds = itemIds;
    }

    public void setLastUpdateTimestamp(String lastUpdateTimestamp) {
        this.lastUpdateTimestamp = lastUpdateTimestamp;
    }

    public CandidateExposure() {
        super();
    }

    @DynamoDBHashKey(attributeName = "candidate-id")
    public String getCandidateId() {
        return this.candidateId;
    }

    /**
     * Stored as a Set, so each item id can appear at most once per candidate.
     */
    @DynamoDBAttribute(attributeName = "item-id-list")
    public Set<String> getItemIds() {
        return this.itemIds;
    }

    @DynamoDBAttribute(attributeName = "last-updated-timestamp")
    public String getLastUpdateTimestamp() {
        return this.lastUpdateTimestamp;
    }
}
