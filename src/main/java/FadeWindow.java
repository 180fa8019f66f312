/*
 * A small dialog that collects a target volume, a fade rate and an async flag, and passes them to
 * the shared TestPlayer.tPlayer through its Fade method when Fade is pressed. The constructor
 * builds three stacked rows (labels, text fields, then checkbox and button) and registers this
 * object as listener. It then positions the dialog relative to its parent and shows it. The player
 * is called only from actionPerformed; the ok button and closing the window both dispose the
 * dialog.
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

class FadeWindow extends Dialog implements ActionListener, ItemListener {
  private Button okButton;
  private TextField mFadeToField;
  private TextField mFadeRateField;
  private Checkbox mFadeAsyncBox;
  private Button mFadeButton;

  FadeWindow(Frame parent, String title, boolean modal) {
    super(parent, title, modal);
    // Three rows with zero columns lets GridLayout work out the column count, so the three
    // sub-panels stack vertically with 10-pixel gaps.
    Panel p = new Panel(new GridLayout(3, 0, 10, 10));

    Panel fadePanel0 = new Panel(new GridLayout(0, 2, 10, 10));
    Panel fadePanel1 = new Panel(new GridLayout(0, 2, 10, 10));
    Panel fadePanel2 = new Panel(new GridLayout(0, 2, 10, 10));

    fadePanel0.add(new Label("Fade To Volume", Label.LEFT));
    fadePanel0.add(new Label("Fade Rate", Label.LEFT));
    p.add(fadePanel0);

    fadePanel1.add(mFadeToField = new TextField("100", 5));
    fadePanel1.add(mFadeRateField = new TextField("1", 5));
    p.add(fadePanel1);

    fadePanel2.add(mFadeAsyncBox = new Checkbox("Async", false));
    fadePanel2.add(mFadeButton = new Button("Fade"));
    mFadeAsyncBox.addItemListener(this);
    mFadeButton.addActionListener(this);
    p.add(fadePanel2);

    okButton = new Button("ok");
    okButton.addActionListener(this);

    addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        dispose();
      }
    });

    add(p, BorderLayout.CENTER);
    add(okButton, BorderLayout.SOUTH);
    // Places the dialog a quarter of the parent's width in from the parent's left edge, level with
    // its top; for a parent at x=100 with width 400 that gives x=200, at a size of 250 by 140.
    setBounds(
        getParent().getBounds().x + (getParent().getBounds().width / 4),
        getParent().getBounds().y, 250, 140);
    // For a modal dialog, setVisible(true) blocks until the dialog is disposed, so the constructor
    // returns only after the user closes it.
    setVisible(true);
  }

  public void actionPerformed(ActionEvent e) {
    Object obj = e.getSource();
    if (obj == okButton) dispose();

    else if (obj == mFadeButton) {
      // Text that is not a valid long makes parseLong throw NumberFormatException, and then Fade
      // is not called.
      long fadeTo = Long.parseLong(mFadeToField.getText());
      // rate is entered in seconds, passed on in milliseconds
      long fadeRate = 1000 * Long.parseLong(mFadeRateField.getText());
      boolean async = mFadeAsyncBox.getState();
      // Fade gets the volume as typed and the rate in milliseconds; for example, a rate field of 2
      // sends 2000.
      TestPlayer.tPlayer.Fade(fadeTo, fadeRate, async);
    }
  }

  /**
   * The Async box's state is read only when Fade is pressed, so toggling it calls nothing here.
   */
  public void itemStateChanged(ItemEvent e) {
  }

  /**
   * Sizes a component by its AWT type; types not listed keep their current size.
   */
  public void setComponentSize(Component c) {
    if (c instanceof Button) {
      c.setSize(100, 20);

    } else if (c instanceof Choice) {
      c.setSize(150, 20);

    } else if (c instanceof List) {
      c.setSize(150, 20);

    } else if (c instanceof TextField) {
      c.setSize(75, 20);

    } else if (c instanceof Label) {
      c.setSize(75, 20);

    } else if (c instanceof Scrollbar) {
      c.setSize(150, 20);

    } else if (c instanceof Checkbox) {
      c.setSize(150, 20);
    }
  }
}
