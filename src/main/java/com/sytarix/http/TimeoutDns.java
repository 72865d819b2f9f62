package com.sytarix.http;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import okhttp3.Dns;

/**
 * The system resolver, given one unit of time: a lookup that takes longer fails as an unknown
 * host, so the ISP probe with its 1 second connect timeout is not held up by a slow DNS.
 */
public final class TimeoutDns implements Dns {

    private final TimeUnit unit;

    public TimeoutDns(TimeUnit unit) {
        this.unit = unit;
    }

    @Override
    public List<InetAddress> lookup(final String hostname) throws UnknownHostException {
        FutureTask<List<InetAddress>> task = new FutureTask<>(() -> Dns.SYSTEM.lookup(hostname));
        Thread thread = new Thread(task, "TimeoutDns");
        thread.setDaemon(true);
        thread.start();
        try {
            return task.get(1, unit);
        } catch (TimeoutException e) {
            task.cancel(true);
            throw new UnknownHostException("dns lookup timed out: " + hostname);
        } catch (ExecutionException e) {
            if (e.getCause() instanceof UnknownHostException) {
                throw (UnknownHostException) e.getCause();
            }
            UnknownHostException error = new UnknownHostException(hostname);
            error.initCause(e.getCause());
            throw error;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new UnknownHostException(hostname);
        }
    }
}
