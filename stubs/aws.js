// Stand-ins for the AWS hosts of the DAL: dynalite for DynamoDB on 127.0.0.1:4567, with the
// tables ota-trace-data and ota-candidate-exposure, and s3rver for S3 on 127.0.0.1:4568, with the
// configuration and simulation buckets. Both keep their data in memory / a temporary folder.
const http = require('http');
const os = require('os');
const path = require('path');
const fs = require('fs');
const dynalite = require('dynalite');
const S3rver = require('s3rver');

const HOST = '127.0.0.1';
const DYNAMO_PORT = 4567;
const S3_PORT = 4568;
const BUCKETS = ['ota-configuration', 'ota-simulation'];

const TABLES = [{
  TableName: 'ota-trace-data',
  AttributeDefinitions: [
    { AttributeName: 'agent-id', AttributeType: 'S' },
    { AttributeName: 'agent-timestamp', AttributeType: 'S' },
    { AttributeName: 'system-id', AttributeType: 'S' },
    { AttributeName: 'session-id', AttributeType: 'S' }],
  KeySchema: [
    { AttributeName: 'agent-id', KeyType: 'HASH' },
    { AttributeName: 'agent-timestamp', KeyType: 'RANGE' }],
  GlobalSecondaryIndexes: [{
    IndexName: 'system-id-session-id-index',
    KeySchema: [
      { AttributeName: 'system-id', KeyType: 'HASH' },
      { AttributeName: 'session-id', KeyType: 'RANGE' }],
    Projection: { ProjectionType: 'ALL' },
    ProvisionedThroughput: { ReadCapacityUnits: 5, WriteCapacityUnits: 5 }}],
  ProvisionedThroughput: { ReadCapacityUnits: 5, WriteCapacityUnits: 5 }
}, {
  TableName: 'ota-candidate-exposure',
  AttributeDefinitions: [{ AttributeName: 'candidate-id', AttributeType: 'S' }],
  KeySchema: [{ AttributeName: 'candidate-id', KeyType: 'HASH' }],
  ProvisionedThroughput: { ReadCapacityUnits: 5, WriteCapacityUnits: 5 }
}];

// dynalite checks that a request is signed, not the signature itself
function createTable(table) {
  const body = JSON.stringify(table);
  return new Promise((resolve, reject) => {
    const req = http.request({
      host: HOST, port: DYNAMO_PORT, method: 'POST', path: '/',
      headers: {
        'Content-Type': 'application/x-amz-json-1.0',
        'X-Amz-Target': 'DynamoDB_20120810.CreateTable',
        'X-Amz-Date': '20260101T000000Z',
        'Authorization': 'AWS4-HMAC-SHA256 Credential=S3RVER/20260101/us-east-1/dynamodb/aws4_request, '
          + 'SignedHeaders=host, Signature=0',
        'Content-Length': Buffer.byteLength(body)
      }
    }, (res) => {
      let text = '';
      res.on('data', (chunk) => text += chunk);
      res.on('end', () => res.statusCode === 200 ? resolve() : reject(new Error(text)));
    });
    req.on('error', reject);
    req.end(body);
  });
}

async function main() {
  await new Promise((resolve) => dynalite({ createTableMs: 0, deleteTableMs: 0, updateTableMs: 0 })
    .listen(DYNAMO_PORT, HOST, resolve));
  for (const table of TABLES) {
    await createTable(table);
  }
  const directory = fs.mkdtempSync(path.join(os.tmpdir(), 's3rver-'));
  await new S3rver({ address: HOST, port: S3_PORT, silent: true, directory,
    configureBuckets: BUCKETS.map((name) => ({ name })) }).run();
  console.log('dynalite on ' + HOST + ':' + DYNAMO_PORT + ', s3rver on ' + HOST + ':' + S3_PORT);
}

main().catch((e) => { console.error(e); process.exit(1); });
