package app.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.backup.event.ChangeEvent;
import app.backup.event.SyncItemIdEvent;

@RunWith(RobolectricTestRunner.class)
public class SyncQueueManagerTest {

    @Test
    public void workerDrainsTheQueueAndCountsOnlyHandledEvents() throws Exception {
        SyncQueueManager.SyncQueueWorker worker = new SyncQueueManager().worker;
        worker.offer(new SyncItemIdEvent("a"));
        worker.offer(new ChangeEvent<String>("bad", null) {
            @Override
            public boolean isPersistent() {
                throw new IllegalStateException("broken");
            }
        });
        worker.offer(new SyncItemIdEvent("b"));
        // Signed out, each event is skipped without any request; the broken one is not counted.
        assertEquals(2, (int) worker.apply("start"));
        assertTrue(worker.queue.isEmpty());
    }

    @Test
    public void nullEventIsNotQueued() {
        assertFalse(SyncQueueManager.enqueue(null));
    }
}
