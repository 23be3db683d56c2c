package dalrotra;

import java.util.ArrayList;
import java.util.List;

import org.apache.thrift.TException;

import scribe.thrift.LogEntry;
import scribe.thrift.zscribeUPool;

/**
 * The shared client that queued elements send through, over zscribeUPool's pooled Log2.
 */
public class ScribeServiceClient {
	private static ScribeServiceClient instance;
	private zscribeUPool pool;

	private ScribeServiceClient(zscribeUPool pool) {
		this.pool = pool;
	}

	public static void initInstance(String host, int port) {
		instance = new ScribeServiceClient(zscribeUPool.getInstance("scribe", host + ":" + port, host + ":" + port));
	}

	public static ScribeServiceClient getInstance() {
		return instance;
	}

	/**
	 * Sends each message as one LogEntry of the category, all in one Log2 call.
	 */
	public void writeLog2(String category, String[] messages) throws TException {
		List<LogEntry> entries = new ArrayList<LogEntry>();
		for (String message : messages) {
			entries.add(new LogEntry(category, message));
		}
		pool.Log2(entries);
	}
}
