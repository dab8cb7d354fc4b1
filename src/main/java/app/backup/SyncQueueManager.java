/*
 * Serializes backup change events. enqueue adds them to one queue and starts a drain on the io
 * scheduler when none is running; the drain hands each event to BackupSyncFunction in order, and
 * the result is observed on the main thread. The held Disposable marks an active drain. On
 * completion the queue is checked again, so late events still run, and only an idle, empty manager
 * drops its singleton.
 */
package app.backup;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.schedulers.Schedulers;
import java.util.LinkedList;
import java.util.Queue;

import app.backup.event.ChangeEvent;

import app.download.TaskManager;

import log.Logger;

import app.storage.netdisk.StorageRouter;






public class SyncQueueManager implements Observer<Object> {

    public static SyncQueueManager instance;
    public final SyncQueueWorker worker;
    /**
     * Non-null and not disposed while a drain is subscribed; onNext and onError null it so reset
     * can decide what to do.
     */
    public Disposable disposable;

    public static synchronized SyncQueueManager getInstance() {
        if(null == instance){
            instance = new SyncQueueManager();
        }
        return instance;
    }

    /**
     * False means the event was null or the queue refused it, and no drain is started then.
     */
    public static synchronized boolean enqueue(ChangeEvent event){
        if(null != event && getInstance().worker.offer(event)){
            getInstance().scheduleRun();
            return true;
        }
        return false;
    }

    public SyncQueueManager(){
        this.worker = new SyncQueueWorker(new StorageRouter());
    }

    private void reset(){
        synchronized (SyncQueueManager.class) {
            if(null != this.disposable && !this.disposable.isDisposed()){
                return;
            }
            // An event may have been offered after the worker's last poll returned null;
            // rescheduling picks it up instead of leaving it until the next enqueue.
            if(!SyncQueueWorker.queueOf(worker).isEmpty()){
                this.scheduleRun();
                return;
            }
            SyncQueueWorker.queueOf(worker).clear();
            // Dropping the singleton makes the next getInstance build a new manager, worker and
            // StorageRouter.
            instance = null;
        }
    }

    private void scheduleRun(){
        if(null == this.disposable || this.disposable.isDisposed()){
            // The worker ignores the "start" value; it only triggers one drain of the queue.
            Observable.just("start")
                    .subscribeOn(Schedulers.io())
                    .map(worker)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this);
        }
    }

    @Override
    public void onComplete() {

       this.reset();
    }

    @Override
    public void onError(Throwable e) {
        synchronized (SyncQueueManager.class) {
            this.disposable = null;
        }
        this.reset();
    }

    @Override
    public void onNext(Object event) {
        synchronized (SyncQueueManager.class) {
            this.disposable = null;
        }
    }

    @Override
    public void onSubscribe(Disposable disposable) {
        this.disposable = disposable;
    }

    public static class SyncQueueWorker implements Function<String,Integer> {

        public final Queue<ChangeEvent> queue = new LinkedList<>();
        public final BackupSyncFunction processor;
        public ChangeEvent current;

        public SyncQueueWorker(TaskManager store){
            this.processor = new BackupSyncFunction(store);
        }

        public synchronized boolean offer(ChangeEvent event){
            return this.queue.offer(event);
        }

        public synchronized ChangeEvent poll(){
            return this.queue.poll();
        }

        public static Queue queueOf(SyncQueueWorker worker){
            return worker.queue;
        }

        @Override
        public Integer apply(String param) throws Exception {
            int count = 0;
            // Drains until poll returns null. An exception from one event is logged and the loop
            // moves on, so the count includes only events that returned normally.
            for (this.current = this.poll(); this.current != null;this.current = this.poll()) {
                try {
                    this.processor.apply(this.current);
                    count += 1;
                }catch (Exception e){
                    Logger.error("任务执行失败", this.current.getType(),e.getLocalizedMessage());
                }
            }
            return count;
        }
    }
}
