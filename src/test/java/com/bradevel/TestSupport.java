package com.bradevel;

import static org.junit.Assert.fail;

import com.bradevel.gui.dialog.ShowMsgDialog;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Predicate;
import java.util.stream.Stream;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

/**
 * Helpers for the tests: the key folders that the SKF stand-in reads (SKF_KEYS_DIR), waiting,
 * and finding the Swing components that the program shows.
 */
public class TestSupport {

	/**
	 * Read once, when the class loads. If SKF_KEYS_DIR is unset, new File(null) throws
	 * NullPointerException and every test using this class fails.
	 */
	public static final Path KEYS = new File(System.getenv("SKF_KEYS_DIR")).toPath();

	/** Empties SKF_KEYS_DIR, then lays a fresh copy of the sample keys there if asked. */
	public static void resetKeys(boolean samples) throws IOException {
		delete(KEYS);
		Files.createDirectories(KEYS);
		for (File key : samples ? new File("stubs/keys").listFiles() : new File[0]) {
			copy(key.toPath(), KEYS.resolve(key.getName()));
		}
	}

	/** Plugs in a copy of a sample key under another name, all at once. */
	public static void plug(String sample, String name) throws IOException {
		// The key is built outside SKF_KEYS_DIR, so a half-copied key is never listed. The atomic
		// move then makes it appear whole.
		Path staging = KEYS.resolveSibling("staging-" + name);
		copy(new File("stubs/keys", sample).toPath(), staging);
		Files.move(staging, KEYS.resolve(name), StandardCopyOption.ATOMIC_MOVE);
	}

	/** Empties SKF_KEYS_DIR, then plugs in five keys whose names take over 1024 bytes in all. */
	public static ArrayList<String> plugKeysWithLongNames() throws IOException {
		resetKeys(false);
		ArrayList<String> names = new ArrayList<String>();
		for (int i = 0; i < 5; i++) {
			// Each name is 248 characters (7 + 240 + one digit), so five of them take 1240 bytes.
			names.add("Haitai-" + "x".repeat(240) + i);
			Files.createDirectories(KEYS.resolve(names.get(i)));
		}
		return names;
	}

	public static void unplug(String name) throws IOException {
		// Moved out atomically so the key vanishes at once, then deleted outside the folder being
		// read.
		Path gone = KEYS.resolveSibling("gone-" + name);
		Files.move(KEYS.resolve(name), gone, StandardCopyOption.ATOMIC_MOVE);
		delete(gone);
	}

	private static void copy(Path from, Path to) throws IOException {
		// Files.walk gives each folder before its contents, so every parent exists before anything
		// is copied into it.
		try (Stream<Path> files = Files.walk(from)) {
			for (Path f : (Iterable<Path>) files::iterator) {
				Files.copy(f, to.resolve(from.relativize(f).toString()));
			}
		}
	}

	public static void delete(Path path) throws IOException {
		if (Files.exists(path)) {
			try (Stream<Path> files = Files.walk(path)) {
				// Reverse order deletes children before their parents, so each folder is empty by
				// the time it is deleted. File.delete returns false on failure and that result is
				// ignored.
				files.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
			}
		}
	}

	/** Polls the probe on the event thread until it gives a value other than null or false. */
	public static <T> T waitFor(String what, Callable<T> probe) throws Exception {
		// Allows 20 seconds in all, probing every 100 ms.
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			Object[] result = new Object[1];
			// The probe runs on the event thread, so it reads Swing state without racing it.
			SwingUtilities.invokeAndWait(() -> {
				try {
					result[0] = probe.call();
				} catch (Exception e) {
					result[0] = null;
				}
			});
			// Boolean.FALSE also counts as not ready, so a probe can be a plain condition.
			if (result[0] != null && !Boolean.FALSE.equals(result[0])) {
				@SuppressWarnings("unchecked")
				T value = (T) result[0];
				return value;
			}
			Thread.sleep(100);
		}
		fail("timed out waiting for " + what);
		// fail throws, so this return is never reached.
		return null;
	}

	/** The components of a type in all showing windows that match; call on the event thread. */
	public static <T extends Component> List<T> all(Class<T> type, Predicate<T> match) {
		List<T> found = new ArrayList<T>();
		for (Window w : Window.getWindows()) {
			// Only showing windows are searched, so disposed or hidden windows still in
			// Window.getWindows are skipped.
			if (w.isShowing()) {
				collect(w, type, match, found);
			}
		}
		return found;
	}

	private static <T extends Component> void collect(Component c, Class<T> type, Predicate<T> match, List<T> found) {
		// Depth-first with each parent before its children, so first gives the earliest match in
		// window order.
		if (type.isInstance(c) && match.test(type.cast(c))) {
			found.add(type.cast(c));
		}
		if (c instanceof Container) {
			for (Component child : ((Container) c).getComponents()) {
				collect(child, type, match, found);
			}
		}
	}

	/** The first matching component, or null; call on the event thread. */
	public static <T extends Component> T first(Class<T> type, Predicate<T> match) {
		List<T> found = all(type, match);
		return found.isEmpty() ? null : found.get(0);
	}

	/** Clicks the showing button with this text. */
	public static void click(String text) throws Exception {
		AbstractButton button = waitFor("button " + text, () -> first(AbstractButton.class, b -> text.equals(b.getText())));
		// invokeLater, not invokeAndWait. A click that opens a modal dialog would otherwise block
		// the caller until the dialog closed.
		SwingUtilities.invokeLater(button::doClick);
	}

	/** Waits until the message dialog shows this text, then closes it with its own button. */
	public static void expectMessage(String text) throws Exception {
		// Stays null until the label shows, which keeps waitFor polling. The button is then taken
		// from the showing ShowMsgDialog.
		AbstractButton close = waitFor("message " + text, () -> first(JLabel.class,
				l -> text.equals(l.getText()) && SwingUtilities.getWindowAncestor(l) instanceof ShowMsgDialog) == null ? null
						: first(AbstractButton.class, b -> SwingUtilities.getWindowAncestor(b) instanceof ShowMsgDialog));
		SwingUtilities.invokeAndWait(close::doClick);
	}
}
