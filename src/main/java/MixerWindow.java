/*
 * A dialog for the shared TestPlayer.tPlayer's mixer settings: output sample rate, bit depth, MIDI
 * voice limit and voice mix count. At construction both Choice lists are filled and pre-selected
 * from the player's current rate and bit depth, and the text fields start from values read from
 * the player when one exists. Choosing a rate or quality calls the player's setter at once in
 * itemStateChanged. A return of -1 makes the list re-select whatever the player reports, so the
 * display follows the player. The voice fields are sent only when Set Voices is pressed.
 */
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;
import java.awt.Scrollbar;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class MixerWindow extends Dialog implements ActionListener, ItemListener {
  private Button okButton;

  private Choice mRateChoice;
  private Choice mQualityChoice;

  /**
   * These are static, so each new MixerWindow replaces the fields these names refer to.
   */
  public static TextField midiVoiceField;
  public static TextField mixCountField;
  private Button setButton;

  /**
   * These are the starting values for the voice fields; mixCount is also the argument passed to
   * GetVoiceMixCount.
   */
  public long maxTotalVoices = 7L, maxSoundVoices = 1L, mixCount = 8L;

  /**
   * These are rate codes used by itemStateChanged after it shifts the list index; they run from 0
   * to 8 across nine rates.
   */
  public static final int AR_8K = 0;
  public static final int AR_11K = 1;
  public static final int AR_16K = 2;
  public static final int AR_22K = 3;
  public static final int AR_24K = 4;
  public static final int AR_32K = 5;
  public static final int AR_40K = 6;
  public static final int AR_44K = 7;
  public static final int AR_48K = 8;

  /**
   * Indices into mQualityChoice, in the order its items are added.
   */
  public static final int AR_8_BIT_MONO = 0;
  public static final int AR_16_BIT_MONO = 1;

  MixerWindow(Frame parent, String title, boolean modal) {
    super(parent, title, modal);
    // Two columns with rows as needed: nine components fill four full rows and leave the Set
    // Voices button alone in a fifth.
    Panel p = new Panel(new GridLayout(0, 2, 5, 5));
    // These must run before the lists are added below, since they create the Choice objects and
    // pre-select them from the player.
    initRateChoice();
    initQualityChoice();
    p.add(new Label("Sample Rate", Label.CENTER));
    p.add(new Label("Quality", Label.CENTER));
    p.add(mRateChoice);
    p.add(mQualityChoice);

    p.add(new Label("Midi Voices", Label.CENTER));
    p.add(new Label("Mix Level", Label.CENTER));
    if (TestPlayer.tPlayer != null) {
      // The defaults are replaced by the player's current mix count and voice limit only when a
      // player is present.
      mixCount = TestPlayer.tPlayer.GetVoiceMixCount(mixCount);
      maxTotalVoices = TestPlayer.tPlayer.GetVoiceLimit(0L, 0L);
    }
    p.add(midiVoiceField = new TextField(new Long(maxTotalVoices).toString(), 5));
    p.add(mixCountField = new TextField(new Long(mixCount).toString(), 5));

    p.add(setButton = new Button("Set Voices"));
    setButton.addActionListener(this);

    okButton = new Button("ok");
    okButton.addActionListener(this);
    addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        dispose();
      }
    });
    add(p, BorderLayout.CENTER);
    add(okButton, BorderLayout.SOUTH);
    setBounds(
        getParent().getBounds().x + (getParent().getBounds().width / 4),
        getParent().getBounds().y, 240, 180);
    setVisible(true);
  }

  public void actionPerformed(ActionEvent e) {
    Object obj = e.getSource();
    if (obj == okButton) dispose();
    else if (obj == setButton) {
      // Both values must fit in a short; SetVoiceLimit runs before the mix count is parsed, so a
      // bad mix-count entry still leaves the new voice limit applied.
      TestPlayer.tPlayer.SetVoiceLimit(Short.parseShort(midiVoiceField.getText()), 0L, false);
      TestPlayer.tPlayer.SetVoiceMixCount(Short.parseShort(mixCountField.getText()));
    }
  }

  // the list has no 40k entry, so 44k and 48k sit one index below AR_44K and AR_48K
  private void initRateChoice() {
    mRateChoice = new Choice();
    mRateChoice.addItem("8k");
    mRateChoice.addItem("11k");
    mRateChoice.addItem("16k");
    mRateChoice.addItem("22k");
    mRateChoice.addItem("24k");
    mRateChoice.addItem("32k");
    mRateChoice.addItem("44k");
    mRateChoice.addItem("48k");
    mRateChoice.addItemListener(this);
    setCurrentSampleRate();
  }

  /**
   * Maps the player's rate in Hz to a list index; a rate not in the list leaves the selection as
   * it was.
   */
  private void setCurrentSampleRate() {
    switch ((int) TestPlayer.tPlayer.GetSampleRate()) {
      case 8000:
        mRateChoice.select(AR_8K);
        break;
      case 11025:
        mRateChoice.select(AR_11K);
        break;
      case 16000:
        mRateChoice.select(AR_16K);
        break;
      case 22050:
        mRateChoice.select(AR_22K);
        break;
      case 24000:
        mRateChoice.select(AR_24K);
        break;
      case 32000:
        mRateChoice.select(AR_32K);
        break;
      case 44100:
        // 44100 Hz is list item 6, one below AR_44K.
        mRateChoice.select(AR_44K - 1);
        break;
      case 48000:
        mRateChoice.select(AR_48K - 1);
        break;
    }
  }

  private void setCurrentQuality() {
    // Any bit depth other than 8 is shown as 16 bit mono.
    if (TestPlayer.tPlayer.GetBits() == 8) mQualityChoice.select(AR_8_BIT_MONO);
    else mQualityChoice.select(AR_16_BIT_MONO);
  }

  private void initQualityChoice() {
    mQualityChoice = new Choice();
    mQualityChoice.addItem("8 bit mono");
    mQualityChoice.addItem("16 bit mono");
    mQualityChoice.addItemListener(this);
    setCurrentQuality();
  }

  public void itemStateChanged(ItemEvent e) {
    Object obj = e.getSource();
    if (obj == mRateChoice) {
      int choice = mRateChoice.getSelectedIndex();
      // Shifts list indices back to rate codes: item 6 ("44k") becomes AR_44K = 7 and item 7
      // ("48k") becomes AR_48K = 8, while items 0 to 5 pass through unchanged.
      if (choice >= AR_40K) choice++;
      int ret = 0;
      switch (choice) {
        case AR_8K:
          ret = TestPlayer.tPlayer.SetSampleRate(8000L);
          break;
        case AR_11K:
          ret = TestPlayer.tPlayer.SetSampleRate(11025L);
          break;
        case AR_16K:
          ret = TestPlayer.tPlayer.SetSampleRate(16000L);
          break;
        case AR_22K:
          ret = TestPlayer.tPlayer.SetSampleRate(22050L);
          break;
        case AR_24K:
          ret = TestPlayer.tPlayer.SetSampleRate(24000L);
          break;
        case AR_32K:
          ret = TestPlayer.tPlayer.SetSampleRate(32000L);
          break;
        case AR_40K:
          ret = TestPlayer.tPlayer.SetSampleRate(40000L);
          break;
        case AR_44K:
          ret = TestPlayer.tPlayer.SetSampleRate(44100L);
          break;
        case AR_48K:
          ret = TestPlayer.tPlayer.SetSampleRate(48000L);
          break;
      }
      // On -1 the rejected choice is undone by re-selecting from the player's current rate; any
      // other return keeps the user's selection.
      if (ret == -1) setCurrentSampleRate();
    } else if (obj == mQualityChoice) {
      int choice = mQualityChoice.getSelectedIndex();
      int ret = 0;
      switch (choice) {
        case AR_8_BIT_MONO:
          ret = TestPlayer.tPlayer.SetBits(8);
          break;
        case AR_16_BIT_MONO:
          ret = TestPlayer.tPlayer.SetBits(16);
          break;
      }

      // The same rollback applies to bit depth, re-selecting from GetBits.
      if (ret == -1) setCurrentQuality();
    }
  }

  /**
   * Uses the same sizing table as the other dialogs, except that Choice is 190 and Checkbox 40
   * pixels wide; types not listed are left unchanged.
   */
  public void setComponentSize(Component c) {
    if (c instanceof Button) {
      c.setSize(100, 20);

    } else if (c instanceof Choice) {
      c.setSize(190, 20);

    } else if (c instanceof List) {
      c.setSize(150, 20);

    } else if (c instanceof TextField) {
      c.setSize(75, 20);

    } else if (c instanceof Label) {
      c.setSize(75, 20);

    } else if (c instanceof Scrollbar) {
      c.setSize(150, 20);

    } else if (c instanceof Checkbox) {
      c.setSize(40, 20);
    }
  }
}
