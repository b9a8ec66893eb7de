/*
 * Runs IP failover for one MTMS on a shared static thread pool and keeps at most one such task
 * queued or running per MTMS. execute adds the task to a static concurrent set and submits it only
 * if that add succeeds. call then runs ConnectionManager.processIPFailOver and removes the task
 * from the set in its finally block. Equality uses mtms alone, so a second request for the same
 * MTMS from another IP is dropped while the first is in the set.
 */
package com.ibm.dpsm.sysmgt.accesspoint.netc.connection;

import com.ibm.dpsm.api.data.InvalidParameterException;
import com.ibm.dpsm.logging.services.IDPSMService;
import com.ibm.dpsm.logging.services.Loggable;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class IPFailoverExecutorTask implements Callable<Void> {

    private static final String PACKAGENAME = IPFailoverExecutorTask.class.getPackage().getName();
    private static final Loggable logger = IDPSMService.LogService.getLogger(PACKAGENAME);

    /**
     * ThreadPoolExecutor adds threads beyond the core size only when its queue is full, and an
     * unbounded LinkedBlockingQueue never fills, so at most 2 tasks run at once and the rest wait
     * in the queue.
     */
    private static final ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(2, 5, 1, TimeUnit.MINUTES,
            new LinkedBlockingQueue<Runnable>());
    /**
     * Set to contain references to currently submitted or running IPFailover tasks.
     */
    private static final Set<IPFailoverExecutorTask> ipFailoverTaskSet = Collections
            .newSetFromMap(new ConcurrentHashMap<IPFailoverExecutorTask, Boolean>());

    private final String mtms;
    private final String ipAddressToFailoverFrom;

    /**
     * Rejects null or empty values, so every instance has a non-empty mtms and IP.
     */
    public IPFailoverExecutorTask(String mtms, String ipAddressToFailoverFrom) throws InvalidParameterException {
        if ((mtms == null) || mtms.isEmpty() || (ipAddressToFailoverFrom == null) || ipAddressToFailoverFrom.isEmpty()) {
            throw new InvalidParameterException("Arguments must not be null or empty");
        }
        this.mtms = mtms;
        this.ipAddressToFailoverFrom = ipAddressToFailoverFrom;
    }

    /**
     * Will submit this task to executor for processing only if a task is not currently running for the MTMS in
     * question.
     */
    public void execute() {
        // Check if the task already exists in set
        if (ipFailoverTaskSet.add(this)) {
            logger.log(Loggable.Level.INFO, "Handling " + this);
            // The returned Future is not kept; failures are caught and logged inside call instead.
            threadPoolExecutor.submit(this);
        } else {
            // Reached when a task for the same MTMS is already queued or running; this request is
            // dropped, not deferred.
            logger.log(Loggable.Level.INFO, "Ignoring " + this);
        }
    }

    @Override
    public Void call() throws Exception {
        logger.log(Loggable.Level.INFO, "Starting " + this);
        try {
            ConnectionManager connMger = new ConnectionManager();
            connMger.caller = IPFailoverExecutorTask.class.getName();
            connMger.processIPFailOver(mtms, ipAddressToFailoverFrom);
        } catch (Exception exp) {
            logger.log(Loggable.Level.WARNING, "There is a exception while " + this);
            logger.throwing(exp);
        } finally {
            logger.log(Loggable.Level.INFO, "Removing " + this + " from set");
            // Runs even when processIPFailOver throws, so a failed run does not leave the MTMS
            // blocked in the set.
            ipFailoverTaskSet.remove(this);
        }
        logger.log(Loggable.Level.INFO, "Finished " + this);
        return null;
    }

    @Override
    public boolean equals(Object obj) {
        // Compares only mtms and ignores ipAddressToFailoverFrom, which is what makes the set
        // treat every request for one MTMS as the same task.
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        IPFailoverExecutorTask other = (IPFailoverExecutorTask) obj;
        if (mtms == null) {
            if (other.mtms != null) {
                return false;
            }
        } else if (!mtms.equals(other.mtms)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Hashes only mtms to stay consistent with equals; for mtms "A" the result is 31 * 1 + 65
        // = 96.
        int result = 1;
        result = 31 * result + ((mtms == null) ? 0 : mtms.hashCode());
        return result;
    }

    @Override
    public String toString() {
        return new StringBuilder("IP Failover task for:").append(mtms).append(" from IP:")
                .append(ipAddressToFailoverFrom).toString();
    }

    public String getMtms() {
        return mtms;
    }

    public String getIpAddressToFailoverFrom() {
        return ipAddressToFailoverFrom;
    }
}
