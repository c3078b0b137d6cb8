// Stands in for com.tencent.cos.xml.transfer.COSXMLTask of the COS Android SDK (no registry serves
// it): the state, listeners and pause/resume/cancel of one transfer against the local folder that
// stands in for the storage service (see CosXmlService). The transfer runs on a background
// thread. A listener set after the task has ended still gets the outcome, and a state listener
// gets the current state when it is set.
package com.tencent.cos.xml.transfer;

import com.tencent.cos.xml.CosXmlService;
import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.exception.CosXmlServiceException;
import com.tencent.cos.xml.listener.CosXmlProgressListener;
import com.tencent.cos.xml.listener.CosXmlResultListener;
import com.tencent.cos.xml.model.CosXmlRequest;
import com.tencent.cos.xml.model.CosXmlResult;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public abstract class COSXMLTask {

    private static final int TRANSFER_THREADS = 3;
    private static final int BUFFER_SIZE = 64 * 1024;

    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(TRANSFER_THREADS,
            new ThreadFactory() {
                private int count;

                @Override
                public synchronized Thread newThread(Runnable r) {
                    Thread thread = new Thread(r, "cos-local-transfer-" + (++count));
                    thread.setDaemon(true);
                    return thread;
                }
            });

    /** Thrown inside a transfer when pause() or cancel() stops it. */
    protected static final class TransferStopped extends Exception {
        TransferStopped() {
            super(null, null, false, false);
        }
    }

    protected final CosXmlService service;
    protected final CosXmlRequest request;

    /** Held while a transfer or a cancel clean-up touches the task's files. */
    private final Object runLock = new Object();

    private CosXmlResultListener resultListener;
    private CosXmlProgressListener progressListener;
    private TransferStateListener stateListener;

    private TransferState state = TransferState.WAITING;
    /** Every start, resume or cancel opens a new run; an older run stops at its next checkpoint. */
    private int run;
    private boolean ended;
    private CosXmlResult result;
    private CosXmlClientException clientException;
    private CosXmlServiceException serviceException;

    protected COSXMLTask(CosXmlService service, CosXmlRequest request) {
        this.service = service;
        this.request = request;
    }

    public void setCosXmlResultListener(CosXmlResultListener listener) {
        boolean deliver;
        synchronized (this) {
            resultListener = listener;
            deliver = ended && listener != null;
        }
        if (deliver) {
            deliverOutcome(listener);
        }
    }

    public void setCosXmlProgressListener(CosXmlProgressListener listener) {
        synchronized (this) {
            progressListener = listener;
        }
    }

    public void setTransferStateListener(TransferStateListener listener) {
        TransferState current;
        synchronized (this) {
            stateListener = listener;
            current = state;
        }
        if (listener != null) {
            listener.onStateChanged(current);
        }
    }

    public synchronized TransferState getTaskState() {
        return state;
    }

    public void pause() {
        synchronized (this) {
            if (state != TransferState.WAITING && state != TransferState.IN_PROGRESS
                    && state != TransferState.RESUMED_WAITING) {
                return;
            }
            run++;
            state = TransferState.PAUSED;
        }
        notifyState(TransferState.PAUSED);
    }

    public void resume() {
        final int myRun;
        synchronized (this) {
            if (state != TransferState.PAUSED) {
                return;
            }
            myRun = ++run;
            state = TransferState.RESUMED_WAITING;
        }
        notifyState(TransferState.RESUMED_WAITING);
        submit(myRun);
    }

    public void cancel() {
        synchronized (this) {
            if (ended || state == TransferState.CANCELED) {
                return;
            }
            run++;
            state = TransferState.CANCELED;
        }
        notifyState(TransferState.CANCELED);
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                synchronized (runLock) {
                    onCanceled();
                }
            }
        });
    }

    void start() {
        final int myRun;
        synchronized (this) {
            myRun = run;
        }
        submit(myRun);
    }

    private void submit(final int myRun) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                synchronized (runLock) {
                    runTransfer(myRun);
                }
            }
        });
    }

    private void runTransfer(int myRun) {
        synchronized (this) {
            if (myRun != run || ended) {
                return;
            }
            state = TransferState.IN_PROGRESS;
        }
        notifyState(TransferState.IN_PROGRESS);
        CosXmlResult outcome;
        try {
            outcome = execute(myRun);
        } catch (TransferStopped stopped) {
            // pause() or cancel() already set and reported the state.
            return;
        } catch (CosXmlClientException e) {
            end(myRun, TransferState.FAILED, null, e, null);
            return;
        } catch (CosXmlServiceException e) {
            end(myRun, TransferState.FAILED, null, null, e);
            return;
        } catch (RuntimeException e) {
            end(myRun, TransferState.FAILED, null,
                    new CosXmlClientException(CosXmlService.CLIENT_IO_ERROR, String.valueOf(e.getMessage()), e), null);
            return;
        }
        // The data is in place, so a pause that came in at the very end does not undo it.
        end(myRun, TransferState.COMPLETED, outcome, null, null);
    }

    private void end(int myRun, TransferState endState, CosXmlResult outcome,
                     CosXmlClientException client, CosXmlServiceException service) {
        CosXmlResultListener listener;
        synchronized (this) {
            if (state == TransferState.CANCELED || (endState == TransferState.FAILED && myRun != run)) {
                return;
            }
            ended = true;
            state = endState;
            result = outcome;
            clientException = client;
            serviceException = service;
            listener = resultListener;
        }
        notifyState(endState);
        if (listener != null) {
            deliverOutcome(listener);
        }
    }

    private void deliverOutcome(CosXmlResultListener listener) {
        CosXmlResult outcome;
        CosXmlClientException client;
        CosXmlServiceException service;
        synchronized (this) {
            outcome = result;
            client = clientException;
            service = serviceException;
        }
        if (outcome != null) {
            listener.onSuccess(request, outcome);
        } else {
            listener.onFail(request, client, service);
        }
    }

    private void notifyState(TransferState newState) {
        TransferStateListener listener;
        synchronized (this) {
            listener = stateListener;
        }
        if (listener != null) {
            listener.onStateChanged(newState);
        }
    }

    /** Stops the run when it is no longer the current one (paused, resumed anew or canceled). */
    protected final void checkpoint(int myRun) throws TransferStopped {
        synchronized (this) {
            if (myRun != run) {
                throw new TransferStopped();
            }
        }
    }

    protected final void progress(long complete, long target) {
        CosXmlProgressListener listener;
        synchronized (this) {
            listener = progressListener;
        }
        if (listener != null) {
            listener.onProgress(complete, target);
        }
    }

    /**
     * Copies up to length bytes (all when negative), checking for pause and cancel between
     * buffers and reporting done + copied against total.
     */
    protected final long copy(InputStream in, OutputStream out, long length, long done, long total, int myRun)
            throws IOException, TransferStopped {
        byte[] buffer = new byte[BUFFER_SIZE];
        long copied = 0;
        while (length < 0 || copied < length) {
            checkpoint(myRun);
            int want = length < 0 ? buffer.length : (int) Math.min(buffer.length, length - copied);
            int n = in.read(buffer, 0, want);
            if (n < 0) {
                break;
            }
            out.write(buffer, 0, n);
            copied += n;
            progress(done + copied, total);
        }
        return copied;
    }

    protected abstract CosXmlResult execute(int myRun)
            throws CosXmlClientException, CosXmlServiceException, TransferStopped;

    /** Drops what a canceled transfer left behind. */
    protected abstract void onCanceled();
}
