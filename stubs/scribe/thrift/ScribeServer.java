// Stand-in for a scribe server: serves zscribe over framed binary Thrift and prints each entry as category<TAB>message.
package scribe.thrift;

import java.util.List;

import org.apache.thrift.server.TNonblockingServer;
import org.apache.thrift.transport.TNonblockingServerSocket;

public class ScribeServer implements zscribe.Iface {

	public ResultCode Log(List<LogEntry> messages) {
		Log2(messages);
		return ResultCode.OK;
	}

	public void Log2(List<LogEntry> messages) {
		for (LogEntry entry : messages) {
			System.out.println(entry.getCategory() + "\t" + entry.getMessage());
		}
	}

	/**
	 * Usage: ScribeServer port
	 */
	public static void main(String[] args) throws Exception {
		TNonblockingServerSocket socket = new TNonblockingServerSocket(Integer.parseInt(args[0]));
		new TNonblockingServer(new TNonblockingServer.Args(socket).processor(new zscribe.Processor<ScribeServer>(new ScribeServer()))).serve();
	}
}
