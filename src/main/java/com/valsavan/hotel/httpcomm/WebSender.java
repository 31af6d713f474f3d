/*
 * Runs web requests on one background thread. addCommand puts WebCommands on a
 * PriorityBlockingQueue, and ProcessThread polls it. The thread sends each request through
 * WebCommunication and reports back on the command's callback, still on the worker thread. exit
 * clears pending work, enqueues an exit marker and sets a cancel flag, so the loop ends on the
 * marker or at its next flag check.
 */
package com.valsavan.hotel.httpcomm;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.TimeUnit;

public class WebSender {

    public static final String TAG = "WebSender";

    private BlockingQueue<WebCommand> fBlockingQueue;

    private ProcessThread fProcessThread;

    private WebCommunication fWebCom =null;

    /**
     * offer on an unbounded PriorityBlockingQueue never blocks, so this timeout has no effect in
     * practice.
     */
    private int fOfferTimeout = 30000;

    private int fPollTimeout = 30000;

    public WebSender(int connectTimeout, int soTimeout, boolean fEncrypt) {
          
        fWebCom = new WebCommunication(connectTimeout,soTimeout);
        // 10 is only the initial capacity; the queue grows as commands are added.
        fBlockingQueue = new PriorityBlockingQueue<WebCommand>(10);
        fProcessThread = new ProcessThread();
        // The worker starts immediately, so the sender accepts and processes commands as soon as
        // it is constructed.
        fProcessThread.start();

    }

    public void addCommand(WebCommand command) {
        try {
            fBlockingQueue.offer(command, fOfferTimeout, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public void exit() {
        // Clearing first drops queued but unstarted requests, so their callbacks never fire; a
        // request already inside process still finishes and reports.
        fBlockingQueue.clear();
        WebCommand command = new WebCommand();
        addCommand(command);
        fProcessThread.cancel();

    }

    private class ProcessThread extends Thread {

        /**
         * Set by cancel from another thread; the loop checks it only between polls, so a worker
         * blocked in poll relies on the exit marker to wake promptly.
         */
        private boolean fCancelled = false;

        @Override
        public void run() {
            while (!fCancelled) {
                try {

                    // Returns null after 30 seconds with nothing queued, so the cancel flag is
                    // rechecked periodically even on an idle queue.
                    WebCommand command = fBlockingQueue.poll(fPollTimeout,
                            TimeUnit.MILLISECONDS);

                    if (command == null) {
                        continue;
                    }

                    if (command.isExitCommand()) {
                        Log.e(TAG, "ProcessThread get an exit command,break");
                        break;
                    }
                    // process command;
                    process(command);

                } catch (InterruptedException e) {
                    // An interrupt is only logged and the loop continues, so interruption alone
                    // does not stop the thread.
                    Log.e(TAG, "ProcessThread InterruptedException", e);
                } // catch
            } // while
            Log.e(TAG, "ProcessThread exit");
        }

        public void cancel() {
            fCancelled = true;
        }

        /**
         * Runs on the worker thread and ends each command in exactly one callback: OnReceive with
         * the decoded body on success, otherwise OnSend with ERROR_FAILED.
         */
        private synchronized void process(WebCommand command) {
            Log.d(TAG, "process a command : start ...");

            int errorcode = ERRORCode.ERROR_FAILED;

            // getBytes uses the platform default charset; the empty string set by WebMananger
            // gives a zero-length POST body.
            byte[] sendData = command.getData().strSendData.getBytes();

            if (sendData != null) {
                byte[] recvData = fWebCom.send(command.getUrl(), sendData);

                if (recvData != null) {
                    try {
                        // Overwrites the request text with the response, so the same SendData
                        // carries the result to OnReceive.
                        command.getData().strSendData= new String(recvData,"UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    errorcode = ERRORCode.ERROR_SUCCEEDED;
                } else {
                    Log.e(TAG, "send data failed");
                }
            } else {
                Log.e(TAG, "packet data failed");
            }

            if (errorcode != ERRORCode.ERROR_SUCCEEDED) {
                command.getSource().OnSend(command.getData().bizCode,
                        errorcode);
            } else {
                command.getSource().OnReceive(command.getData().bizCode,
                        command.getData().strSendData);
            }

            Log.d(TAG, "process a command : finish ...");
        }
    }

}
