// Stand-in for the jcore queue library's command type: the work a queue worker runs.
package com.vng.jcore.common;

public interface QueueCommand {
	void execute();
}
