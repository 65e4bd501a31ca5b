// Stand-in for the adaptive-test engine on 127.0.0.1:8090 (node, http module only). Every answer
// is computed from the request: items are given in the order of item-pool.json, one per
// test-sequence request, skipping those already in the request's item results; theta and sem
// follow the raw scores so far; candidate exposure is kept in memory.
const http = require('http');
const url = require('url');
const pool = require('./item-pool.json').items;

const HOST = '127.0.0.1';
const PORT = 8090;
const exposure = new Map(); // candidate id -> Set of item ids

const assessmentTest = {
  testParts: [{ assessmentSections: [{ assessmentItems: pool.map((item) => ({ id: item.itemId })) }] }]
};

// a logit of the share of points scored, and a standard error that shrinks with the count
function estimate(rawScores) {
  const n = rawScores.length;
  const sum = rawScores.reduce((a, b) => a + b, 0);
  return { theta: Math.log((sum + 0.5) / (n - sum + 0.5)), sem: 1 / Math.sqrt(n + 1) };
}

function score(itemResults, categoryId = null) {
  const { theta, sem } = estimate(itemResults.map((result) => result.rawScore || 0));
  const rawScore = itemResults.reduce((sum, result) => sum + (result.rawScore || 0), 0);
  const scaleScore = Math.round(500 + 100 * theta);
  const performanceLevel = String(scaleScore < 450 ? 1 : scaleScore < 550 ? 2 : 3);
  return { categoryId, report: itemResults.length > 0, itemCount: itemResults.length, rawScore, scaleScore,
    performanceLevel, theta, sem };
}

// session data: the item ids given in the session, as base64 text
const sessionData = (itemIds) => Buffer.from(itemIds.join(',')).toString('base64');
const sessionItems = (data) => (data ? Buffer.from(data, 'base64').toString().split(',').filter(Boolean) : []);

function testSequence(body) {
  const started = Date.now();
  const request = body.assessmentTestSequenceRequest;
  const itemResults = (request.assessmentResult && request.assessmentResult.itemResults) || [];
  const answered = new Set(itemResults.map((result) => result.id));
  const next = pool.find((item) => !answered.has(item.itemId));
  const given = sessionItems(request.sessionData).concat(next ? [next.itemId] : []);
  const { theta, sem } = estimate(itemResults.map((result) => result.rawScore || 0));
  const response = {
    candidateId: request.candidateId,
    tdsSessionId: request.tdsSessionId,
    sessionData: sessionData(given),
    currentItemId: next ? next.itemId : null,
    testCompleted: !next,
    assessmentTest,
    debugTraceData: null
  };
  if (request.debugTraceOn) {
    response.debugTraceData = {
      currentTheta: theta,
      currentSem: sem,
      coreEngineTimeRun: Date.now() - started,
      respTimeTotal: itemResults.reduce((sum, result) => sum + (result.duration || 0), 0),
      assessmentTestState: pool.map((item) => ({ itemId: item.itemId, stimulusId: item.stimulusId }))
    };
  }
  return { assessmentTestSequenceResponse: response };
}

function candidateResult(body) {
  const started = Date.now();
  const request = body.candidateResult;
  const itemResults = (request.assessmentResult && request.assessmentResult.itemResults) || [];
  const categories = [...new Set(pool.map((item) => item.category))];
  const categoryOf = (id) => (pool.find((item) => item.itemId === id) || {}).category;
  const testResult = {
    scoreAvailable: itemResults.length > 0,
    overallScore: score(itemResults),
    subScores: categories.map((category) => score(itemResults.filter((r) => categoryOf(r.id) === category), category))
  };
  return { candidateResult: {
    assessmentTestId: request.assessmentTestId,
    candidateId: request.candidateId,
    tdsSessionId: request.tdsSessionId,
    debugTraceOn: request.debugTraceOn,
    assessmentTest: request.assessmentTest,
    assessmentResult: Object.assign({}, request.assessmentResult, { testResult }),
    resultDebugData: { scoringTimeRun: Date.now() - started }
  } };
}

function exposureResponse(candidateId) {
  return { candidateExposureResponse: { itemIds: [...(exposure.get(candidateId) || [])] } };
}

function recordExposure(body) {
  const request = body.candidateExposureRequest;
  const itemIds = exposure.get(request.candidateId) || new Set();
  sessionItems(request.sessionData).forEach((id) => itemIds.add(id));
  exposure.set(request.candidateId, itemIds);
  return exposureResponse(request.candidateId);
}

function route(method, path, query, body) {
  if (method === 'GET' && path === '/ota-candidate-exposure') return exposureResponse(query['candidate-id']);
  if (method === 'POST' && path === '/ota-candidate-exposure') return recordExposure(body);
  if (method === 'POST' && path === '/ota-assessment-test-sequence') return testSequence(body);
  if (method === 'POST' && path === '/ota-candidate-result') return candidateResult(body);
  return undefined;
}

http.createServer((req, res) => {
  let text = '';
  req.on('data', (chunk) => text += chunk);
  req.on('end', () => {
    const { pathname, query } = url.parse(req.url, true);
    let status = 200;
    let answer;
    try {
      answer = route(req.method, pathname, query, text ? JSON.parse(text) : {});
      if (answer === undefined) {
        status = 404;
        answer = { error: 'no such endpoint: ' + req.method + ' ' + pathname };
      }
    } catch (e) {
      status = 400;
      answer = { error: e.message };
    }
    res.writeHead(status, { 'Content-Type': 'application/json' });
    res.end(JSON.stringify(answer));
  });
}).listen(PORT, HOST, () => console.log('engine stand-in on ' + HOST + ':' + PORT));
