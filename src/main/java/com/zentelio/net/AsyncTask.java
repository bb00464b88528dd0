/*
 * Runs a job in three steps. preTask runs on the calling thread, and processTask runs on one
 * background thread shared by every instance. postTask is then handed to Main.app.postRunnable.
 * The executor is single-threaded, so submitted jobs run one at a time in submission order.
 */
package com.zentelio.net;

import com.branevel.ballpool.Main;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class AsyncTask
{

	private static ExecutorService executorService = Executors.newSingleThreadExecutor();
	private Object prepared;
	private Object result;

    /**
     * 请求资源数据，传入null
     */
    public void execute() {
        execute(null);
    }

    /**
     * 发送数据处理任务，传入预处理数据
     * @param object 预处理任务
     */
    public void execute(Object object) {
        // prepared is a field read when the task runs, so calling execute again on the same
        // instance before the earlier run starts replaces its input.
        prepared = preTask(object);
		executorService.submit(task);
    }

	/**
	 * 对请求数据进行预处理
	 * @param object 预处理数据
	 */
	protected abstract Object preTask(Object object);

	protected abstract Object processTask(Object prepared);

	protected abstract void postTask(Object result);

	private Runnable task = new Runnable()
	{
		@Override
		public void run()
		{
			result = processTask(prepared);
			prepared = null;
			Main.app.postRunnable(new Runnable()
			{
				@Override
				public void run()
				{
					postTask(result);
				}
			});
			
		}
	};

}
