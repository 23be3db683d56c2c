package dalrotra;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * Writes each line of standard input to a scribe server under one category, then prints the queue's stats.
 * Usage: ScribeExample host port category
 */
public class ScribeExample extends ScribeLog {

	public static void main(String[] args) throws Exception {
		initScribe("example", 1000, 1, args[0], Integer.parseInt(args[1]));
		ScribeExample log = new ScribeExample();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line = in.readLine(); line != null; line = in.readLine()) {
			log.write(args[2], "%s", line);
		}
		while (!getQueueStats().equals("1000 free/1000")) {
			Thread.sleep(50);
		}
		System.out.println(getQueueStats());
	}
}
