// Stand-in for the zastyanax context: an Astyanax round-robin pool of framed binary Thrift clients over a master and a slave host.
package vn.zing.zastyanax;

import com.netflix.astyanax.connectionpool.Connection;
import com.netflix.astyanax.connectionpool.ConnectionFactory;
import com.netflix.astyanax.connectionpool.ConnectionPool;
import com.netflix.astyanax.connectionpool.Host;
import com.netflix.astyanax.connectionpool.HostConnectionPool;
import com.netflix.astyanax.connectionpool.Operation;
import com.netflix.astyanax.connectionpool.OperationResult;
import com.netflix.astyanax.connectionpool.exceptions.ConnectionException;
import com.netflix.astyanax.connectionpool.exceptions.TransportException;
import com.netflix.astyanax.connectionpool.impl.ConnectionPoolConfigurationImpl;
import com.netflix.astyanax.connectionpool.impl.CountingConnectionPoolMonitor;
import com.netflix.astyanax.connectionpool.impl.OperationResultImpl;
import com.netflix.astyanax.connectionpool.impl.RoundRobinConnectionPoolImpl;
import com.netflix.astyanax.retry.RetryPolicy;
import com.netflix.astyanax.shallows.EmptyPartitioner;

import org.apache.thrift.TServiceClient;
import org.apache.thrift.TServiceClientFactory;
import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.transport.TSocket;
import org.apache.thrift.transport.TTransport;
import org.apache.thrift.transport.layered.TFramedTransport;

public class ZAstyanaxContext {
	private ConnectionPool<TServiceClient> pool;
	private RetryPolicy retryPolicy;

	public ZAstyanaxContext(final TServiceClientFactory<? extends TServiceClient> factory, final ConnectionPoolConfigurationImpl config,
			String serviceName, Host master, Host slave, RetryPolicy retryPolicy) {
		this.retryPolicy = retryPolicy;
		config.setPartitioner(new EmptyPartitioner());
		config.initialize();
		pool = new RoundRobinConnectionPoolImpl<TServiceClient>(config, new ConnectionFactory<TServiceClient>() {
			public Connection<TServiceClient> createConnection(HostConnectionPool<TServiceClient> hostPool) {
				return new ThriftConnection(hostPool, factory, config.getConnectTimeout());
			}
		}, new CountingConnectionPoolMonitor());
		pool.addHost(master, true);
		pool.addHost(slave, true);
	}

	public ConnectionPool<TServiceClient> getConnectionPool() {
		return pool;
	}

	public RetryPolicy getRetryPolicy() {
		return retryPolicy;
	}

	/**
	 * One socket to the pool's host and the client made on it.
	 */
	private static class ThriftConnection implements Connection<TServiceClient> {
		private HostConnectionPool<TServiceClient> hostPool;
		private TServiceClientFactory<? extends TServiceClient> factory;
		private int timeout;
		private TTransport transport;
		private TServiceClient client;
		private ConnectionException lastException;
		private long operations;

		ThriftConnection(HostConnectionPool<TServiceClient> hostPool, TServiceClientFactory<? extends TServiceClient> factory, int timeout) {
			this.hostPool = hostPool;
			this.factory = factory;
			this.timeout = timeout;
		}

		public <R> OperationResult<R> execute(Operation<TServiceClient, R> op) throws ConnectionException {
			long start = System.nanoTime();
			operations++;
			try {
				return new OperationResultImpl<R>(getHost(), op.execute(client, this), System.nanoTime() - start);
			} catch (ConnectionException e) {
				lastException = e;
				throw e;
			}
		}

		public void open() throws ConnectionException {
			try {
				transport = new TFramedTransport(new TSocket(getHost().getIpAddress(), getHost().getPort(), timeout));
				transport.open();
				client = factory.getClient(new TBinaryProtocol(transport));
			} catch (Exception e) {
				throw new TransportException(e);
			}
		}

		public void openAsync(AsyncOpenCallback<TServiceClient> callback) {
			try {
				open();
				callback.success(this);
			} catch (ConnectionException e) {
				callback.failure(this, e);
			}
		}

		public void close() {
			if (transport != null) {
				transport.close();
			}
		}

		public HostConnectionPool<TServiceClient> getHostConnectionPool() {
			return hostPool;
		}

		public Host getHost() {
			return hostPool.getHost();
		}

		public ConnectionException getLastException() {
			return lastException;
		}

		public long getOperationCount() {
			return operations;
		}

		public void setMetadata(String key, Object value) {
		}

		public Object getMetadata(String key) {
			return null;
		}

		public boolean hasMetadata(String key) {
			return false;
		}
	}
}
