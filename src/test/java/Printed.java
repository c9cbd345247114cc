/*
 * What the applet host prints on standard output while an action runs, with '\n' line ends.
 */
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

class Printed {
	static String by(Runnable action) {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			action.run();
		} finally {
			System.setOut(out);
		}
		return printed.toString().replace(System.lineSeparator(), "\n");
	}
}
