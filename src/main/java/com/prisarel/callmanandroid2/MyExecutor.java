/*
 * Runs each submitted task on its own newly created thread.
 */
package com.prisarel.callmanandroid2;

import java.util.concurrent.Executor;

public class MyExecutor implements Executor {
    @Override
    public void execute(Runnable command) {
        new Thread(command).start();
    }
}
