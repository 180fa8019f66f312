import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Component;
import java.awt.Container;
import java.awt.FileDialog;
import java.awt.Menu;
import java.awt.MenuItem;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import org.junit.Before;

/**
 * Test helper and base of the tests: starts TestPlayer once, works its windows, and writes and
 * reads the media files.
 */
class Program {
  static final String BANK = "/usr/share/sounds/sf2/TimGM6mb.sf2";
  /**
   * This must be set in the environment, or the class cannot initialise. The test media files are
   * written beside it.
   */
  static final File OUT = new File(System.getenv("TESTPLAYER_OUTPUT"));
  static TestPlayer window;
  TestPlayer w;
  TestPlayerJava p;

  @Before
  public void setUp() throws Exception {
    w = start();
    p = TestPlayer.tPlayer;
  }

  /** The running program, with the test bank selected and both slots empty and at rest. */
  static TestPlayer start() throws Exception {
    // One window serves the whole run; later tests reuse it, and the steps below reset its
    // settings.
    if (window == null) {
      window = new TestPlayer();
      window.init();
    }
    TestPlayerJava p = TestPlayer.tPlayer;
    p.SetDefaultBank(BANK);
    p.SetSampleRate(44100);
    p.SetBits(16);
    p.SetRendererVoicePoolSizes(false, 32, 1);
    p.SetVoiceMixCount(8);
    p.SetDeviceVolume(100);
    p.SetMasterVolume(100);
    p.SetMasterSoundEffectsVolume(100);
    // Slot 1 is reset first, so slot 0 is current when the loop ends, matching mCurrentSong.
    for (int i = 1; i >= 0; i--) {
      p.SetCurrentSong(i);
      p.Unload();
      p.SetVolume(100);
      p.SetFilterLowpass(0);
    }
    TestPlayer.mCurrentSong = 0;
    return window;
  }

  /**
   * Depth-first in layout order, so an index such as get(0) depends on the window's layout.
   */
  static <T extends Component> List<T> all(Container c, Class<T> type) {
    List<T> found = new ArrayList<>();
    for (Component k : c.getComponents()) {
      if (type.isInstance(k)) found.add(type.cast(k));
      if (k instanceof Container) found.addAll(all((Container) k, type));
    }
    return found;
  }

  static Button button(Container c, String label) {
    for (Button b : all(c, Button.class)) if (b.getLabel().equals(label)) return b;
    throw new AssertionError("no button " + label);
  }

  static void press(Container c, String label) {
    Button b = button(c, label);
    // dispatchEvent runs the listeners on the calling thread before it returns, so a listener's
    // exception reaches the test.
    b.dispatchEvent(new ActionEvent(b, ActionEvent.ACTION_PERFORMED, label));
  }

  static void pick(Choice c, String item) {
    // select() fires no item event, so the event is sent by hand.
    c.select(item);
    c.dispatchEvent(new ItemEvent(c, ItemEvent.ITEM_STATE_CHANGED, item, ItemEvent.SELECTED));
  }

  static void tick(Checkbox box, boolean on) {
    // setState() fires no item event, so the event is sent by hand.
    box.setState(on);
    box.dispatchEvent(new ItemEvent(box, ItemEvent.ITEM_STATE_CHANGED, box, on ? ItemEvent.SELECTED : ItemEvent.DESELECTED));
  }

  static void menu(String item) {
    // Menu 1 is the Settings menu. Every item with the given label is fired.
    Menu m = window.getMenuBar().getMenu(1);
    for (int i = 0; i < m.getItemCount(); i++) {
      MenuItem it = m.getItem(i);
      if (it.getLabel().equals(item)) it.dispatchEvent(new ActionEvent(it, ActionEvent.ACTION_PERFORMED, item));
    }
  }

  /** Picks a Settings menu item and returns the window that it opens. */
  static <T extends Window> T open(String item, Class<T> type) {
    menu(item);
    for (Window w : Window.getWindows()) if (type.isInstance(w) && w.isShowing()) return type.cast(w);
    throw new AssertionError("no window for " + item);
  }

  /** Runs an action that opens the file dialog, and picks the file in it. */
  static void choose(Runnable action, File file) throws Exception {
    // The dialog is modal and would block the caller, so the action runs on its own thread while
    // this one fills the dialog in. It polls for up to 10 s (200 × 50 ms).
    Thread t = new Thread(action);
    t.start();
    for (int i = 0; i < 200 && t.isAlive(); i++) {
      for (Window w : Window.getWindows())
        if (w instanceof FileDialog && w.isShowing()) {
          FileDialog d = (FileDialog) w;
          d.setDirectory(file.getParent() + File.separator);
          d.setFile(file.getName());
          // Hiding the dialog hands control back to the action with the file chosen.
          d.setVisible(false);
        }
      Thread.sleep(50);
    }
    t.join();
  }

  /** Load Song 1 or 2 with the given file. */
  static void load(int song, File file) throws Exception {
    choose(() -> press(window, "Load Song " + song), file);
  }

  /** Waits until nothing plays and the window's update thread has reset its fields. */
  static void waitEnd(long maxMs) throws Exception {
    long end = System.currentTimeMillis() + maxMs;
    while (TestPlayer.tPlayer.AnyPlaying() && System.currentTimeMillis() < end) Thread.sleep(20);
    Thread.sleep(300);
  }

  // ---- MIDI ----

  static int[] cat(int[]... parts) {
    ByteArrayOutputStream b = new ByteArrayOutputStream();
    // write(int) keeps only the low 8 bits, so values above 255 wrap; the mask turns the signed
    // bytes back into 0..255.
    for (int[] p : parts) for (int v : p) b.write(v);
    byte[] a = b.toByteArray();
    int[] r = new int[a.length];
    for (int i = 0; i < a.length; i++) r[i] = a[i] & 0xff;
    return r;
  }

  static int[] delta(int ticks) {
    // A MIDI variable-length delta of one or two bytes, so ticks must stay below 16384. For
    // example, 480 gives 0x83 0x60.
    return ticks < 128 ? new int[] {ticks} : new int[] {0x80 | ticks >> 7, ticks & 0x7f};
  }

  /** A note on channel ch that sounds for the given ticks, after a rest of wait ticks. */
  static int[] note(int wait, int ch, int key, int ticks) {
    // A note-on at velocity 100, then a note-off at velocity 0.
    return cat(delta(wait), new int[] {0x90 | ch, key, 100}, delta(ticks), new int[] {0x80 | ch, key, 0});
  }

  static int[] program(int ch, int p) {
    // A program change at delta 0.
    return new int[] {0, 0xC0 | ch, p};
  }

  static int[] tempo(int wait, int usPerQuarter) {
    // A Set Tempo meta event: three bytes of microseconds per quarter, high byte first.
    return cat(delta(wait), new int[] {0xFF, 0x51, 3, usPerQuarter >> 16, (usPerQuarter >> 8) & 0xff, usPerQuarter & 0xff});
  }

  /** A format 1 Standard MIDI File of 480 ticks a quarter, one chunk a track. */
  static File song(String name, int[]... tracks) throws IOException {
    ByteArrayOutputStream b = new ByteArrayOutputStream();
    // Format 1, a track count of one byte (at most 255), and a division of 0x01E0 = 480 ticks.
    b.write(new byte[] {'M', 'T', 'h', 'd', 0, 0, 0, 6, 0, 1, 0, (byte) tracks.length, 1, (byte) 0xE0});
    for (int[] t : tracks) {
      // Every track is closed with the end-of-track meta event.
      int[] body = cat(t, new int[] {0, 0xFF, 0x2F, 0});
      // Only the low two bytes of the length are filled, so a track body must stay under 65536
      // bytes.
      b.write(new byte[] {'M', 'T', 'r', 'k', 0, 0, (byte) (body.length >> 8), (byte) body.length});
      for (int v : body) b.write(v);
    }
    return write(name, b.toByteArray());
  }

  /** A sustained flute note on each given channel, lasting ms at the default tempo. */
  static File chord(String name, int ms, int... channels) throws IOException {
    int[][] tracks = new int[channels.length][];
    for (int i = 0; i < channels.length; i++)
      tracks[i] = cat(program(channels[i], 73), note(0, channels[i], 69, ms * 480 / 500));
    return song(name, tracks);
  }

  // ---- WAV ----

  /** A 16-bit WAV file; with smpl = {basenote, loopStart, loopEnd} it carries a smpl chunk. */
  static File wav(String name, int rate, int channels, short[] data, int[] smpl) throws IOException {
    // The smpl chunk is an 8-byte header plus a 60-byte body holding one loop.
    int smplSize = smpl == null ? 0 : 8 + 60;
    ByteBuffer b = ByteBuffer.allocate(44 + data.length * 2 + smplSize).order(ByteOrder.LITTLE_ENDIAN);
    // The RIFF size counts everything after its first 8 bytes: 36 for the rest of the header, plus
    // the data and the smpl chunk.
    b.put("RIFF".getBytes()).putInt(36 + data.length * 2 + smplSize).put("WAVEfmt ".getBytes());
    b.putInt(16).putShort((short) 1).putShort((short) channels).putInt(rate).putInt(rate * channels * 2);
    b.putShort((short) (channels * 2)).putShort((short) 16);
    if (smpl != null) {
      // Manufacturer, product, sample period in nanoseconds, unity note.
      b.put("smpl".getBytes()).putInt(60).putInt(0).putInt(0).putInt(1000000000 / rate).putInt(smpl[0]);
      // Pitch fraction, SMPTE format and offset, one loop, no sampler data.
      b.putInt(0).putInt(0).putInt(0).putInt(1).putInt(0);
      // Loop cue, type, start, end, fraction, play count.
      b.putInt(0).putInt(0).putInt(smpl[1]).putInt(smpl[2]).putInt(0).putInt(0);
    }
    b.put("data".getBytes()).putInt(data.length * 2);
    for (short s : data) b.putShort(s);
    return write(name, b.array());
  }

  /** A mono sine tone. */
  static short[] tone(int rate, double hz, int frames) {
    short[] s = new short[frames];
    // A peak of 20000 out of 32767.
    for (int i = 0; i < frames; i++) s[i] = (short) (20000 * Math.sin(2 * Math.PI * hz * i / rate));
    return s;
  }

  static File write(String name, byte[] data) throws IOException {
    File f = new File(OUT.getParentFile(), name);
    try (FileOutputStream o = new FileOutputStream(f)) {
      o.write(data);
    }
    return f;
  }

  // ---- the output file ----

  static AudioFormat format() throws Exception {
    try (AudioInputStream in = AudioSystem.getAudioInputStream(OUT)) {
      return in.getFormat();
    }
  }

  /** The output file's samples from frame 'from' on, scaled to -1..1. */
  static double[] output(int from) throws Exception {
    try (AudioInputStream in = AudioSystem.getAudioInputStream(OUT)) {
      AudioFormat f = in.getFormat();
      byte[] b = in.readAllBytes();
      // Samples are taken as frames, which holds for mono output. 8-bit samples are unsigned
      // around 128; 16-bit samples are signed little-endian. A from past the end gives an empty
      // array.
      int bytes = f.getSampleSizeInBits() / 8, n = b.length / bytes;
      double[] x = new double[Math.max(0, n - from)];
      for (int i = from; i < n; i++)
        x[i - from] = bytes == 1 ? ((b[i] & 0xff) - 128) / 128.0 : (short) ((b[2 * i] & 0xff) | b[2 * i + 1] << 8) / 32768.0;
      return x;
    }
  }

  static int frames() throws Exception {
    return output(0).length;
  }

  static double rms(double[] x) {
    double s = 0;
    for (double v : x) s += v * v;
    // An empty array gives 0 rather than NaN.
    return Math.sqrt(s / Math.max(1, x.length));
  }

  /** The pitch in Hz: the first autocorrelation peak near the highest, over the middle of x. */
  static double pitch(double[] x, int rate) {
    // The lags cover 60–2000 Hz, which is 22..735 at 44100 Hz. x needs more than length/2 + 2047 +
    // hi samples.
    int mid = x.length / 2, lo = rate / 2000, hi = rate / 60;
    double[] c = new double[hi + 1];
    double max = 0;
    for (int lag = lo; lag <= hi; lag++) {
      for (int i = mid - 2048; i < mid + 2048; i++) c[lag] += x[i] * x[i + lag];
      max = Math.max(max, c[lag]);
    }
    for (int lag = lo + 1; lag < hi; lag++)
      if (c[lag] >= 0.9 * max && c[lag] >= c[lag - 1] && c[lag] >= c[lag + 1]) return (double) rate / lag;
    return 0;
  }

  /** The share of the signal's level that lies in its changes from sample to sample. */
  static double brightness(double[] x) {
    double[] d = new double[Math.max(0, x.length - 1)];
    for (int i = 0; i < d.length; i++) d[i] = x[i + 1] - x[i];
    // A silent or empty x gives NaN.
    return rms(d) / rms(x);
  }

  /** Plays the current slot from its start to its end and returns what it wrote. */
  static double[] play() throws Exception {
    // Counted before Start, so only this run's samples are returned.
    int from = frames();
    press(window, "Start");
    waitEnd(20000);
    return output(from);
  }
}
