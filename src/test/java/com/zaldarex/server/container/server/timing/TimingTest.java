/*
 * Checks that timing recorded on a thread still counts after a reset, and that the list
 * Timing.get() returns can be written with Java object streams. Each test enables timing and
 * resets before it records, so counts left by earlier tests do not reach its assertions.
 */
package com.zaldarex.server.container.server.timing;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.junit.jupiter.api.Test;

/** Recording across a reset, and the copies that get hands out. */
class TimingTest {

    @Test
    void threadThatRecordedBeforeResetIsSeenAfterIt() throws Exception {
        Timing.setEnabled(true);
        Timing.reset();
        final ExecutorService worker = Executors.newSingleThreadExecutor();
        try {
            final Runnable record = () -> {
                Timing.start("work");
                Timing.stop("work");
            };
            // The single-thread executor runs both submissions on one thread, which records once
            // before the reset and once after. A count of 1 shows that the reset dropped the first
            // stop and that the thread's later recording is still collected.
            worker.submit(record).get();
            Timing.reset();
            worker.submit(record).get();
            final List<TimingData> data = Timing.get();
            assertEquals(1, data.size());
            assertEquals("work", data.get(0).name);
            assertEquals(1, data.get(0).count);
        } finally {
            worker.shutdown();
        }
    }

    @Test
    void getResultSerializes() throws Exception {
        Timing.setEnabled(true);
        Timing.reset();
        Timing.start("outer");
        Timing.start("inner");
        Timing.stop("inner");
        Timing.stop("outer");
        new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(Timing.get());
    }
}
