package com.bellavel.dpg.ota.sc.simulacrum.client;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.util.concurrent.MoreExecutors;
import com.bellavel.dpg.ota.sc.dal.service.AmazonSQSService;
import com.bellavel.dpg.ota.sc.dal.service.RdbService;
import com.bellavel.dpg.ota.sc.simulacrum.bean.ProcessingTaskInput;
import com.bellavel.dpg.ota.sc.simulacrum.job.ProcessCandidateResponse;
import com.bellavel.dpg.ota.sc.simulacrum.utils.NotifyingBlockingThreadPoolExecutor;
import com.bellavel.dpg.ota.sc.simulacrum.utils.UUIDGenerator;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import lombok.Data;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.jmx.export.annotation.ManagedOperation;
import org.springframework.jmx.export.annotation.ManagedResource;
import org.springframework.scheduling.annotation.Async;
import org.springframework.web.client.RestTemplate;

/**
 * Queue processor that starts and stops processing of OTA traffic from the SQS queue
 * and interacts with the OTA REST endpoints.
 */
@Data
@ManagedResource
public class SimulcarumQueueProcessorImpl implements SimulcarumQueueProcessor {

    /** whether to start simulacrum simulation or not */
    @Value("${ota.simulacrum.agent.enabled}")
    @Autowired(required=true)
    private Boolean simulacrumEnabled;

    /** the identifier for system under test */
    @Value("${application.name}")
    @Autowired(required=true)
    private String systemIdentifier;

    /** the initial theta starting point candidate response for adaptive tests */
    @Value("${ota.simulacrum.agent.rest.candidate-initial-theta}")
    @Autowired(required=true)
    private Integer candidateInitialTheta;

    /** the base url of REST API server under load test  */
    @Value("${ota.simulacrum.agent.rest.server.url}")
    @Autowired(required=true)
    private String restServerBaseUrl;

    /** the core pool size of executor service processing rest requests */
    @Value("${ota.simulacrum.agent.executor.corepool.size}")
    @Autowired(required=true)
    private Integer corePoolSize;

    /**
     * the maximum pool size of executor service processing rest requests,
     * must be greater or equal to @see java.util.concurrent.ThreadPoolExecutor#corePoolSize
     */
    @Value("${ota.simulacrum.agent.executor.maxpool.size}")
    @Autowired(required=true)
    private Integer maxPoolSize;

    /** the timeout for hung rest call tasks in seconds */
    @Value("${ota.simulacrum.agent.executor.task.timeout-seconds}")
    @Autowired(required=true)
    private Integer hungTaskTimeout;

    /** timeout for repeated SQS queues polling */
    @Value("${ota.simulacrum.agent.additional-sqs-polling-wait-millisec}")
    @Autowired(required=true)
    private Integer additionalSQSPollingWait;

    /** whether to include special rest headers for request tracing or not */
    @Value("${ota.simulacrum.agent.rest.ota-debug-trace-on.flag}")
    @Autowired(required=true)
    private Boolean requestDebugFlagEnabled;

    /** Whether "think time" imitation wait should be performed or not. */
    @Value("${ota.simulacrum.agent.think-time.enabled}")
    @Autowired(required=true)
    private Boolean thinkTimeWaitEnabled;

    /** Whether trace logging for ota-test-sequence endpoint is enabled or not */
    @Value("${ota.simulacrum.agent.tracelogging.endpoint.ota-assessment-test-sequence.enabled}")
    @Autowired(required=true)
    private Boolean testSequenceTraceLoggingEnabled;

    /** Whether trace logging for ota-candidate-exposure endpoint is enabled or not */
    @Value("${ota.simulacrum.agent.tracelogging.endpoint.ota-candidate-exposure.enabled}")
    @Autowired(required=true)
    private Boolean candidateExposureTraceLoggingEnabled;

    /** Whether trace logging for ota-candidate-result endpoint is enabled or not */
    @Value("${ota.simulacrum.agent.tracelogging.endpoint.ota-candidate-result.enabled}")
    @Autowired(required=true)
    private Boolean candidateResultTraceLoggingEnabled;

    /**
     * the timeout in seconds after which, if processor is not finished,
     * then abrupt shutdown will take place
     */
    @Value("${ota.simulacrum.agent.executor.shutdown.timeout-seconds}")
    @Autowired(required=true)
    private Integer shutdownTimeout;

    @Autowired(required=true)
    @Qualifier("amazon-sqs-service")
    private AmazonSQSService amazonSQSService;

    @Autowired(required=true)
    @Qualifier("rest-template")
    private RestTemplate restTemplate;

    @Autowired(required=true)
    @Qualifier("jackson-object-mapper")
    private ObjectMapper jacksonObjectMapper;

    @Autowired(required=true)
    @Qualifier("strong-uuid-generator")
    UUIDGenerator uuidGenerator;

    @Autowired(required=true)
    @Qualifier("rdbService")
    private RdbService rdbService;

    /**
     * Both executors stay null until startProcessor creates them. stopProcessor must not run
     * before startProcessor.
     */
    private ExecutorService workPoolExecutorService = null;
    private ScheduledExecutorService hungTaskChecker = null;

    private static final Logger LOG = Logger.getLogger(SimulcarumQueueProcessorImpl.class);

    /**
     * {@inheritDoc}
     *
     * Start message queue processor
     */
    @Override
    @ManagedOperation(description = "start simulacrum queue processor")
    @Async
    public void startProcessor() {
        LOG.info("starting simulacrum candidates queue processor ...");

        // ensure the REST url ends with a forward slash
        this.setRestServerBaseUrl(StringUtils.appendIfMissing(getRestServerBaseUrl(), "/"));

        // Pool threads are made daemon by the Guava wrapper, so they do not keep the JVM alive.
        // Threads above the core size are released after 30 idle minutes.
        this.workPoolExecutorService = MoreExecutors
                .getExitingExecutorService(new NotifyingBlockingThreadPoolExecutor(
                        getCorePoolSize().intValue(), 
                        getMaxPoolSize().intValue(), 
                        30, 
                        TimeUnit.MINUTES));

        // a scheduled executor for maximum time allowed for task completion
        this.hungTaskChecker = MoreExecutors
                .getExitingScheduledExecutorService(
                        new ScheduledThreadPoolExecutor(getCorePoolSize()));

        // Keeps creating and submitting one task per pass until stopProcessor shuts the work pool
        // down or the enabled flag turns false; the loop has no wait of its own. The flag is
        // re-read every pass, so setting it to false through its setter ends the loop after the
        // current submission.
        while (!getWorkPoolExecutorService().isShutdown() && getSimulacrumEnabled()) {

            // A fresh input object per task keeps tasks from sharing mutable state. Configuration
            // changed through setters takes effect on the next task.
            ProcessingTaskInput processingTaskInput = new ProcessingTaskInput();
            processingTaskInput.setRestServerBaseUrl(getRestServerBaseUrl());
            processingTaskInput.setSystemIdentifier(getSystemIdentifier());
            processingTaskInput.setCandidateInitialTheta(getCandidateInitialTheta());
            processingTaskInput.setCandidateExposureTraceLoggingEnabled(getCandidateExposureTraceLoggingEnabled());
            processingTaskInput.setCandidateResultTraceLoggingEnabled(getCandidateResultTraceLoggingEnabled());
            processingTaskInput.setRequestDebugFlagEnabled(getRequestDebugFlagEnabled());
            processingTaskInput.setTestSequenceTraceLoggingEnabled(getTestSequenceTraceLoggingEnabled());
            processingTaskInput.setThinkTimeWaitEnabled(getThinkTimeWaitEnabled());
            processingTaskInput.setAdditionalSQSPollingWait(getAdditionalSQSPollingWait());

            ProcessCandidateResponse processCandidateResponseTask = new ProcessCandidateResponse(
                    getAmazonSQSService(),
                    getRdbService(),
                    getRestTemplate(),
                    getJacksonObjectMapper(),
                    getUuidGenerator(),
                    processingTaskInput);

            try {
                executeTask(processCandidateResponseTask);
            } catch (RejectedExecutionException e) {
                // stopProcessor shut the pools down after the loop's check. A task already
                // running is bounded by stopProcessor's wait.
                break;
            }
        }
    }

    /**
     *  Executes a job task and cancels it, if timeout expires.
     */
    private void executeTask(final Callable<?> callableTask) {
        final Future<?> future = getWorkPoolExecutorService().submit(callableTask);
        // Every submission schedules one cancel, whether or not the task has finished. The checker
        // therefore holds one pending timer per submitted task until its timeout elapses.
        getHungTaskChecker().schedule(
                new Runnable() {
                    @Override
                    public void run() {
                        // Interrupts the worker thread if the task is still running. It has no
                        // effect on a task that has already completed.
                        future.cancel(true);
                    }
                },
                getHungTaskTimeout().intValue(),
                TimeUnit.SECONDS);
    }

    /**
     * {@inheritDoc}
     *
     * Simulacrum queue processor graceful shutdown method.
     */
    @Override
    @ManagedOperation(description = "stop simulacrum queue processor")
    public void stopProcessor() {

        getWorkPoolExecutorService().shutdown();
        // A ScheduledThreadPoolExecutor by default still runs delayed tasks after shutdown().
        // Pending cancels keep firing while the work pool drains, so hung tasks stay bounded
        // during the graceful wait.
        getHungTaskChecker().shutdown();

        try {
          if (!getWorkPoolExecutorService().awaitTermination(shutdownTimeout, TimeUnit.SECONDS)) {

            LOG.warn("Executor did not terminate in the specified time " +
            "(time lapsed since graceful shutdown was issued: " + shutdownTimeout + ")");

            // Interrupts running tasks and returns the queued ones that never started. Those are
            // the ones counted in the log.
            List<Runnable> droppedTasks = getWorkPoolExecutorService().shutdownNow();

            LOG.warn("Executor was abruptly force shutdown, "
                    + droppedTasks.size() + " tasks will not be executed.");
          }
        }
        catch (InterruptedException e) {
          // Also forces the pool down if this thread is interrupted while waiting.
          List<Runnable> droppedTasks = getWorkPoolExecutorService().shutdownNow();

          LOG.warn("Executor was abruptly force shutdown, "
                  + droppedTasks.size() + " tasks will not be executed.");

          LOG.error(e);
        }

        // Runs only after the work pool has terminated or been forced down. Any cancel timers
        // still pending are dropped here, since their tasks are gone.
        getHungTaskChecker().shutdownNow();
    }
}
