/*
 * Builds the main AWT window of a two-slot song player and routes every user action to one static
 * TestPlayerJava instance, backed by a native library loaded when the class initializes. main
 * reads the flags and then calls init, which shows the frame, adds the menus and calls
 * initTestPlayer. initTestPlayer creates the player (initPlayer), fills the per-song setting
 * arrays (initFields) and lays out the controls (initPanels), in that order. After that,
 * actionPerformed, itemStateChanged and adjustmentValueChanged act on the slot named by
 * mCurrentSong. One chooser and one slider edit nine settings: the chooser picks which per-song
 * array the slider reads and writes, and InitStaticFields refreshes those arrays from the player
 * whenever a song is loaded or selected.
 */
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Choice;
import java.awt.Component;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.List;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.Panel;
import java.awt.Scrollbar;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;

/**
 * 
* Main window for TestPlayerJava: MiniBAE.
* @see TestPlayerJava
 *
 */
public class TestPlayer extends Frame implements ActionListener, ItemListener, AdjustmentListener
{
    /**
     * Passed to every settings window that actionPerformed builds; the -m flag sets it.
     */
    private boolean
        mModal                          = false;

    /**
     * mDebug turns on the console echo in InitStaticFields; mMacOS switches paths to a
     * colon-separated form with the first character dropped.
     */
    public static boolean
        mDebug                          = false,
        mMacOS                          = false;

    /**
     * The single player instance, created in initPlayer; it stays null until then, which is why
     * the close handlers test it.
     */
    public static TestPlayerJava
        tPlayer;

    /**
     * Parent of the working directory, set in init.
     */
    private String
        mBankDirectory;
    
    /**
     * File name appended to the HSB content directory in initPlayer to form the startup bank path.
     */
    private static final String
        defaultBank                     = "npatches.hsb";
    
    private MenuBar
        mb;
    private Menu
        fileMenu,
        settingsMenu;
    private MenuItem
        mQuitItem,      
        mDefaultBankItem,
        mRemixItem,                     // Remix window 
        mMixerItem,                     // Mixer window 
        mSampleInfoItem,                // Sample info window 
        mLoopingItem,                   // Looping window 
        mFadeItem,                      // Fade window 
        mVoicePoolItem;                 // Voice pool window 
    /**
     * Each settings window is rebuilt on every menu press, and the newest one replaces the
     * reference held here.
     */
    public static RemixWindow
        mRemixWindow;                   // Remix window 
    public static MixerWindow
        mMixerWindow;                   // Mixer window 
    public static SampleInfoWindow
        mSampleInfoWindow;              // Sample info window 
    public static LoopingWindow
        mLoopingWindow;                 // Looping window 
    public static FadeWindow
        mFadeWindow;                   // Fade window 
    /**
     * Static so that the static resetActiveFields can clear them without an instance.
     */
    public static TextField
        mCPUPercentField,
        mActiveVoicesField,
        mPeakVoicesField,
        mDurationField,
        mCurrentPositionField;
    private Choice
        mMainSettingsChoice;
    private Scrollbar
        mMainSettingsSlider;
    private TextField
        mMainSettingsField;
    private TextField
        mSetPositionField;
    private Button
        mSetPositionButton;
    private CheckboxGroup
        mActiveSongGroup = new CheckboxGroup();
    private Button
        mLoadSong1Button;
    private TextField
        mSong1Field;
    private Checkbox
        mActiveSong1;
    private Button
        mLoadSong2Button;
    private TextField
        mSong2Field;
    private Checkbox
        mActiveSong2;
    private Button 
        mStartButton;
    private Button  
        mStopButton;
    private Button  
        mPauseButton;
    private Button  
        mResumeButton;
    private FileDialog
        mFileDialog;
    /**
     * Full path of the song in each slot, written only when a load button completes.
     */
    private String[]
        mSongs;
    /**
     * mCurrentSong is 0 or 1 and indexes every per-song array; mPeakVoices is zeroed each time
     * Start is pressed.
     */
    public static int
        mCurrentSong,
        mPeakVoices;

    private static final int
        NUM_SONGS           = 2;
    /**
     * The first nine values are chooser indices and must match the item order in
     * InitMainSettingsChoice. The size constants feed setComponentSize.
     */
    public static final int
        SONG_VOLUME         = 0,
        HW_VOLUME           = 1,
        TRANSPOSE           = 2,
        TEMPO_FACTOR        = 3,
        FREQUENCY           = 4,
        LOWPASS             = 5,
        RESONANCE           = 6,
        MASTER_VOLUME       = 7,
        MASTER_SFX_VOLUME   = 8,

        SET_POSITION_SECONDS = 0,
        SET_POSITION_TICKS   = 1,
        SET_POSITION_FRAMES  = 2,
        
        BUTTON_WIDTH        = 100,
        WIDGET_WIDTH        = 150,
        WIDGET_HEIGHT       = 20,
        TEXT_WIDTH          = 75,
        CBOX_WIDTH          = 40;
    
    /**
     * Each array holds NUM_SONGS entries allocated in initFields. The slider writes the entry at
     * mCurrentSong, and InitStaticFields refreshes several of them from the player.
     */
    private int[]           
        mSongVolume,            // Current volume of song.
        mHWVolume,              // Current hardware volume of song.
        mTransposeFactor,       // Current transpose of song.
        mTempoFactor,           // Current tempo factor of song.
        mCutoffFrequency,       // Current filter cutoff frequency of song.
        mLowpassAmount,         // Current filter lowpass amount of song.
        mResonanceAmount,       // Current filter resonance amount of song.
        mMasterVolume,          // Current master volume of song.
        mMasterSFXVolume;              // Current master sound effects volume of song.
    /**
     * Three columns with 20-pixel gaps; a row count of zero lets the grid grow as components are
     * added.
     */
    private Panel 
        mainPanel = new Panel (new GridLayout (0, 3, 20, 20));

    public static final int
        VISIBLE_OFFSET = 1;

    static {
        // Runs once when the class initializes, before main, so the library is loaded before any
        // player call; if it cannot be found, initialization fails with UnsatisfiedLinkError and
        // nothing else runs.
        System.loadLibrary("TestPlayerJava");
    }

    /**
     * Parses the command line arguments and opens the main window.
     * @param args command line arguments:<br>
     *        -v  verbose<br>
     *        -m  modal dialogs<br>
     *        -macos  Mac OS path handling<br>
     * @see TestPlayerJava
     */
    public static void main(String[] args)
    {
        // The frame is built before the flags are read but shown only in init, so -v, -m and
        // -macos all take effect before any window, path or player is set up.
        TestPlayer 
            p = new TestPlayer();

        // Unrecognized arguments are skipped silently; -h or -help prints the usage and exits
        // before init, so no window opens.
        for (int i = 0; i < args.length; i++) {
            if (args[i].equalsIgnoreCase("-v")) {
                mDebug = true;
            } else if (args[i].equalsIgnoreCase("-m")) {
                p.mModal = true;
            } else if (args[i].equalsIgnoreCase("-macos")) {
                mMacOS = true;
            } else if (args[i].equalsIgnoreCase("-h") || args[i].equalsIgnoreCase("-help")) {
                System.out.println("TestPlayer Options");
                System.out.println("-v [turn on verbose mode]");
                System.out.println("-m [use modal dialogs]");
                System.exit(0);
            }
        }

        p.init();
    }

    /**
     * Draws components on this window.
     * @see #initMenus()
     */
    public void init() 
    {
        File
            dir;

        this.setTitle("TestPlayerJava: MiniBAE");
        setBounds(200 , 20 , 640 , 640);

        // Example: a working directory of /x/app/run gives a bank directory of /x/app.
        dir = new File(System.getProperty("user.dir"));

        /* bank directory is the parent of the working directory */
        mBankDirectory = dir.getParent();

        if (mMacOS) {
            // Drops the first character, so /x/app becomes x/app.
            mBankDirectory = mBankDirectory.substring(1, mBankDirectory.length());
        }


        mb = new MenuBar();
        initMenus();
        setMenuBar(mb);

        // The frame must be visible before initTestPlayer runs, because that method calls
        // getGraphics, which returns null for a component that is not yet displayable.
        setVisible(true);
        

        // Close option for main window
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                // The player is still null if the window closes before initPlayer has run, so it
                // is finalized only when it exists, and the process then exits.
                if (tPlayer != null) {
                    tPlayer.finalize();
                }
                System.exit(0);
            }
        });

        // The Settings menu joins the menu bar only after the frame is shown, so at first the menu
        // bar shows only File.
        initTestPlayerMenus();
        initTestPlayer();

        repaint();
    }

    /**
     * Sets size for the component.
     * @param c Component to set the size of
     * @see java.awt.Component
     */
    public void setComponentSize(Component c)
    {
        // Picks a fixed size by component type. The two song name fields get 360 pixels and other
        // text fields get TEXT_WIDTH; types not listed keep their size.
        if (c instanceof Button) {
            c.setSize (BUTTON_WIDTH, WIDGET_HEIGHT);
        } else if (c instanceof Choice) {
            c.setSize (WIDGET_WIDTH, WIDGET_HEIGHT);
        } else if (c instanceof List) {
            c.setSize (WIDGET_WIDTH, WIDGET_HEIGHT);
        } else if (c instanceof TextField) {
            if (!c.equals(mSong1Field) && !c.equals(mSong2Field)) {
                c.setSize (TEXT_WIDTH, WIDGET_HEIGHT);
            } else {
                c.setSize (360, WIDGET_HEIGHT);
            }
        } else if (c instanceof Label) {
            c.setSize (TEXT_WIDTH, WIDGET_HEIGHT);
        } else if (c instanceof Scrollbar) {
            c.setSize (WIDGET_WIDTH, WIDGET_HEIGHT);
        } else if (c instanceof Checkbox) {
            c.setSize (CBOX_WIDTH, WIDGET_HEIGHT);
        }
    }

    /**
     * Initializes the Test Player.
     * @see #init()
     */
    public void initTestPlayer()
    {
        Graphics
            g = getGraphics();
        
        g.clearRect( getBounds().x, getBounds().y, getBounds().width,getBounds().height );
        // getGraphics hands out a new Graphics object on each call, so it is disposed as soon as
        // the clear is done.
        g.dispose();

        // Order matters: initPlayer creates tPlayer and sets mCurrentSong, and initFields
        // allocates the arrays that initPanels reads when it seeds the slider with
        // mSongVolume[mCurrentSong]. Reversing these calls fails with a NullPointerException.
        initPlayer();
        initFields();
        initPanels();

        add(mainPanel, BorderLayout.CENTER);

        addWindowListener (new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                if (tPlayer != null) {
                    tPlayer.finalize();
                }
                System.exit(0);
            }
        });

        setBounds (200 , 20 , 640 , 640);
        setVisible(true);

        repaint();
    }

    /**
     * Initializes main menus.
     */
    private void initMenus()
    {
        fileMenu = new Menu("File");
        mQuitItem = new MenuItem("Quit");
        fileMenu.add(mQuitItem);
        // actionPerformed handles Quit by destroying the player system before exiting.
        mQuitItem.addActionListener(this);
        mb.add(fileMenu);
    }

    /**
     * Initializes TestPlayer menus.
     */
    private void initTestPlayerMenus()
    {
        settingsMenu = new Menu("Settings");

        mDefaultBankItem = new MenuItem("Select Bank");
        settingsMenu.add(mDefaultBankItem);
        // actionPerformed tells menu items apart by reference, so each item must stay stored in
        // its own field.
        mDefaultBankItem.addActionListener(this);

        mMixerItem = new MenuItem("Mixer");
        settingsMenu.add(mMixerItem);
        mMixerItem.addActionListener(this);

        mRemixItem = new MenuItem("Midi");
        settingsMenu.add(mRemixItem);
        mRemixItem.addActionListener(this);

        mLoopingItem = new MenuItem("Loops");
        settingsMenu.add(mLoopingItem);
        mLoopingItem.addActionListener(this);

        mFadeItem = new MenuItem("Fade");
        settingsMenu.add(mFadeItem);
        mFadeItem.addActionListener(this);

        mSampleInfoItem = new MenuItem("Sample Info");
        settingsMenu.add(mSampleInfoItem);
        mSampleInfoItem.addActionListener(this);

        mVoicePoolItem = new MenuItem("Voice Pool");
        settingsMenu.add(mVoicePoolItem);
        mVoicePoolItem.addActionListener(this);

        mb.add(settingsMenu);
    }

    /**
     * Creates main panel and initializes components.
     * @see java.awt.Panel
     * @see java.awt.Component
     */
    private void initPanels()
    {
        // With three grid columns, each group of three adds forms one row, and blank labels fill
        // unused cells so that later controls stay in their columns.
        mainPanel.add(new Label(""));
        mainPanel.add(new Label("TestPlayerJava", Label.CENTER));
        mainPanel.add(new Label(""));

        mainPanel.add(mLoadSong1Button = new Button("Load Song 1"));
        mainPanel.add(mSong1Field       = new TextField("", 60));
        // Both checkboxes share mActiveSongGroup, so they act as radio buttons; slot 1 starts
        // selected, matching the mCurrentSong of 0 set in initPlayer.
        mainPanel.add(mActiveSong1      = new Checkbox("1", mActiveSongGroup, true));

        // Song names are read-only; only the load buttons change them.
        mSong1Field.setEditable(false);
        mLoadSong1Button.addActionListener(this);
        mActiveSong1.addItemListener(this);

        mainPanel.add(mLoadSong2Button = new Button("Load Song 2"));
        mainPanel.add(mSong2Field       = new TextField("", 60));
        mainPanel.add(mActiveSong2      = new Checkbox("2", mActiveSongGroup, false));

        mSong2Field.setEditable(false);
        mLoadSong2Button.addActionListener(this);
        mActiveSong2.addItemListener(this);

        mainPanel.add(mMainSettingsChoice   = new Choice());
        mainPanel.add(mMainSettingsSlider   = new Scrollbar(Scrollbar.HORIZONTAL));
        mainPanel.add(mMainSettingsField    = new TextField("0"));

        mMainSettingsField.setEditable(false);

         // Items must be added in the order of the SONG_VOLUME to MASTER_SFX_VOLUME constants,
         // since both listeners compare getSelectedIndex against them.
         InitMainSettingsChoice();
         mMainSettingsChoice.addItemListener(this);
         // select does not fire an item event, so the slider range and value are set here by
         // hand to match the Song Volume case.
         mMainSettingsChoice.select(0); 
         mMainSettingsSlider.setMinimum(0);
         mMainSettingsSlider.setMaximum(301);
         mMainSettingsSlider.setValue(mSongVolume[mCurrentSong]);
         mMainSettingsField.setText(new Integer(mSongVolume[mCurrentSong]).toString());

         // Adjustment events come only from the user moving the slider, not from setValue calls
         // here, in itemStateChanged or in InitStaticFields, so seeding the slider never sends a
         // value to the player.
         mMainSettingsSlider.addAdjustmentListener(this);
         mMainSettingsSlider.setUnitIncrement(1);
         // AWT raises a visible amount of 0 to 1 and caps the value at the maximum minus the
         // visible amount, so each range reaches its maximum minus one: Song Volume 0 to 300,
         // Transpose -10 to 10, Filter Cutoff 512 to 32512.
         mMainSettingsSlider.setVisibleAmount(0);

         mainPanel.add (mStartButton = new Button ("Start"));
         mainPanel.add (mStopButton  = new Button ("Stop"));      
         mainPanel.add (new Label(""));
         mainPanel.add (mPauseButton  = new Button ("Pause"));
         mainPanel.add (mResumeButton = new Button ("Resume"));
         mainPanel.add (new Label(""));

         mStartButton.addActionListener(this);
         mStopButton.addActionListener(this);
         mPauseButton.addActionListener(this);
         mResumeButton.addActionListener(this);

         // The position field stays editable, unlike the other fields; actionPerformed parses it
         // when the button is pressed.
         mainPanel.add (mSetPositionField = new TextField("0"));
         mainPanel.add (mSetPositionButton = new Button ("Set Position (seconds)"));
         mainPanel.add (new Label("", Label.LEFT));

         mSetPositionButton.addActionListener(this);

         mainPanel.add (new Label ("CPU %",Label.LEFT));
         mainPanel.add (mCPUPercentField = new TextField ("0",20));
         mainPanel.add (new Label ("", Label.LEFT));

         mainPanel.add (new Label ("Active Voices",Label.LEFT));
         mainPanel.add (mActiveVoicesField = new TextField ("0",20));
         mainPanel.add (new Label ("", Label.LEFT));

         mainPanel.add (new Label ("Peak Voices",Label.LEFT));
         mainPanel.add (mPeakVoicesField = new TextField ("0",20));
         mainPanel.add (new Label ("", Label.LEFT));

         mainPanel.add (new Label ("Duration (seconds)",Label.LEFT));
         mainPanel.add (mDurationField = new TextField ("0",20));
         mainPanel.add (new Label ("", Label.LEFT));

         mainPanel.add (new Label ("Position (seconds)",Label.LEFT));
         mainPanel.add (mCurrentPositionField = new TextField ("0",20));
         mainPanel.add (new Label ("", Label.LEFT));

         mCPUPercentField.setEditable(false);
         mActiveVoicesField.setEditable(false);
         mPeakVoicesField.setEditable(false);
         mDurationField.setEditable(false);
         mCurrentPositionField.setEditable(false);
        }

    /**
     * Initializes the per-song setting values.
     */
    private void initFields()
    {
        // Each array holds one value per song slot, indexed by mCurrentSong.
        mSongVolume             = new int[NUM_SONGS];
        mHWVolume               = new int[NUM_SONGS];
        mTransposeFactor        = new int[NUM_SONGS];
        mTempoFactor            = new int[NUM_SONGS];
        mCutoffFrequency        = new int[NUM_SONGS];
        mLowpassAmount          = new int[NUM_SONGS];
        mResonanceAmount        = new int[NUM_SONGS];
        mMasterVolume           = new int[NUM_SONGS];
        mMasterSFXVolume        = new int[NUM_SONGS];

        for (int i = 0; i < NUM_SONGS; i++) {
            // These defaults cover a slot until a song is loaded. InitStaticFields then overwrites
            // the filter and master values from the player, resets transpose and tempo, and keeps
            // song and hardware volume.
            mSongVolume[i]      = 100;
            mHWVolume[i]        = 100;
            mTransposeFactor[i] = 0;        // Zero is normal.
            mTempoFactor[i]     = 1;        // One is normal.
            mCutoffFrequency[i] = 512;
            mLowpassAmount[i]   = 0;        // No lowpass filtering yet.
            mResonanceAmount[i] = 0;        // No resonance in the filter yet.
            mMasterVolume[i]    = 100;      // Normal volume.
            mMasterSFXVolume[i] = 100;
        }
    }

    /**
     * Initializes the synthesizer, voices, etc
     * @see #init()
     */
     private void initPlayer()
     {
         String
             contentDir= "",
            dlsDataDir,
            defaultBankStr;
            File
                dir;
            String upDir;
            String macUpDir;

            // Created once and kept in the static tPlayer for the whole run.
            tPlayer = new TestPlayerJava();

            try {
                // Walks six levels up from the working directory. For /a/b/c/d/e/f/g, macUpDir is
                // /a/b after five steps and upDir is /a after six, so Content is /a/Content, or
                // /a/b/Content on Mac OS.
                dir = new File(System.getProperty("user.dir"));
                upDir = dir.getParent();
                upDir = new File(upDir).getParent();
                upDir = new File(upDir).getParent();
                upDir = new File(upDir).getParent();
                upDir = new File(upDir).getParent();
                macUpDir = upDir;
                upDir = new File(upDir).getParent();

                // Content lives one directory level lower on Mac OS.
                if (mMacOS) {
                    contentDir = macUpDir + File.separatorChar + "Content";
                } else {
                    contentDir = upDir + File.separatorChar + "Content";
                }
            } catch (Exception ex) {

            }

            // If the walk passes the root, getParent returns null and new File(null) throws a
            // NullPointerException, which the catch swallows. contentDir then stays empty and this
            // path begins with a separator followed by HSB.
            dlsDataDir = contentDir + File.separatorChar + "HSB" + File.separatorChar;
            // Init is called before CreateSystem, which receives the bank path and the voice
            // limits held as static values on VoicePoolWindow.
            tPlayer.Init ();

            defaultBankStr = dlsDataDir + defaultBank;
            // Example: /a/Content/HSB/npatches.hsb becomes a/Content/HSB/npatches.hsb and then
            // a:Content:HSB:npatches.hsb.
            if (mMacOS) {
                defaultBankStr = defaultBankStr.substring(1);
                defaultBankStr = defaultBankStr.replace (File.separatorChar, ':');
            }

            tPlayer.CreateSystem(defaultBankStr, false, (short)VoicePoolWindow.maxDLSTotalVoices, (short)VoicePoolWindow.maxDLSSoundVoices); 

            // Both slots start empty; an entry is set only when its load button completes.
            mSongs = new String[NUM_SONGS];

            mCurrentSong = 0;
     }

    /**
     * Resets the active fields
     */
    public static void resetActiveFields()
    {
        // Duration is left unchanged, since it comes from the loaded song rather than from
        // playback.
        mCPUPercentField.setText("0");
        mActiveVoicesField.setText("0");
        mPeakVoicesField.setText("0");
        mCurrentPositionField.setText("0");
    }
     
    /**
     * Performs the action for the component.
     * @param event Action event.
     * @see #itemStateChanged(ItemEvent)
     * @see #adjustmentValueChanged(AdjustmentEvent)
     * @see WindowAdapter
     * @see java.awt.Component
     * @see FileDialog
     **/
    public void actionPerformed(ActionEvent event)
    {
        Object
            source = event.getSource();
        String
            fileName;

        // Each branch matches the event source by reference against a stored component.
        if (source == mQuitItem) {
            if (tPlayer != null) {
                // DestroySystem runs before finalize, and both run only when a player exists.
                tPlayer.DestroySystem();
                tPlayer.finalize ();
            }
            System.exit(0);

        } else if (source == mDefaultBankItem) {
            mFileDialog = new FileDialog(this, "Load File", FileDialog.LOAD);
            // show blocks until the dialog closes because this FileDialog is modal; a cancel
            // leaves getFile null, and the handler returns with nothing changed.
            mFileDialog.show();
            mFileDialog.dispose();
            if (mFileDialog.getFile() == null) {
                return;
            }
            // Example on Mac OS: /Vol/hsb/x.hsb becomes :Vol:hsb:x.hsb and then, with its first
            // character dropped, Vol:hsb:x.hsb.
            if (mMacOS) {
                fileName = mFileDialog.getDirectory() + mFileDialog.getFile();
                fileName = fileName.replace(File.separatorChar, ':');
                fileName = fileName.substring(1, fileName.length());
            } else {
                fileName = mFileDialog.getDirectory() + mFileDialog.getFile();
            }

            tPlayer.SetDefaultBank(fileName);

        } else if (source == mRemixItem) { 
            // Every press builds a new window and passes mModal, which -m sets.
            mRemixWindow = new RemixWindow(this, "Remix Window", mModal);

        } else if (source == mMixerItem) { 
            mMixerWindow = new MixerWindow(this, "Mixer Window", mModal);

        } else if (source == mSampleInfoItem) { 
            mSampleInfoWindow = new SampleInfoWindow(this, "Sample Info Window", mModal);

        } else if (source == mLoopingItem) { 
            mLoopingWindow = new LoopingWindow(this, "Looping Window", mModal);

        } else if (source == mFadeItem) { 
            mFadeWindow = new FadeWindow(this, "Fade Window", mModal);

        } else if (source == mVoicePoolItem) { 
            // The voice pool window is not kept in a field.
            new VoicePoolWindow(this, "Voice Pool Window", mModal);

        } else if (source == mLoadSong1Button) {
            mFileDialog = new FileDialog(this, "Load File", FileDialog.LOAD);
            mFileDialog.show();
            mFileDialog.dispose();
            if (mFileDialog.getFile() == null) {
                return;
            }
            if (mMacOS) {
                fileName = mFileDialog.getDirectory() + mFileDialog.getFile();
                fileName = fileName.replace(File.separatorChar, ':');
                fileName = fileName.substring(1, fileName.length());
            } else {
                fileName = mFileDialog.getDirectory() + mFileDialog.getFile();
            }
            
            // Example: /music/a.mid is stored whole in mSongs[0], and a.mid, the text after the
            // last separator, is shown.
            mSongs[0] = fileName;
            String sub = fileName.substring(fileName.lastIndexOf(File.separatorChar) + 1, fileName.length());
            mSong1Field.setText(sub); 
            // Loading into slot 1 also makes it the active slot; setState on a grouped checkbox
            // fires no item event, so itemStateChanged is not re-entered.
            mCurrentSong = 0;
            mActiveSong1.setState(true);
            tPlayer.SetCurrentSong(mCurrentSong);

            // SetCurrentSong is called first, so Unload and Load run after the player has been set
            // to this slot; InitStaticFields then reads the new song's duration and settings.
            tPlayer.Unload ();
            tPlayer.Load (fileName);

            InitStaticFields(); 
            
        } else if (source == mLoadSong2Button) {
            mFileDialog = new FileDialog(this, "Load File", FileDialog.LOAD);
            mFileDialog.show();
            mFileDialog.dispose();
            if (mFileDialog.getFile() == null) {
                return;
            }

            if (mMacOS) {
                fileName = mFileDialog.getDirectory() + mFileDialog.getFile();
                fileName = fileName.replace(File.separatorChar, ':');
                fileName = fileName.substring(1, fileName.length());
            } else {
                fileName = mFileDialog.getDirectory() + File.separatorChar + mFileDialog.getFile();
            }
            mSongs[1] = fileName; 
            String sub = fileName.substring(fileName.lastIndexOf(File.separatorChar) + 1, fileName.length());
            mSong2Field.setText(sub);
            // Same sequence as for slot 1, using index 1 and the second field and checkbox.
            mCurrentSong = 1;
            mActiveSong2.setState(true);
            tPlayer.SetCurrentSong(mCurrentSong);

            tPlayer.Unload ();
            tPlayer.Load(fileName);

            InitStaticFields(); 

        } else if (source == mSetPositionButton) {
            int
                value;
            // The field is editable, so empty or non-numeric text leaves the position unchanged.
            try {
                value = Integer.parseInt(mSetPositionField.getText());
            } catch (NumberFormatException e) {
                return;
            }
            // The field is read as whole seconds and multiplied by 1000, the same factor
            // InitStaticFields divides GetDuration by for its seconds display; entering 5 sends
            // 5000.
            tPlayer.SetPosition(value * 1000);

        } else if (source == mStartButton) {

                // The peak voice count restarts at zero on each start, and each press launches a
                // new UpdateThread.
                mPeakVoices = 0;
                tPlayer.Start();

                // Launch a thread to deal with updating the display.
                UpdateThread 
                    updateThread = new UpdateThread();
                updateThread.start();

        } else if (source == mStopButton) {
            tPlayer.Stop();
            // Stop also zeros the CPU, voice and position readouts.
            resetActiveFields();

        } else if (source == mPauseButton) {
            tPlayer.Pause();

        } else if (source == mResumeButton) {
            tPlayer.Resume();
        }
    }

    /**
     * Performs the item action for the component.
     * @param event Item event.
     * @see #actionPerformed(ActionEvent)
     * @see #adjustmentValueChanged(AdjustmentEvent)
     * @see WindowAdapter
     * @see java.awt.Component
     */
    public void itemStateChanged(ItemEvent event)
    {
        Object 
            source = event.getSource();

        if (source == mActiveSong1) {
            // Switching the active slot reloads the per-song values through InitStaticFields,
            // which also puts the chooser back on Song Volume.
            mCurrentSong = 0;
            tPlayer.SetCurrentSong(mCurrentSong);
            InitStaticFields();
                                    
        } else if (source == mActiveSong2) {
            mCurrentSong = 1;
            tPlayer.SetCurrentSong(mCurrentSong);
            InitStaticFields();

        } else if (source == mMainSettingsChoice) {
            // Each case sets the minimum, then the maximum, then the value. AWT raises the maximum
            // when a new minimum overtakes it and clamps the value into range, so moving from
            // Transpose (-10 to 11) to Filter Cutoff (512 to 32513) still ends showing the stored
            // cutoff.
            switch(mMainSettingsChoice.getSelectedIndex()) {
            case SONG_VOLUME :
                mMainSettingsSlider.setMinimum(0);
                mMainSettingsSlider.setMaximum(301);
                mMainSettingsSlider.setValue(mSongVolume[mCurrentSong]);
                mMainSettingsField.setText(new Integer(mSongVolume[mCurrentSong]).toString());
                break; 

            case HW_VOLUME :
                mMainSettingsSlider.setMinimum(0);
                mMainSettingsSlider.setMaximum(101);
                mMainSettingsSlider.setValue(mHWVolume[mCurrentSong]);
                mMainSettingsField.setText(new Integer(mHWVolume[mCurrentSong]).toString());
                break; 

            case TRANSPOSE :
                mMainSettingsSlider.setMinimum(-10);
                mMainSettingsSlider.setMaximum(11);
                mMainSettingsSlider.setValue(mTransposeFactor[mCurrentSong]);
                mMainSettingsField.setText(new Integer(mTransposeFactor[mCurrentSong]).toString());
                break;

            case TEMPO_FACTOR :
                mMainSettingsSlider.setMinimum(0);
                mMainSettingsSlider.setMaximum(12);
                mMainSettingsSlider.setValue(mTempoFactor[mCurrentSong]);
                mMainSettingsField.setText(new Integer(mTempoFactor[mCurrentSong]).toString());
                break; 

            case FREQUENCY :
                mMainSettingsSlider.setMinimum(512);
                mMainSettingsSlider.setMaximum(32513);
                mMainSettingsSlider.setValue(mCutoffFrequency[mCurrentSong]);
                mMainSettingsField.setText(new Integer(mCutoffFrequency[mCurrentSong]).toString());
                break;

            case LOWPASS :
                mMainSettingsSlider.setMinimum(-255);
                mMainSettingsSlider.setMaximum(256);
                mMainSettingsSlider.setValue(mLowpassAmount[mCurrentSong]);
                mMainSettingsField.setText(new Integer(mLowpassAmount[mCurrentSong]).toString());
                break;

            case RESONANCE :
                mMainSettingsSlider.setMinimum(0);
                mMainSettingsSlider.setMaximum(128);
                mMainSettingsSlider.setValue(mResonanceAmount [mCurrentSong]);
                mMainSettingsField.setText(new Integer(mResonanceAmount[mCurrentSong]).toString());
                break; 

            case MASTER_VOLUME :
                mMainSettingsSlider.setMinimum(0);
                mMainSettingsSlider.setMaximum(101);
                mMainSettingsSlider.setValue(mMasterVolume[mCurrentSong]);
                mMainSettingsField.setText(new Integer(mMasterVolume[mCurrentSong]).toString());
                break;

            case MASTER_SFX_VOLUME :
                mMainSettingsSlider.setMinimum(0);
                mMainSettingsSlider.setMaximum(101);
                mMainSettingsSlider.setValue(mMasterSFXVolume[mCurrentSong]);
                mMainSettingsField.setText(new Integer(mMasterSFXVolume[mCurrentSong]).toString());
                break; 
            }
        }
    }

    /**
     * Performs the adjustment action for the component.
     * @param event Action event.
     * @see #actionPerformed(ActionEvent)
     * @see #itemStateChanged(ItemEvent)
     * @see WindowAdapter
     * @see java.awt.Component
     */
    public void adjustmentValueChanged(AdjustmentEvent event)
    {
        Object 
            source = event.getSource();
        int
            value;

        value = event.getValue();

        // The readout is updated before the source check; only the main slider is registered, so
        // the readout always mirrors it.
        mMainSettingsField.setText(new Integer(value).toString()); 

        if (source == mMainSettingsSlider) {
            // The chooser index decides which array entry is written and which player setter gets
            // the value, keeping both in step. With Transpose selected and the slider at 3,
            // mTransposeFactor[mCurrentSong] becomes 3 and Transpose(3) is called.
            switch(mMainSettingsChoice.getSelectedIndex()) {
            case SONG_VOLUME :
                mSongVolume [mCurrentSong] = value;
                tPlayer.SetVolume(value);
                break;

            case HW_VOLUME :
                mHWVolume [mCurrentSong] = value;
                tPlayer.SetDeviceVolume(value);
                break; 

            case TRANSPOSE :
                mTransposeFactor [mCurrentSong] = value;
                tPlayer.Transpose(value);
                break; 

            case TEMPO_FACTOR :
                mTempoFactor [mCurrentSong] = value;
                tPlayer.SetTempoFactor(value);
                break;

            case FREQUENCY :
                mCutoffFrequency[mCurrentSong] = value;
                tPlayer.SetFilterCutoffFreq(mCutoffFrequency[mCurrentSong]);
                break; 

            case LOWPASS :
                mLowpassAmount[mCurrentSong] = value;
                tPlayer.SetFilterLowpass(mLowpassAmount[mCurrentSong]);
                break;

            case RESONANCE :
                mResonanceAmount[mCurrentSong] = value;
                tPlayer.SetFilterResonance(mResonanceAmount[mCurrentSong]);
                break;

            case MASTER_VOLUME :
                mMasterVolume[mCurrentSong] = value;
                tPlayer.SetMasterVolume(value);
                break; 

            case MASTER_SFX_VOLUME :
                mMasterSFXVolume[mCurrentSong] = value;
                tPlayer.SetMasterSoundEffectsVolume(value);
                break; 
            }
        }
    }

    private void InitMainSettingsChoice()
    {
        // Positions here are the indices 0 to 8 named by SONG_VOLUME through MASTER_SFX_VOLUME;
        // adding or reordering items needs matching changes to the constants and to both switch
        // statements.
        mMainSettingsChoice.addItem("Song Volume"); 
        mMainSettingsChoice.addItem("HW Volume"); 
        mMainSettingsChoice.addItem("Transpose");
        mMainSettingsChoice.addItem("Tempo Factor");
        mMainSettingsChoice.addItem("Filter Cutoff Frequency");
        mMainSettingsChoice.addItem("Lowpass Amount");
        mMainSettingsChoice.addItem("Resonance Amount");
        mMainSettingsChoice.addItem("Master Volume");
        mMainSettingsChoice.addItem("Master SFX Volume");
    }

    /**
     * Reads the player's current values into the active slot after a song is loaded or selected,
     * then returns the chooser to Song Volume.
     */
    private void InitStaticFields()
    {
        long
            f;      // Temp.

         // GetDuration is divided by 1000 to show whole seconds, so 125500 shows 125.
         mDurationField.setText(new Long(tPlayer.GetDuration() / 1000).toString()); 

        // Filter cutoff frequency.
        f = tPlayer.GetFilterCutoffFreq();
        // Each reading is kept in the long f and cast to int for the per-song arrays.
        mCutoffFrequency[mCurrentSong] = (int)f;
        if (mDebug) {
            System.out.println ("Cutoff Frequency : " + f);
        }        
        f = tPlayer.GetFilterLowpass();
            mLowpassAmount[mCurrentSong] = (int)f;
        if (mDebug) {
            System.out.println ("Lowpass Amount : " + f);
        }        
        
        f = tPlayer.GetFilterResonance();
        mResonanceAmount[mCurrentSong] = (int)f;
        if (mDebug) {
            System.out.println ("Resonance Amount: " + f);
        }        

        // Transpose and tempo are not read from the player; they are reset to 0 and 1 here, and
        // this method does not send them to it.
        mTransposeFactor[mCurrentSong] = 0;
            
        if (mDebug) {
            System.out.println ("Transpose Factor : " + mTransposeFactor[mCurrentSong]);
        }        

        mTempoFactor[mCurrentSong] = 1;
        if (mDebug) {
            System.out.println ("Tempo Factor : " + mTempoFactor[mCurrentSong]); 
        }        

        f = tPlayer.GetMasterVolume();
            mMasterVolume[mCurrentSong] = (int)f;
        if (mDebug) {
            System.out.println ("Master Volume : " + f); 
        }
        
        f = tPlayer.GetMasterSoundEffectsVolume();
            mMasterSFXVolume[mCurrentSong] = (int)f;
        if (mDebug) {
            System.out.println ("Master SFX Volume : " + f); 
        }

        // Same Song Volume setup as in initPanels; select fires no item event.
        mMainSettingsChoice.select(0); 
        mMainSettingsSlider.setMinimum(0);
        mMainSettingsSlider.setMaximum(301);
        mMainSettingsSlider.setValue(mSongVolume[mCurrentSong]);
        mMainSettingsField.setText(new Integer(mSongVolume[mCurrentSong]).toString());

        // Song volume is the only setting this method sends to the player, taken from the stored
        // array rather than read back, so each slot keeps its own volume across switches.
        tPlayer.SetVolume(mSongVolume[mCurrentSong]);
    }
}
