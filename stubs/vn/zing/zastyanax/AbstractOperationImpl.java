// Stand-in for the zastyanax operation base: one Thrift call on a pooled client.
package vn.zing.zastyanax;

import com.netflix.astyanax.connectionpool.ConnectionContext;
import com.netflix.astyanax.connectionpool.Host;
import com.netflix.astyanax.connectionpool.Operation;
import com.netflix.astyanax.connectionpool.exceptions.ConnectionException;
import com.netflix.astyanax.connectionpool.exceptions.OperationException;
import com.netflix.astyanax.connectionpool.exceptions.TransportException;

import java.nio.ByteBuffer;

import org.apache.thrift.TServiceClient;
import org.apache.thrift.transport.TTransportException;

public abstract class AbstractOperationImpl<R> implements Operation<TServiceClient, R> {

	protected abstract R internalExecute(TServiceClient client) throws Exception;

	/**
	 * A transport failure marks the connection dead; any other failure is the operation's.
	 */
	@Override
	public R execute(TServiceClient client, ConnectionContext context) throws ConnectionException {
		try {
			return internalExecute(client);
		} catch (TTransportException e) {
			throw new TransportException(e);
		} catch (Exception e) {
			throw new OperationException(e);
		}
	}

	/**
	 * No row key, keyspace or pinned host: any host of the pool may run it.
	 */
	@Override
	public ByteBuffer getRowKey() {
		return null;
	}

	@Override
	public String getKeyspace() {
		return null;
	}

	@Override
	public Host getPinnedHost() {
		return null;
	}
}
