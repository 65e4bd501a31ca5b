package com.bellavel.dpg.ota.sc.dal.bean.dynamo;

import com.amazonaws.services.dynamodbv2.datamodeling.DynamoDBAttribute;
import com.amazonaws.services.dynamodbv2.datamodeling.DynamoDBHashKey;
import com.amazonaws.services.dynamodbv2.datamodeling.DynamoDBTable;

import java.io.Serializable;
import java.util.Set;

/**
 * Maps to the DynamoDB table with candidate-id as the only key, so each candidate has at most one
 * row.
 */
@DynamoDBTable(tableName = "ota-candidate-exposure")
public final class CandidateExposure implements Serializable {

    private static final long serialVersionUID = 1L;

    private String candidateId;

    private Set<String> itemIds;

    private String lastUpdateTimestamp;

    /**
     * Equality method.
     */
    @Override
    public boolean equals(Object o) {

        if (o == this) {
            return true;
        }
        if (!(o instanceof CandidateExposure)) {
            return false;
        }
        CandidateExposure other = (CandidateExposure) o;


        // Equality uses candidateId alone. Two objects with different itemIds or timestamps still
        // compare equal and collapse to one entry in a HashSet.
        Object this$candidateId = this.getCandidateId();
        Object other$candidateId = other.getCandidateId();
        if (this$candidateId == null ? other$candidateId != null : !this$candidateId.equals(other$candidateId))
            return false;
        return true;
    }

    /**
     * HashCode implementation.
     */
    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;


        Object $candidateId = this.getCandidateId();
        // Hashes only candidateId to stay consistent with equals. A null id gives 1 * 59 + 0 = 59.
        result = result * PRIME + ($candidateId == null ? 0 : $candidateId.hashCode());
        return result;
    }

    /**
     * To string method.
     */
    @Override
    public String toString() {
        return "CandidateExposure(candidateId=" + this.getCandidateId() + ", itemIds=" + this.getItemIds() + ", lastUpdateTimestamp=" + this.getLastUpdateTimestamp() + ")";
    }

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
