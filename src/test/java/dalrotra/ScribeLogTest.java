/*
 * Tests the scribe logging path against an in-process Thrift server whose Log2 appends every entry
 * it receives to one shared list. The server starts once on a free port. Each test clears the
 * list, then drives ScribeLog, the pooled clients or ScribeLogElement and asserts on what arrived.
 */
package dalrotra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.StringWriter;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;
import org.apache.thrift.TApplicationException;
import org.apache.thrift.server.TNonblockingServer;
import org.apache.thrift.transport.TNonblockingServerSocket;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import scribe.thrift.LogEntry;
import scribe.thrift.ResultCode;
import scribe.thrift.ScribeServer;
import scribe.thrift.scribeUPool;
import scribe.thrift.zscribe;
import scribe.thrift.zscribeUPool;

public class ScribeLogTest {
	/**
	 * A CopyOnWriteArrayList is used because the server thread appends while the test thread reads
	 * and clears the list.
	 */
	private static List<LogEntry> received = new CopyOnWriteArrayList<LogEntry>();
	private static int port;

	@BeforeClass
	public static void startServer() throws Exception {
		// Port 0 lets the system choose a free port, which is read back on the next line.
		TNonblockingServerSocket socket = new TNonblockingServerSocket(0);
		port = socket.getPort();
		final TNonblockingServer s = new TNonblockingServer(new TNonblockingServer.Args(socket).processor(new zscribe.Processor<ScribeServer>(new ScribeServer() {
			public void Log2(List<LogEntry> messages) {
				received.addAll(messages);
			}
		})));
		Thread t = new Thread(s::serve);
		// serve() never returns, so a daemon thread lets the JVM exit once the tests finish.
		t.setDaemon(true);
		t.start();
	}

	@Before
	public void clear() {
		received.clear();
	}

	@Test
	public void writeSendsEachFormattedMessageAsLogEntry() throws Exception {
		ScribeLog.initScribe("send", 1000, 1, "127.0.0.1", port);
		ScribeLog log = new ScribeLog() {};
		log.write("app", "user %s", "ann");
		log.write("app", "%d items", 3);
		// Polls up to 100 times at 50 ms each (about 5 seconds) and stops as soon as both entries
		// are in.
		for (int i = 0; i < 100 && received.size() < 2; i++) {
			Thread.sleep(50);
		}
		assertEquals(Arrays.asList(new LogEntry("app", "user ann"), new LogEntry("app", "3 items")), received);
	}

	@Test
	public void queueStatsShowFreeOfSize() throws Exception {
		ScribeLog.initScribe("stats", 5, 0, "127.0.0.1", port);
		new ScribeLog() {}.write("app", "waiting");
		new ScribeLog() {}.write("app", "waiting");
		// 5 - 2 = 3, because both writes still hold a slot when the stats are read.
		assertEquals("3 free/5", ScribeLog.getQueueStats());
	}

	@Test
	public void pooledClientsDeliverEntries() throws Exception {
		String server = "127.0.0.1:" + port;
		List<LogEntry> entries = Arrays.asList(new LogEntry("a", "one"), new LogEntry("b", "two"));
		// Log returns a ResultCode and Log2 returns nothing, so only the first call's result is
		// checked.
		assertEquals(ResultCode.OK, scribeUPool.getInstance("test", server, server).Log(entries));
		zscribeUPool.getInstance("test", server, server).Log2(entries.subList(1, 2));
		// Entries arrive in call order: both entries from Log, then the single entry from Log2.
		assertEquals(Arrays.asList(new LogEntry("a", "one"), new LogEntry("b", "two"), new LogEntry("b", "two")), received);
	}

	@Test
	public void failedOrEmptySendsAreDropped() throws Exception {
		ScribeServiceClient.initInstance("127.0.0.1", port);
		// An empty message list sends nothing, and execute returns without error.
		new ScribeLogElement("app", Collections.<String>emptyList()).execute();
		assertTrue(received.isEmpty());

		// Binding port 0 and closing it at once gives a port with no listener, used by both
		// failure checks below.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		String nobody = "127.0.0.1:" + closed.getLocalPort();
		try {
			scribeUPool.getInstance("test", nobody, nobody).Log(Arrays.asList(new LogEntry("a", "lost")));
			throw new AssertionError("Log sent to a closed port");
		} catch (TApplicationException expected) {
		}

		StringWriter log = new StringWriter();
		// Captures ScribeLogElement's log4j output, because a failed send shows up as an ERROR
		// line and not as a thrown exception.
		Logger.getLogger(ScribeLogElement.class).addAppender(new WriterAppender(new SimpleLayout(), log));
		ScribeServiceClient.initInstance("127.0.0.1", closed.getLocalPort());
		new ScribeLogElement("app", Arrays.asList("lost")).execute();
		assertTrue(log.toString().startsWith("ERROR"));
	}
}
