/*
 * Works the Mixer and Voice Pool windows and checks their effect on the player and on the output
 * file. Picking a rate and a bit depth changes the written WAV format. Set Voices caps how many
 * voices play, and the values survive reopening the window. The Voice Pool window rejects text
 * that is not a number and sets the voice limits, which then cap how many slots sound together.
 */
import static org.junit.Assert.*;

import java.awt.Choice;
import java.awt.TextField;
import java.util.List;
import org.junit.Test;

public class MixerTest extends Program {
  @Test
  public void rateAndQualityChangeTheOutputFormat() throws Exception {
    MixerWindow m = Program.open("Mixer", MixerWindow.class);
    List<Choice> choices = Program.all(m, Choice.class);
    assertEquals("44k", choices.get(0).getSelectedItem());
    assertEquals("16 bit mono", choices.get(1).getSelectedItem());
    Program.load(1, Program.chord("rate.mid", 300, 0));
    Program.pick(choices.get(0), "22k");
    Program.pick(choices.get(1), "8 bit mono");
    // Picking "22k" in the first choice takes effect at once, before anything plays.
    assertEquals(22050, p.GetSampleRate());
    double[] out = Program.play();
    assertEquals(22050, Program.format().getSampleRate(), 0);
    assertEquals(8, Program.format().getSampleSizeInBits());
    // A 300 ms song at 22050 frames a second is about 0.3 s of output.
    assertEquals(0.3, out.length / 22050.0, 0.05);
    assertTrue(Program.rms(out) > 0.002);
    // Unsupported values return -1 and leave the earlier settings in place, as the next two checks
    // show.
    assertEquals(-1, p.SetSampleRate(1000));
    assertEquals(-1, p.SetBits(12));
    assertEquals(22050, p.GetSampleRate());
    assertEquals(8, p.GetBits());
    Program.press(m, "ok");
  }

  @Test
  public void setVoicesLimitsTheVoicesAndScalesTheMix() throws Exception {
    Program.load(1, Program.chord("six.mid", 600, 0, 1, 2, 3, 4, 5));
    double full = Program.rms(Program.play());
    MixerWindow m = Program.open("Mixer", MixerWindow.class);
    MixerWindow.midiVoiceField.setText("3");
    MixerWindow.mixCountField.setText("16");
    Program.press(m, "Set Voices");
    Program.press(m, "ok");
    m = Program.open("Mixer", MixerWindow.class);
    assertEquals("3", MixerWindow.midiVoiceField.getText());
    assertEquals("16", MixerWindow.mixCountField.getText());
    Program.press(m, "ok");

    int from = Program.frames();
    Program.press(w, "Start");
    Thread.sleep(300);
    // Six channels each hold a note, yet the limit of 3 keeps only three voices active.
    assertEquals(3, p.GetActiveVoices(new long[16], new long[16], 0));
    Program.waitEnd(2000);
    // half the voices at half the level
    assertEquals(full / 4, Program.rms(Program.output(from)), full / 10);
  }

  @Test
  public void voicePoolWindowSetsBothLimits() throws Exception {
    VoicePoolWindow v = Program.open("Voice Pool", VoicePoolWindow.class);
    List<TextField> fields = Program.all(v, TextField.class);
    fields.get(0).setText("many");
    try {
      Program.press(v, "ok");
      fail("text that isn't a number was taken");
    } catch (NumberFormatException e) {
      assertTrue(v.isShowing());
    }
    fields.get(0).setText("5");
    fields.get(1).setText("2");
    Program.press(v, "ok");
    assertFalse(v.isShowing());
    assertEquals(5, p.GetVoiceLimit(0, 0));

    // two sounds may now play at once
    short[] tone = Program.tone(22050, 440, 22050);
    // Each pass loads the one-second tone into another slot and starts it, so both slots play at
    // once.
    for (int i = 0; i < 2; i++) {
      p.SetCurrentSong(i);
      p.Load(Program.wav("pool" + i + ".wav", 22050, 1, tone, null).getPath());
      p.Start();
    }
    Thread.sleep(200);
    assertEquals(2, p.GetActiveVoices(new long[16], new long[16], 0));
    p.Stop();
    // After a stop, shrinking the pool to one voice and starting again leaves only one slot's
    // voice sounding.
    p.SetRendererVoicePoolSizes(false, 5, 1);
    p.Start();
    Thread.sleep(100);
    assertEquals(1, p.GetActiveVoices(new long[16], new long[16], 0));
    Program.waitEnd(2000);
  }
}
