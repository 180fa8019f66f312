/** 
*
*   This class is a JNI wrapper for the native test player.
*   See TestPlayer on how to use this JNI.
*/  
public class TestPlayerJava
{
    /**
     * Left and right output buffers of 512 samples each, filled in pairs by GetAudioData.
     */
    public short[] leftAudioBuffer;
    public short[] rightAudioBuffer;
    public long activeVoices = 0;
    /**
     * channelVoices and activeProgram hold one slot per MIDI channel, 16 in all; GetActiveVoices
     * fills them and UpdateThread reads indexes 0 to 15.
     */
    public long[] channelVoices;
    public long[] activeProgram;
    /**
     * sampleRate through endLoop are read by SampleInfoWindow after a GetSampleInfo call.
     */
    public long sampleRate;
    public long bitSize;
    public long channels;
    public long baseMidiPitch;
    public long waveSize;
    public long waveFrames;
    public long startLoop;
    public long endLoop;
    public long midiVoiceLimit;
    public long soundVoiceLimit;
    public long mixCount;


    private native void _jni_initialize();

    TestPlayerJava()
    {
        // Native setup runs before the arrays below are allocated, so native code must not touch
        // these arrays during initialization.
        _jni_initialize();
        
        leftAudioBuffer = new short[ 512 ];
        rightAudioBuffer = new short[ 512 ];
        channelVoices = new long[ 16 ];
        activeProgram = new long[ 16 ];
    
    }

    private native void _jni_delete();

    /**
     * Native teardown depends on garbage collection calling finalize, so when it runs is not fixed
     * and it may never run before exit.
     */
    protected void finalize()
    {
        _jni_delete();
    }

    public native void Alert(String s, String t);    /* display an alert */

    /**
     * Most calls return an int status code that this class passes to the caller unchecked.
     */
    public native int CreateSystem(String bank, boolean b, short midiVoices, short soundVoices);  /* initializes the EAS system */

    public native int DestroySystem();      /* destroys the EAS system */

    public native int InitPlayer(long s);       /* initializes the player(s) */
 
    public native  int SetStreamingParams(boolean sendStartEndNotices, boolean manualBuffering, long bufferSize,boolean updateWhilePlaying); 
   
    public native int DestroyPlayer();    /* shuts down the player(s) */

    public native int InitGroupPlayer();   /* create a group of players */

    public native int DestroyGroupPlayer(); /* kill a group of players */

    public native int InitXMFCollection(String s);  /* load file collection */

    public native int DestroyXMFCollection(); /* remove file collection*/

    public native int Engage();   /* engage the player(s) */

    public native int Disengage(); /* disengage the player(s) */

    public native int AllNotesOff();  /* turns off all voices on all channels */

    public native int AllowTransposition(byte ch, boolean c);    /* Turn transposition on or off for certain channel*/

    public native boolean AnyPlaying();

    public native int ChannelMute(long channelNum, boolean mute); /*sets channel mute*/

    public native int ChannelSolo(long channelNum, boolean solo); /*sets channel solo*/

    public native void CloseManualSynth(); /* close the built in manual synth */

    public native int EnableChorus(boolean enable); /* turn chorus on/off */

    public native int EnableDelay(boolean enable); /* turn delay on/off */

    public native int EnableLooping(boolean enable); /* turn looping on/off */

    public native int EnableMetaLooping(boolean enable);

    public native int EnableReverb(boolean enable, boolean reset); /* turn reverb on/off */

    public native int Fade(long from, long to, boolean stop); 

    public native String FindMetaData(String fourcc); /* for finding additional information
                                                included in the actual file */

    public native long GetActiveVoices(long[] channelActiveVoices, long[] channelProgramNumber, int trackOption); /* counts the active voices per channel */

    /**
     * Both arrays must be preallocated; leftAudioBuffer and rightAudioBuffer hold 512 samples
     * each.
     */
    public native int GetAudioData(short[] outLeft, short[] outRight);

    public native long GetAudioDataFrameCount();

    public native long GetBits();  /*get the current number of bits used by synthesizer*/

    public native long GetChannels();  /*get current channels */

    public native long GetChorusParameters(String param); /* look at the various chorus parameters */

    public native long GetCPULoad(); /*check the cpu load */

    public native long GetCurrentLoop();

    public native long GetDelayTime(); /* look at the delay time */

    public native long GetDuration(); /* look at the duration of a sound file */

    public native long GetElapsedTime(); /* elapsed time in milliseconds */

    public native long GetFeedback();   /* get the delay feedback */

    public native int GetFileType(int index);

    public native long GetFilterCutoffFreq();  /* view the filter cutoff freq */

    public native long GetFilterLowpass(); /* View the lowpass setting */

    public native long GetFilterResonance(); /* View the filter resonance setting */

    public native long GetLongestInGroup();  /* get the longest file in a group */

    public native long GetLoopCount();

    public native long GetLowpassAmount();

    public native long GetMasterSoundEffectsVolume(); /*get the volume of the master sound effects*/

    public native long GetMasterVolume(); /*get the volume of the master volume*/

    public native long GetMicrosecondLength();  /*get the length in microseconds */

    public native long GetMixer();

    /**
     * Used together with GetAudioData to cross-check how many audio frames were produced.
     */
    public native long GetOutputFrameCount(); /* used with GetAudioData of Audio frame to double check*/

    public native long GetOutputHardware();  /* gets the hardware output type*/

    public native long GetPendingMidiEventCount();

    public native long GetPlaybackPosition(); /* gets position value of the file */

    public native long GetPlaybackPointer(); /* gets pointer value of the file */

    public native long GetPosition();      /*get the current position in milliseconds */

    public native long GetPositionInSampleFrames(int index); /*get the position in terms of audio frames */

    public native long GetPriority(short priority); /*gets priority */

    public native long GetRendererID(long index);

    public native long GetReverbLevel();

    public native long GetReverbTimeInSeconds();

    public native long GetReverbType();   /* get the reverb type & settings */

    public native void GetSampleInfo();      /* Test method for all sample info*/

    public native long GetSampleRate(); /*get current sample rate */

    public native long GetStereoPosition(); /*get the stereo position */

    public native long GetStartTime(); /* get the current start position of the midi track*/

    public native long GetTempoBPM();

    public native long GetTempoTPQ();

    public native long GetTempoFactor();

    public native long GetTickLength();

    public native long GetTickPosition();  /*gets the current tick position*/

    public native long GetTrackCount();  /* get the track count */

    public native int GetVoiceLimit(long channel, long which);

    public native short GetVoiceMixCount(long index);

    public native long GetVolume(); /*get the volume*/

    public native long GetWaveFrames();

    public native long GetWetMix(); /* gets the wet mix setting */

    /**
     * The three data bytes and the port are passed to the native side exactly as given.
     */
    public native int HandleMidiEvent(byte status, byte data1, byte data2, byte data3, long port); 
    
    public native long Init(); /*initializes player */

    public native void InitManualSynth(boolean useDefaultPrograms, boolean useBarrelTuning); /* opens the built in manual synth */

    public native boolean IsChannelMuted(long channelNum); /*get channel mute*/

    public native boolean IsChannelSoloed(long channelNum); /*get channel solo*/

    public native boolean IsGroupPlayer(); /* check for a group player */

    public native boolean IsIgorSynth(); /* returns true if Igor synth */

    public native boolean IsLoaded(long pdwID);

    public native boolean IsPaused();

    public native boolean IsPercussionInstrumentLoaded(byte preset, int audioflag, int bank, int program);

    public native boolean IsPlaying(long index); /* checks to see if the file is playing */

    public native boolean IsProgramInstrumentLoaded( int activeProgram, int midiChannelNum, int audioFlag);

    public native boolean IsSoundFile(long id);   /* just see if it is a sound file */

    public native boolean IsStreaming(); /* is the file streaming? */

    public native boolean IsTrackMuted(long trackNum); /*get track mute*/

    public native boolean IsTrackSoloed(long trackNum); /*get track solo*/

    public native boolean IsTranspositionAllowed(byte programNumber, int channel); /*is transposition allowed?*/


    public native long Load(String file);   /* load file */

    public native int LoadDefaultBank();   /* load the default instrument bank */

    public native int LoadDLSBank();

    public native int LoadInstruments();

    public native int LoadInstrumentForProgram(int preset, int channelNum);

    public native int LoadPercussionInstrument(byte program, int channelNum, int bank);

    public native long LoadMediaFile();

    public native int NoteOn(short channel, byte program, byte key, byte velocity, boolean priority);

    public native int NoteOff(short chan, byte programNum, byte velocity); 

    public native void OpenDefaultMidiFileForManualSynth(String fname); /* open the default midi file for manual synth */
    
    public native int PanicNotesOff(); /* emergency off */

    public native int Pause(); /*pause */

    public native void Quit(); /* close down the application */

    public native int RemapProgram(int curBank, int curProgramNumber, int newBank, int newProgramNumber); // remap program

    public native void ResetCallbacks();

    public native int Resume(); /*resume (unpause)*/

    public native void RunOutputToFile(); /* run the output of manual synth to the designated output */

    public native int SetBits(long maxBits); /*Set the max bits for speed and quality change*/

    public native void SetBufferSize(long bufSize); /*set buffer size */

    public native int SetChannelPressure(byte channel, int pressure); /*set channel pressure*/

    public native int SetChannels(long newChannels); /*Set the max resample channels*/

    public native int SetChorusDepth(long depth); /* just set depth if chorus is on */

    public native int SetChorusFeedback(long feedback);  /* just set chorus feedback if chorus is on */
    
    public native int SetChorusRate(long rate); /* just set the chorus rate if chorus is on */
    
    public native int SetChorusType(long type); /* set the chorus type if chorus is on */

    public native int SetController(byte channel, short controller, short value); /*send control change */

    public native int SetControllerCallback(long callback, boolean bIsBank); /*bank selection*/

    public native int SetCurrentSong(long id); /*Set the current song to play on the event track (must have previously been loaded and is type track)*/

    public native void SetDebugLevel(long level);
    
    public native int SetDefaultBank(String bank); /* set the default instrument bank */
    
    public native int SetDefaultDLSBank(String s);

    public native int SetDefaultIgorBank(String s);

    public native int SetDelayTime(long delayTime); // delay

    public native int SetDeviceBalance(long newBalance); /*set current balance */

    public native int SetDeviceVolume(long newVolume); /*set current volume*/

    public native int SetFeedback(long feedback);

    public native boolean SetFileType(String id);

    public native int SetFilterCutoffFreq(long freq); /* just set the filter cutoff freq */

    public native int SetFilterLowpass(long amt); /* just set the lowpass amount */

    public native int SetFilterResonance(long amt); /* just set the filter resonance */
    
    public native int SetGroupPlayer( boolean mode );  // switches to full group player functionality

    public native int SetLongestInGroup(); /* just get the longest sound file in a group */

    public native int SetLoopCount(long newLoopCount); // loop count

    /**
     * Start and end loop points, matching the startLoop and endLoop fields that GetSampleInfo
     * fills.
     */
    public native int SetLoopPoints(long startLoop, long endLoop); 

    public native int SetMasterVolume(long newVolume);  /*set the volume of the master volume*/

    public native int SetMasterSoundEffectsVolume(long newVolume);  /*set the volume of the master sound effects*/

    public native int SetMediaFile(String fname, long id);

    public native int SetMicrosecondPosition(long position); /*set the current microsecond position of the event track*/

    public native int SetNRPN(long channel, long msbValue, long lsbValue, long controlCode);  /* set NRPN */

    public native int SetOutputController(boolean controllerSend, String controllerFilename); /* Set the output controller*/

    public native int SetOutputFileCompressionType(long newType); // set new output file compression type, if any

    public native int SetOutputFileName(String newName);  // set new output file name
    
    public native int SetOutputFileType(long newType); /* Set the output file type */

    public native int SetOutputHardwareType(long newType); /*set the output hardware as an entire byte*/

    public native int SetOutputToFile(boolean newBool); /* Set the output type (file or just audio) */
    
    public native int SetPitchBend(byte port, int high);  /*set pitch bender*/

    public native int SetPolyPressure(byte channel, byte key, int pressure); /*set poly pressure */

    public native int SetPosition(long newPosition); /*Set the current millisecond position of the event track*/

    public native int SetPositionInSampleFrames(long newPosition); /*set position in sample numbers*/

    public native int SetPriority(short priority, short chan); /*set current priority level*/

    public native int SetProgram(byte program, byte channel); /* set program instrument */
    
    public native int SetProgramAndBank(long program, long bank, long bankType, long channel); // set program and bank

    /**
     * The two limits are the same kind of values that VoicePoolWindow stores as maxDLSTotalVoices
     * and maxDLSSoundVoices.
     */
    public native int SetRendererVoicePoolSizes(boolean setVoices, long midiVoiceLimit, long soundVoiceLimit);  /* set the midi and sound effect voice pools */

    public native int SetReverbLevel(long newLevel); /*set the reverb*/

    public native int SetReverbTimeInSeconds(long seconds); /* set the reverb time */

    public native int SetReverbType(long reverbtype); /* set the reverb type */

    public native int SetSampleRate(long maxSampleRate); /*Set the max sample rate for speed and quality change*/

    public native int SetRPN(long macroPointer, long msbValue, long lsbValue, long macroCode);  /* set RPN */

    public native void SetSeekable(boolean seekable); // set seek mode

    public native int SetSong(String f, long id);  /*set player with a song*/

    public native int SetStereoPosition(long pos); /* set the stereo position */

    public native int SetStreaming(boolean synthOnly, boolean sync); /* start streaming a file */

    public native int SetSynth(boolean useDAT, long sampleRate);   /*set the midi render type */
    
    /**
     * position and length give the slice of data to send.
     */
    public native int SetSysex(byte[] data, long position, long length); /*send sysex message*/

    public native int SetTempoFactor(long newTempo); /*Set the current tempo and recalculate the current TPQ*/

    public native int SetTickPosition(long newPosition); /*set the tick position*/

    public native int SetVoiceLimit(long voiceType, long chan, boolean useOn);
 
    public native int SetVoiceMixCount(long maxMixCount); /* set the voice mix count */

    public native int SetVolume(long volume); /*set the overall synthesizer level*/

    public native int SetWetMix(long level);  /*sets the wet mix setting */

    public native void Start(); /* tell the player to start play */

    public native int StartMixerAndRenderer(); /* start the mixer and renderer */

    public native void StartOutputToFile(); /* turn on recording and plays midi file through manual synth simultaneously */

    public native void Stop(); /*stop */

    public native int StopMixerAndRenderer(); /* stop mixing and renderer */

    public native void StopOutputToFile(); /* turn off recording */

    public native int TrackMute(long trackNum,boolean mute); /*sets track mute*/

    public native int TrackSolo(long trackNum,boolean solo); /*sets track solo*/

    public native void Transpose(long transposeAmount);

    public native void Unload(); /* unload file */
}
