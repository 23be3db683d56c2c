/*
 * Thrift client for the scribe_2 Log call, routed through a pool with one master and one slave
 * host. getInstance caches one pool per service name and host pair, and the constructor puts the
 * pool configuration and retry policy into the inherited context. Log wraps the call in a
 * master-slave execution that runs it with failover and turns pool connection errors into Thrift
 * exceptions.
 */
package scribe.thrift;

import com.facebook.fb303.FacebookServiceUPool;
import com.netflix.astyanax.Execution;
import com.netflix.astyanax.connectionpool.Host;
import com.netflix.astyanax.connectionpool.OperationResult;
import com.netflix.astyanax.connectionpool.exceptions.ConnectionException;
import com.netflix.astyanax.connectionpool.impl.ConnectionPoolConfigurationImpl;
import com.netflix.astyanax.retry.RetryNTimes;
import com.netflix.astyanax.retry.RetryPolicy;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.thrift.TApplicationException;
import org.apache.thrift.TException;
import org.apache.thrift.TServiceClient;

import vn.zing.zastyanax.AbstractMasterSlaveSyncExecution;
import vn.zing.zastyanax.AbstractOperationImpl;
import vn.zing.zastyanax.ZAstyanaxContext;

public class scribeUPool extends FacebookServiceUPool {
	private static Map<String, scribeUPool> instances = new HashMap<String, scribeUPool>();

	private static String mapCode(String serviceName, String masterHostPort, String slaveHostPort) {
		// The key joins the three strings with no separator, for example "svc", "h1", "h2" gives
		// "svch1h2".
		return serviceName + masterHostPort + slaveHostPort;
	}

	public static scribeUPool getInstance(String serviceName, String masterHostPort, String slaveHostPort) {
		// Builds the pool lazily on the first request for a key, and later calls with the same
		// three strings get the same object.
		if (instances.get(mapCode(serviceName, masterHostPort, slaveHostPort)) == null) {
			instances.put(mapCode(serviceName, masterHostPort, slaveHostPort), new scribeUPool(serviceName, masterHostPort, slaveHostPort));
		}

		return instances.get(mapCode(serviceName, masterHostPort, slaveHostPort));
	}

	public scribeUPool() {

	}

	public scribeUPool(String serviceName, String masterHostPort, String slaveHostPort) {
		// Allows up to 200 connections in total and 100 per host, opens 100 per host at the start,
		// and uses a 1000 ms connect timeout with at most 2 failovers.
		ConnectionPoolConfigurationImpl connectionPoolConfig = new ConnectionPoolConfigurationImpl(serviceName
				+ "Pool").setMaxConns(200).setMaxConnsPerHost(100).setInitConnsPerHost(100).setConnectTimeout(1000).setMaxFailoverCount(2);
		RetryPolicy retryPolicy = new RetryNTimes(2);
		scribe_2.Client.Factory factory = new scribe_2.Client.Factory();
		Host master = new Host(masterHostPort, 1463);
		Host slave = new Host(slaveHostPort, 1463);
		// The no-argument constructor never sets context, so Log needs an instance made here or by
		// getInstance.
		context = new ZAstyanaxContext(factory, connectionPoolConfig, serviceName, master, slave, retryPolicy);
	}

	public ResultCode Log(final List<LogEntry> messages) throws TException {

		@SuppressWarnings("deprecation")
		Execution<ResultCode> ex = new AbstractMasterSlaveSyncExecution<ResultCode>() {

			@Override
			public OperationResult<ResultCode> execute() throws ConnectionException {
				return scribeUPool.this.context.getConnectionPool().executeWithFailover(new AbstractOperationImpl() {

					@Override
					protected ResultCode internalExecute(TServiceClient client) throws Exception {
						return ((scribe_2.Iface) client).Log(messages);
					}
				}, scribeUPool.this.context.getRetryPolicy());
			}
		};
		try {
			// The server's ResultCode is returned unchanged, and a pool ConnectionException comes
			// back as a TApplicationException with the same message.
			return ex.execute().getResult();
		} catch (ConnectionException e) {
			throw new TApplicationException(e.getMessage());
		}
	}
}
