/*
 * A piece of work run once in the background: the constructor hands it to the given executor.
 */
package com.quickblox.module.chat.utils;

import android.os.Bundle;

import java.util.concurrent.ExecutorService;

public abstract class ThreadTask implements Runnable {

    protected final Bundle params;

    public ThreadTask(Bundle params, ExecutorService executor) {
        this.params = params;
        executor.submit(this);
    }

    @Override
    public void run() {
        performInAsync();
    }

    public abstract void performInAsync();
}
