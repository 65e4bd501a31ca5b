/*
 * Serves DynamoDB reads and writes through two paths: Spring Data repositories handle saves and
 * key lookups for trace log and candidate exposure records, while the injected low-level client
 * runs hand-built scan and query requests against the ota-trace-data table and its
 * system-id-session-id-index. Repository-backed methods log any exception and rethrow it wrapped
 * in DataAccessBaseException; the scan and query methods let client exceptions propagate
 * unchanged. Session listing collapses per-record rows into a sorted list of distinct session ids,
 * and the session lookup maps raw attribute maps back into TraceLogData beans ordered by agent
 * timestamp. Candidate exposure upserts merge item ids into the stored record and then read it
 * back to verify them.
 */
package com.bellavel.dpg.ota.sc.dal.dao;

import com.amazonaws.services.dynamodbv2.AmazonDynamoDBClient;
import com.amazonaws.services.dynamodbv2.model.AttributeValue;
import com.amazonaws.services.dynamodbv2.model.ComparisonOperator;
import com.amazonaws.services.dynamodbv2.model.Condition;
import com.amazonaws.services.dynamodbv2.model.QueryRequest;
import com.amazonaws.services.dynamodbv2.model.QueryResult;
import com.amazonaws.services.dynamodbv2.model.ScanRequest;
import com.amazonaws.services.dynamodbv2.model.ScanResult;
import com.bellavel.dpg.ota.sc.dal.bean.dynamo.CandidateExposure;
import com.bellavel.dpg.ota.sc.dal.bean.dynamo.TraceLogCompositeKey;
import com.bellavel.dpg.ota.sc.dal.bean.dynamo.TraceLogData;
import com.bellavel.dpg.ota.sc.dal.exception.DataAccessBaseException;
import com.bellavel.dpg.ota.sc.dal.repositories.CandidateExposureRepository;
import com.bellavel.dpg.ota.sc.dal.repositories.TraceDataPagingAndSortingRepository;
import com.bellavel.dpg.ota.sc.dal.repositories.TraceDataRepository;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.beanutils.BeanComparator;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.transaction.annotation.Transactional;

public class DynamoDaoImpl implements DynamoDao {

    /**
     * Low-level client, chosen by the bean qualifier. The scan and query methods below use it, and
     * the getter at the end returns it.
     */
    @Autowired(required = true)
    @Qualifier("amazon-dynamodb-client")
    private AmazonDynamoDBClient amazonDynamoDBClient;

    /**
     * Repository for TraceLogData. It handles saves, the count and the derived finder lookups by
     * composite key, agent id or timestamp.
     */
    @Autowired(required = true)
    TraceDataRepository traceDataRepository;

    @Autowired(required = true)
    TraceDataPagingAndSortingRepository traceDataPagingAndSortingRepository;

    /**
     * Repository for CandidateExposure records keyed by candidate id. Both the exposure read and
     * the merge-and-verify upsert use it.
     */
    @Autowired(required = true)
    CandidateExposureRepository candidateExposureRepository;

    private static final Logger LOG = Logger.getLogger(DynamoDaoImpl.class);

    /**
     * Saves one record through the repository and returns whatever the repository hands back. Any
     * exception is logged and rethrown wrapped in DataAccessBaseException, so callers deal with a
     * single checked type.
     */
    @Override
    public TraceLogData upsertTraceLogData(final TraceLogData traceLogData) throws DataAccessBaseException {

        LOG.info("Trying to save traceLogData: " + traceLogData);

        TraceLogData savedData = null;

        try {
            savedData = this.traceDataRepository.save(traceLogData);
            LOG.info("Saved!");
        } catch (Exception e) {
            LOG.error("error occured while trying to store data into dynamodb", e);
            throw new DataAccessBaseException("error occured while trying to store data into dynamodb", e);
        }

        return savedData;
    }

    /**
     * Saves the whole set in one repository call, then indexes the returned records by agentId +
     * "-" + agentTimestamp. For example, agent id "a1" with timestamp "100" gives the key
     * "a1-100".
     */
    @Override
    @Transactional
    public Map<String, TraceLogData> upsertTraceLogData(final Set<TraceLogData> traceLogDataSet)
            throws DataAccessBaseException {

        LOG.info("Trying to save traceLogData: " + traceLogDataSet);

        Map<String, TraceLogData> resultMap = new HashMap<String, TraceLogData>();
        Iterable<TraceLogData> savedDataSet = null;

        try {
            savedDataSet = this.traceDataRepository.save(traceLogDataSet);
            LOG.info("Saved!");
        } catch (Exception e) {
            LOG.error("error occured while trying to store data into dynamodb", e);
            throw new DataAccessBaseException("error occured while trying to store data into dynamodb", e);
        }

        // A null repository result yields an empty map rather than an exception.
        if (null != savedDataSet) {
            for (TraceLogData savedData : savedDataSet) {
                // Records with the same id and timestamp pair collapse into one entry; the one
                // iterated last wins.
                resultMap.put(savedData.getAgentId() + "-" + savedData.getAgentTimestamp(), savedData);
            }
        }

        return resultMap;
    }

    /**
     * Picks the narrowest lookup the arguments allow. If both id and timestamp are non-blank it
     * uses the composite key; otherwise it uses whichever one is non-blank. With neither, the
     * empty list is returned without any finder call. Inputs are trimmed first, so " a1 " matches
     * "a1".
     */
    @Override
    public List<TraceLogData> findTraceLogData(final String agntId, final String agntTs) throws DataAccessBaseException {

        LOG.info("Trying to find traceLogData: " + agntId + " " + agntTs);

        List<TraceLogData> list = new ArrayList<TraceLogData>();
        TraceLogCompositeKey key = null;

        // Whitespace-only values count as absent because they are trimmed before being compared
        // with the empty string.
        if (null != agntId && !"".equals(agntId.trim()) && null != agntTs && !"".equals(agntTs.trim())) {
            key = new TraceLogCompositeKey();
            key.setAgentId(agntId.trim());
            key.setAgentTimestamp(agntTs.trim());
            LOG.info("key.toString()=" + key.toString());
        }

        try {

            // The count serves only this log line, yet it runs before every lookup, including when
            // no finder runs, and its failure is wrapped like a lookup failure.
            LOG.info("repository.count()=" + this.traceDataRepository.count());

            if (null != key) {
                list = this.traceDataRepository.findByTraceLogCompositeKey(key);
            } else if (null != agntTs && !"".equals(agntTs.trim())) {
                list = this.traceDataRepository.findByAgentTimestamp(agntTs.trim());
            } else if (null != agntId && !"".equals(agntId.trim())) {
                list = this.traceDataRepository.findByAgentId(agntId.trim());
            }

            LOG.info("Found list.size()=" + list.size());

        } catch (Exception e) {
            LOG.error("error occured while trying to find data from dynamodb", e);
            throw new DataAccessBaseException("error occured while trying to find data from dynamodb", e);
        }

        return list;
    }


    /**
     * Scans the whole table with a filter rather than querying the index, and follows
     * LastEvaluatedKey page by page until DynamoDB reports no more. This way every matching record
     * is seen regardless of table size. Both arguments are trimmed, so neither may be null.
     */
    @Override
    public List<String> findSessionIdsByPrefix(final String systemId, final String sessionIdPrefix)
            throws DataAccessBaseException {

        LOG.info("Trying to find (scan) session ids by systemId: " + systemId + " sessionIdPrefix: " + sessionIdPrefix);

        Map<String, Integer> sessionMap = new HashMap<String, Integer>();

        // Placeholders stand in for the hyphenated attribute names, which cannot appear unquoted
        // inside a DynamoDB expression.
        Map<String, String> expressionAttributeNames = new HashMap<String, String>();
        expressionAttributeNames.put("#sessionid", "session-id");
        expressionAttributeNames.put("#systemid", "system-id");

        Map<String, AttributeValue> expressionAttributeValues = new HashMap<String, AttributeValue>();
        // :val is the prefix for begins_with, and :val2 is the exact system id that must match.
        expressionAttributeValues.put(":val", new AttributeValue().withS(sessionIdPrefix.trim()));
        expressionAttributeValues.put(":val2", new AttributeValue().withS(systemId.trim()));

        Map<String, AttributeValue> lastKeyEvaluated = null;

        do {
            // Only session-id is projected, since nothing else is read. The limit of 2000 caps
            // items examined per page before filtering, so a page can return few or no matches
            // while more pages remain.
            ScanRequest scanRequest = new ScanRequest()
                    .withTableName("ota-trace-data")
                    .withProjectionExpression("#sessionid")
                    .withExpressionAttributeNames(expressionAttributeNames)
                    .withFilterExpression("begins_with(#sessionid, :val) and #systemid = :val2")
                    .withExpressionAttributeValues(expressionAttributeValues)
                    .withLimit(2000)
                    .withExclusiveStartKey(lastKeyEvaluated);

            LOG.info(scanRequest.toString());
            ScanResult result = amazonDynamoDBClient.scan(scanRequest);

            LOG.info("Found result.getCount()=" + result.getCount());

            for (Map<String, AttributeValue> item : result.getItems()) {
                printItem(item);
                // Every returned item carries session-id, because the filter required a
                // begins_with match on it.
                String sessionId = item.get("session-id").getS();
                // Counts records per session. The counts are only logged; the map's keys supply
                // the de-duplication.
                if (sessionMap.containsKey(sessionId)) {
                    Integer count = sessionMap.get(sessionId);
                    count = count + 1;
                    sessionMap.put(sessionId, count);
                } else {
                    sessionMap.put(sessionId, 1);
                }
            }
            // A null LastEvaluatedKey ends the loop; otherwise the next request resumes right
            // after this key.
            lastKeyEvaluated = result.getLastEvaluatedKey();
        } while (lastKeyEvaluated != null);
        List<String> list = new ArrayList<String>();
        for (String sessionId : sessionMap.keySet()) {
            LOG.info("NumberOfRecords=" + sessionMap.get(sessionId) + " sessionId=" + sessionId);
            list.add(sessionId);
        }
        // The sort is plain string order, so "S10" comes before "S9".
        Collections.sort(list);
        return list;
    }


    /**
     * Query-based alternative to the scan, and not part of the DynamoDao interface. It uses the
     * system-id-session-id-index with EQ on the system id and BEGINS_WITH on the session id, so
     * only matching index entries are read. It sends a single request, so the result covers one
     * response page.
     */
    public List<String> findSessionIdsByPrefixByQuery(final String systemId, final String sessionIdPrefix)
            throws DataAccessBaseException {

        LOG.info("Trying to find session ids by systemId: " + systemId + " sessionIdPrefix: " + sessionIdPrefix);

        Condition hashKeyCondition = new Condition()
                .withComparisonOperator(ComparisonOperator.EQ.toString())
                .withAttributeValueList(new AttributeValue().withS(systemId.trim()));

        Condition rangeKeyCondition = new Condition()
                .withComparisonOperator(ComparisonOperator.BEGINS_WITH.toString())
                .withAttributeValueList(new AttributeValue().withS(sessionIdPrefix.trim()));

        // The map keys must be the index's hash and range attribute names for the key conditions
        // to apply.
        Map<String, Condition> keyConditions = new HashMap<String, Condition>();

        keyConditions.put("system-id", hashKeyCondition);
        keyConditions.put("session-id", rangeKeyCondition);

        Map<String, String> expressionAttributeNames = new HashMap<String, String>();
        expressionAttributeNames.put("#sessionid", "session-id");

        // Asks for eventually consistent reads in ascending session-id order, projecting only the
        // session id.
        QueryRequest queryRequest = new QueryRequest()
                .withTableName("ota-trace-data")
                .withIndexName("system-id-session-id-index")
                .withKeyConditions(keyConditions)
                .withProjectionExpression("#sessionid")
                .withExpressionAttributeNames(expressionAttributeNames)
                .withScanIndexForward(true)
                .withConsistentRead(false);

        LOG.info(queryRequest.toString());

        QueryResult result = amazonDynamoDBClient.query(queryRequest);

        LOG.info("Found result.getCount()=" + result.getCount());

        // Same per-session counting and de-duplication as the scan version; the counts are only
        // logged.
        Map<String, Integer> sessionMap = new HashMap<String, Integer>();

        for (Map<String, AttributeValue> item : result.getItems()) {
            printItem(item);
            String sessionId = item.get("session-id").getS();
            if (sessionMap.containsKey(sessionId)) {
                Integer count = sessionMap.get(sessionId);
                count = count + 1;
                sessionMap.put(sessionId, count);
            } else {
                sessionMap.put(sessionId, 1);
            }
        }
        List<String> list = new ArrayList<String>();
        for (String sessionId : sessionMap.keySet()) {
            LOG.info("NumberOfRecords=" + sessionMap.get(sessionId) + " sessionId=" + sessionId);
            list.add(sessionId);
        }
        Collections.sort(list);
        return list;
    }

    /**
     * Queries the session index for records whose system id equals systemId and whose session id
     * begins with sessionId, so "S1" also matches "S10". It rebuilds TraceLogData beans from the
     * raw attributes and sorts them by agentTimestamp. One request is sent, capped at 100 items.
     */
    @Override
    public List<TraceLogData> findTraceLogDataBySession(final String systemId, final String sessionId)
            throws DataAccessBaseException {

        LOG.info("Trying to find traceLogData by systemId: " + systemId + " sessionId: " + sessionId);

        List<TraceLogData> list = new ArrayList<TraceLogData>();

        Condition hashKeyCondition = new Condition()
                .withComparisonOperator(ComparisonOperator.EQ.toString())
                .withAttributeValueList(new AttributeValue().withS(systemId.trim()));

        Condition rangeKeyCondition = new Condition()
                .withComparisonOperator(ComparisonOperator.BEGINS_WITH.toString())
                .withAttributeValueList(new AttributeValue().withS(sessionId.trim()));

        Map<String, Condition> keyConditions = new HashMap<String, Condition>();

        keyConditions.put("system-id", hashKeyCondition);
        keyConditions.put("session-id", rangeKeyCondition);

        Map<String, String> expressionAttributeNames = new HashMap<String, String>();
        expressionAttributeNames.put("#sessionid", "session-id");

        // No projection expression is set, so the request asks for all attributes; the bean
        // mapping below reads nine of them.
        QueryRequest queryRequest = new QueryRequest()
                .withTableName("ota-trace-data")
                .withIndexName("system-id-session-id-index")
                .withKeyConditions(keyConditions)
                .withScanIndexForward(true)
                .withLimit(100)
                .withConsistentRead(false);

        LOG.info(queryRequest.toString());

        QueryResult result = amazonDynamoDBClient.query(queryRequest);

        LOG.info("Found result.getCount()=" + result.getCount());

        for (Map<String, AttributeValue> item : result.getItems()) {
            printItem(item);
            TraceLogData data = new TraceLogData();
            // Each hyphenated attribute name maps to the matching bean setter, read as a string
            // value.
            data.setAgentId(item.get("agent-id").getS());
            data.setAgentTimestamp(item.get("agent-timestamp").getS());
            data.setResponseJson(item.get("response-json").getS());
            data.setSystemId(item.get("system-id").getS());
            data.setRequestTimestamp(item.get("request-timestamp").getS());
            data.setRequestUrl(item.get("request-url").getS());
            data.setRequestJson(item.get("request-json").getS());
            data.setResponseTimestamp(item.get("response-timestamp").getS());
            data.setSessionId(item.get("session-id").getS());

            list.add(data);
        }
        // BeanComparator reads the agentTimestamp property by reflection and compares the values
        // in their natural order, so the list order does not depend on the index order.
        Comparator<TraceLogData> comp = new BeanComparator("agentTimestamp");
        Collections.sort(list, comp);
        return list;
    }

    /**
     * Logs one debug line per attribute, showing whichever of the string, number, binary and set
     * forms are non-null. For example, an attribute "name" holding the string "x" logs as "name
     * S=[x]".
     */
    private static void printItem(Map<String, AttributeValue> attributeList) {
        for (Map.Entry<String, AttributeValue> item : attributeList.entrySet()) {
            String attributeName = item.getKey();
            AttributeValue value = item.getValue();
            LOG.debug(attributeName + " "
                            + (value.getS() == null ? "" : "S=[" + value.getS() + "]")
                            + (value.getN() == null ? "" : "N=[" + value.getN() + "]")
                            + (value.getB() == null ? "" : "B=[" + value.getB() + "]")
                            + (value.getSS() == null ? "" : "SS=[" + value.getSS() + "]")
                            + (value.getNS() == null ? "" : "NS=[" + value.getNS() + "]")
                            + (value.getBS() == null ? "" : "BS=[" + value.getBS() + "] \n"));
        }
    }


    /**
     * Looks up one exposure record by candidate id and returns the repository result as is, which
     * is null when no record exists.
     */
    @Override
    public CandidateExposure findCandidateExposure(final String candidateId) throws DataAccessBaseException {

        LOG.info("Trying to fetch candidateExposure with candidate id: " + candidateId);

        CandidateExposure savedData = null;

        try {
            savedData = this.candidateExposureRepository.findOne(candidateId);
        } catch (Exception e) {
            LOG.error("error occured while trying to fetch data from dynamodb", e);
            throw new DataAccessBaseException("error occured while trying to fetch data from dynamodb", e);
        }

        return savedData;
    }


    /**
     * Merges rather than overwrites. If a stored record with item ids exists, the incoming item
     * ids are added to it and its last-update timestamp replaced; otherwise the incoming record is
     * saved whole. For example, stored {i1, i2} plus incoming {i3} is saved as {i1, i2, i3}. The
     * record is then read back to verify it.
     */
    @Override
    public void upsertCandidateExposure(final CandidateExposure candidateExposure) throws DataAccessBaseException {

        LOG.info("Trying to save candidateExposure: " + candidateExposure);

        CandidateExposure savedCandidateExposure = null;

        try {

            savedCandidateExposure = this.candidateExposureRepository.findOne(
                            candidateExposure.getCandidateId());

            // A stored record whose item ids are null is handled like a missing one, so the
            // incoming record replaces it.
            if (null != savedCandidateExposure && null != savedCandidateExposure.getItemIds()) {
                // With no incoming item ids there is nothing to merge, so an existing record stays
                // untouched, timestamp included.
                if (candidateExposure.getItemIds() != null) {
                    savedCandidateExposure.setLastUpdateTimestamp(candidateExposure.getLastUpdateTimestamp());
                    savedCandidateExposure.getItemIds().addAll(candidateExposure.getItemIds());
                    this.candidateExposureRepository.save(savedCandidateExposure);
                    LOG.info("Saved!");
                }
            } else {
                this.candidateExposureRepository.save(candidateExposure);
                LOG.info("Saved!");
            }
            // Read the record back and check that all requested item ids were stored
            if (null != candidateExposure && null != candidateExposure.getItemIds()) {
                savedCandidateExposure = this.candidateExposureRepository.findOne(
                                candidateExposure.getCandidateId());
                // containsAll only checks that every requested id is present; extra ids already
                // stored do not fail verification.
                if (!savedCandidateExposure.getItemIds().containsAll(candidateExposure.getItemIds())) {
                    throw new DataAccessBaseException(
                                    "failed to verify saved candidate exposure data "
                                                    + "(this attempt will be retried automaitically)"
                                                    + " for candidateId="
                                                    + candidateExposure.getCandidateId());
                }
            }
        } catch (Exception e) {
            // This also catches the verification exception thrown above, so callers receive it as
            // the cause of a new DataAccessBaseException carrying the generic store message.
            LOG.error("error occured while trying to store data into dynamodb", e);
            throw new DataAccessBaseException("error occured while trying to store data into dynamodb", e);
        }
    }

    /**
     * Returns the same injected client instance that the scan and query methods use.
     */
    public AmazonDynamoDBClient getAmazonDynamoDBClient() {
        return amazonDynamoDBClient;
    }
}
