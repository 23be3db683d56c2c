// Stand-in for the jcore queue library: one bounded command queue for each name, run by worker threads.
package com.vng.jcore.queue;

import com.vng.jcore.common.QueueCommand;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.Semaphore;

public class QueueManager {
	private static Map<String, QueueManager> instances = new HashMap<String, QueueManager>();
	private LinkedBlockingQueue<QueueCommand> queue = new LinkedBlockingQueue<QueueCommand>();
	private Semaphore slots;
	private int workers;

	public static synchronized QueueManager getInstance(String name) {
		if (instances.get(name) == null) {
			instances.put(name, new QueueManager());
		}
		return instances.get(name);
	}

	/**
	 * Holds at most size commands. A slot frees once its command has run.
	 */
	public void init(int workers, int size) {
		this.workers = workers;
		slots = new Semaphore(size);
	}

	/**
	 * Starts the workers as daemon threads, so they do not keep a program alive.
	 */
	public void process() {
		for (int i = 0; i < workers; i++) {
			Thread t = new Thread() {
				public void run() {
					while (true) {
						try {
							QueueCommand command = queue.take();
							try {
								command.execute();
							} finally {
								slots.release();
							}
						} catch (InterruptedException e) {
							return;
						}
					}
				}
			};
			t.setDaemon(true);
			t.start();
		}
	}

	/**
	 * Waits while the queue is full.
	 */
	public void put(QueueCommand command) throws InterruptedException {
		slots.acquire();
		queue.put(command);
	}

	public int remaining() {
		return slots.availablePermits();
	}
}
