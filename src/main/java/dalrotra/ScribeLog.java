/*
 * Formats log lines and queues them on a named QueueManager queue for later delivery through
 * ScribeServiceClient; initScribe must run first so that the queue and the client endpoint exist
 * before write is called.
 */
package dalrotra;

import com.vng.jcore.queue.QueueManager;

import java.util.LinkedList;
import java.util.List;

public class ScribeLog {
	private static String queuename = "unknown";
	private static int queuesize = 1000;
	private static int worker = 1;

	public static String getQueueStats() {
		// Gives remaining capacity against the configured size, for example "950 free/1000".
		return QueueManager.getInstance(queuename).remaining() + " free/" + queuesize;
	}

	public static void initScribe(String qName, int qSize, int w, String h, int p) {
		queuename = qName;
		queuesize = qSize;
		worker = w;

		QueueManager.getInstance(queuename).init(worker, queuesize);
		QueueManager.getInstance(queuename).process();

		ScribeServiceClient.initInstance(h, p);
	}
	
	protected void write(String category, String logFormat, Object... params) throws Exception {
		List<String> messages = new LinkedList<String>();
		messages.add(String.format(logFormat, params));
		QueueManager.getInstance(queuename).put(new ScribeLogElement(category, messages));
	}

}
