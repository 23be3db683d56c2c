/*
 * Does the same pooled master-slave setup as its parent but with zscribe Thrift clients, and adds
 * Log2, which sends the entries and returns nothing. It keeps its own instance cache, apart from
 * the parent's but keyed the same way. Its constructor sets the inherited context with a factory
 * that makes zscribe clients, and Log2 runs the call with failover under that context's retry
 * policy.
 */
package scribe.thrift;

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

public class zscribeUPool extends scribeUPool {

	private static Map<String, zscribeUPool> instances = new HashMap<String, zscribeUPool>();

	private static String mapCode(String serviceName, String masterHostPort, String slaveHostPort) {
		return serviceName + masterHostPort + slaveHostPort;
	}

	public static zscribeUPool getInstance(String serviceName, String masterHostPort, String slaveHostPort) {
		// Because this map is separate from the parent's, a zscribeUPool and a scribeUPool built
		// from the same three strings are different objects.
		if (instances.get(mapCode(serviceName, masterHostPort, slaveHostPort)) == null) {
			instances.put(mapCode(serviceName, masterHostPort, slaveHostPort), new zscribeUPool(serviceName, masterHostPort, slaveHostPort));
		}

		return instances.get(mapCode(serviceName, masterHostPort, slaveHostPort));
	}

	public zscribeUPool() {
	}

	public zscribeUPool(String serviceName, String masterHostPort, String slaveHostPort) {
		// Uses the same limits as the parent pool: 200 connections in total, 100 per host opened
		// at the start, a 1000 ms connect timeout and 2 failovers.
		ConnectionPoolConfigurationImpl connectionPoolConfig = new ConnectionPoolConfigurationImpl(serviceName
				+ "Pool").setMaxConns(200).setMaxConnsPerHost(100).setInitConnsPerHost(100).setConnectTimeout(1000).setMaxFailoverCount(2);
		RetryPolicy retryPolicy = new RetryNTimes(2);
		zscribe.Client.Factory factory = new zscribe.Client.Factory();
		Host master = new Host(masterHostPort, 1463);
		Host slave = new Host(slaveHostPort, 1463);
		context = new ZAstyanaxContext(factory, connectionPoolConfig, serviceName, master, slave, retryPolicy);
	}

	public void Log2(final List<LogEntry> messages) throws TException {

		@SuppressWarnings("deprecation")
		Execution<Void> ex = new AbstractMasterSlaveSyncExecution<Void>() {

			@Override
			public OperationResult<Void> execute() throws ConnectionException {
				return zscribeUPool.this.context.getConnectionPool().executeWithFailover(new AbstractOperationImpl() {

					@Override
					protected Void internalExecute(TServiceClient client) throws Exception {
						((zscribe.Iface) client).Log2(messages);
						// The operation is typed Void, so null is the only value it can return.
						return null;
					}
				}, zscribeUPool.this.context.getRetryPolicy());
			}
		};
		try {
			// The result is thrown away, so Log2 either finishes or throws, and a
			// ConnectionException comes back as a TApplicationException.
			ex.execute().getResult();
		} catch (ConnectionException e) {
			throw new TApplicationException(e.getMessage());
		}
	}
}
