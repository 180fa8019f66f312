/*
 * Loads generated WAV tones, and one MIDI song, and checks how the player handles sampled sounds.
 * It covers duration and pitch, transpose and effects volume, the eight values in the Sample Info
 * window, loop points and loop counts. tone builds 0.5 s of 440 Hz at 22050 Hz. info reads the
 * window's rows one by one, and loops sets the count and points through the Loops window.
 */
import static org.junit.Assert.*;

import java.awt.TextField;
import java.awt.Window;
import java.awt.event.ItemEvent;
import java.io.File;
import java.lang.reflect.Field;
import org.junit.Test;

public class SoundsTest extends Program {
  File tone(String name, int channels, int[] smpl) throws Exception {
    // 11025 frames at 22050 Hz is 0.5 s; i / channels copies each mono sample to every interleaved
    // channel.
    short[] mono = Program.tone(22050, 440, 11025), data = new short[mono.length * channels];
    for (int i = 0; i < data.length; i++) data[i] = mono[i / channels];
    return Program.wav(name, 22050, channels, data, smpl);
  }

  /** The eight values that the Sample Info window shows, one row after another. */
  String info() {
    SampleInfoWindow s = Program.open("Sample Info", SampleInfoWindow.class);
    java.awt.List rows = Program.all(s, java.awt.List.class).get(0);
    TextField field = Program.all(s, TextField.class).get(0);
    StringBuilder b = new StringBuilder();
    for (int i = 0; i < 8; i++) {
      rows.select(i);
      // List.select fires no listeners, so an item event is sent to make the window fill its
      // field.
      rows.dispatchEvent(new ItemEvent(rows, ItemEvent.ITEM_STATE_CHANGED, i, ItemEvent.SELECTED));
      b.append(i == 0 ? "" : " ").append(field.getText());
    }
    Program.press(s, "ok");
    return b.toString();
  }

  void loops(String count, String start, String end) {
    LoopingWindow l = Program.open("Loops", LoopingWindow.class);
    java.util.List<TextField> f = Program.all(l, TextField.class);
    f.get(0).setText(count);
    f.get(1).setText(start);
    f.get(2).setText(end);
    Program.press(l, "Set Loop Count");
    Program.press(l, "Set Loop Points");
    Program.press(l, "ok");
  }

  @Test
  public void aWavFileLoadsAsSong1AndPlaysAtItsPitch() throws Exception {
    Program.load(1, tone("tone.wav", 1, null));
    // Reports 500 ms, and at the 44.1 kHz output rate that is about 0.5 s of frames.
    assertEquals(500, p.GetDuration());
    double[] out = Program.play();
    assertEquals(0.5, out.length / 44100.0, 0.05);
    assertEquals(440, Program.pitch(out, 44100), 5);

    p.Transpose(12);
    p.SetMasterSoundEffectsVolume(50);
    double[] high = Program.play();
    assertEquals(880, Program.pitch(high, 44100), 10);
    // Twelve semitones doubles 440 to 880, and an effects volume of 50 halves the RMS level.
    assertEquals(Program.rms(out) / 2, Program.rms(high), Program.rms(out) / 20);
  }

  @Test
  public void sampleInfoShowsTheSoundsValues() throws Exception {
    Program.load(1, tone("info.wav", 2, new int[] {64, 1000, 3000}));
    // The stereo file with smpl {64, 1000, 3000} shows 44100 in fifth place, rate times channels,
    // and its loop end as 3001.
    assertEquals("22050 16 2 64 44100 11025 1000 3001", info());
    // With -m the dialog is modal, and shows the rate while it is open.
    Field modal = TestPlayer.class.getDeclaredField("mModal");
    modal.setAccessible(true);
    modal.set(w, true);
    // The modal dialog blocks whoever opens it, so the menu runs on its own thread while this one
    // polls up to 100 times, 50 ms apart.
    Thread t = new Thread(() -> Program.menu("Sample Info"));
    t.start();
    SampleInfoWindow s = null;
    try {
      for (int i = 0; i < 100 && s == null; i++, Thread.sleep(50))
        for (Window k : Window.getWindows()) if (k instanceof SampleInfoWindow && k.isShowing()) s = (SampleInfoWindow) k;
      assertEquals("22050", Program.all(s, TextField.class).get(0).getText());
    } finally {
      // Resets the flag and disposes the dialog so the menu thread can return before the join.
      modal.set(w, false);
      if (s != null) s.dispose();
      t.join(5000);
    }
    Program.load(1, tone("plain.wav", 1, null));
    // Without a smpl chunk, base note 60 and loop points 0 0 are shown; the mono fifth value is
    // 22050.
    assertEquals("22050 16 1 60 22050 11025 0 0", info());
    Program.load(1, Program.chord("song.mid", 300, 0));
    // A MIDI song has no sample, so all eight values are 0.
    assertEquals("0 0 0 0 0 0 0 0", info());
  }

  @Test
  public void loopPointsAreSetWithinTheSound() throws Exception {
    Program.load(1, tone("loop.wav", 1, null));
    loops("0", "2000", "4000");
    assertTrue(info().endsWith(" 2000 4000"));
    // An empty loop (start equal to end) and an end past the 11025 frames are both refused.
    assertNotEquals(0, p.SetLoopPoints(3000, 3000));
    assertNotEquals(0, p.SetLoopPoints(100, 11026));
    loops("0", "-5", "12000");
    // The rejected -5 and 12000 leave the earlier points 2000 and 4000 in place.
    assertTrue(info().endsWith(" 2000 4000"));
  }

  @Test
  public void loopCountPlaysSongsAndSoundsAgain() throws Exception {
    Program.load(1, tone("again.wav", 1, null));
    loops("2", "0", "0");
    // A count of 2 with points 0 0 plays the whole 0.5 s sound three times: 1.5 s.
    assertEquals(1.5, Program.play().length / 44100.0, 0.05);
    // a loop of 11025 source frames (0.5 s at 44.1k) played twice more
    loops("2", "0", "11025");
    Program.load(2, tone("looped.wav", 1, new int[] {60, 5000, 11025}));
    loops("1", "5000", "11025");
    // Slot 2 plays all 11025 frames, then repeats 5000 to 11025, another 6025 frames, at 22050 Hz:
    // about 0.77 s.
    assertEquals((11025 + 6025) / 22050.0, Program.play().length / 44100.0, 0.05);
    Program.load(1, Program.chord("again.mid", 300, 0));
    loops("2", "0", "0");
    // The 300 ms song played three times is 0.9 s.
    assertEquals(0.9, Program.play().length / 44100.0, 0.05);
  }
}
