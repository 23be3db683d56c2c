/*
 * Queue command holding one category and its messages; when the queue runs execute, the messages
 * go as one array to the shared ScribeServiceClient, and any failure is logged rather than
 * rethrown.
 */
package dalrotra;

import com.vng.jcore.common.QueueCommand;

import java.util.List;

import org.apache.log4j.Logger;

public class ScribeLogElement implements QueueCommand {

	private static final Logger logger_ = Logger.getLogger(ScribeLogElement.class);
	private String _category = "";
	private List<String> _messages = null;

	public ScribeLogElement(String category, List<String> messages) {
		_category = category;
		_messages = messages;
	}

	@Override
	public void execute() {
		writeLogScribe();
	}

	private void writeLogScribe() {
		// Null or empty lists send nothing.
		if (_messages == null || _messages.isEmpty()) {
			return;
		}
		try {
			ScribeServiceClient.getInstance().writeLog2(_category,_messages.toArray(new String[0]));
		} catch (Exception ex) {
			logger_.error("ScribeBlogCmd.writelogcribe" + ex.getMessage(), ex);
		}
	}

}
