/*
 * Native side of TestPlayerJava: the methods that TestPlayer and its windows call.
 * Two slots each hold a song (a Standard MIDI File, played by the slot's FluidSynth synthesizer)
 * or a sound (a file read by libsndfile). A render thread mixes what plays in blocks paced to real
 * time and writes the mix to a WAV file, which stands in for the sound device: TESTPLAYER_OUTPUT
 * names it, else TestPlayerJava.wav in the working directory.
 */
#include <jni.h>
#include <fluidsynth.h>
#include <sndfile.h>
#include <math.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>
#include <unistd.h>
#include "TestPlayerJava.h"

#define SLOTS 2
#define BLOCK 512 /* frames mixed per block */
#define STEP 64   /* frames rendered between song event checks */
#define JNI(ret, name, ...) JNIEXPORT ret JNICALL Java_TestPlayerJava_##name(JNIEnv *env, jobject self, ##__VA_ARGS__)
#define LOCK pthread_mutex_lock(&S.lock)
#define UNLOCK pthread_mutex_unlock(&S.lock)
#define CUR (&S.slot[S.cur])

enum { EMPTY, SONG, SOUND };

typedef struct {
    double ms;
    unsigned tick;
    int seq, tempo;
    unsigned char track, status, d1, d2;
} Event;

typedef struct {
    int kind, playing, paused;
    fluid_synth_t *synth;
    int sfid;
    Event *ev;                  /* song */
    int nev, next;
    double pos, dur;            /* song position and length, ms */
    float *wave;                /* sound, interleaved */
    sf_count_t frames;
    int channels, rate, bits, basePitch;
    long loopStart, loopEnd;
    double frame;               /* sound position, in its own frames */
    long loops, transpose, tempo, cutoff, lowpass, resonance;
    double volume, fadeFrom, fadeTo, fadeMs, fadeDone, z1, z2;
    int fading;
    int chMute[16], chSolo[16], trMute[16], trSolo[16];
    unsigned char onKey[16][128];   /* key sounding + 1, by the key as written */
    unsigned char onTrack[16][128];
    int program[16], chVoices[16], voices;
} Slot;

static struct {
    pthread_mutex_t lock;
    jobject owner;
    fluid_settings_t *settings;
    int up, quit;
    pthread_t thread;
    Slot slot[SLOTS];
    int cur;
    char *bank;
    long rate, bits, deviceVolume, masterVolume, sfxVolume, midiVoices, soundVoices, mixCount, cpu;
    SNDFILE *out;
} S = { .lock = PTHREAD_MUTEX_INITIALIZER };

/* ---- output file ---- */

static void open_out(void)
{
    SF_INFO info = { .samplerate = S.rate, .channels = 1,
                     .format = SF_FORMAT_WAV | (S.bits == 8 ? SF_FORMAT_PCM_U8 : SF_FORMAT_PCM_16) };
    const char *path = getenv("TESTPLAYER_OUTPUT");
    if (S.out)
        sf_close(S.out);
    S.out = sf_open(path && *path ? path : "TestPlayerJava.wav", SFM_WRITE, &info);
    if (S.out) {
        sf_command(S.out, SFC_SET_UPDATE_HEADER_AUTO, NULL, SF_TRUE);
        sf_command(S.out, SFC_SET_CLIPPING, NULL, SF_TRUE);
    } else
        fprintf(stderr, "TestPlayerJava: can't write %s\n", sf_strerror(NULL));
}

/* ---- songs ---- */

static int any(const int *flags)
{
    int on = 0;
    for (int i = 0; i < 16; i++)
        on |= flags[i];
    return on;
}

static int channel_silenced(Slot *s, int ch)
{
    return s->chMute[ch] || (any(s->chSolo) && !s->chSolo[ch]);
}

static int silenced(Slot *s, int ch, int track)
{
    return channel_silenced(s, ch) || (track < 16 && s->trMute[track])
        || (any(s->trSolo) && (track >= 16 || !s->trSolo[track]));
}

/* Plays one event; with notes 0 (a seek) only the channel state is set. */
static void dispatch(Slot *s, Event *e, int notes)
{
    int ch = e->status & 15, kind = e->status & 0xF0, key;
    unsigned char *on = &s->onKey[ch][e->d1];
    if (kind == 0x90 && e->d2) {
        if (!notes || silenced(s, ch, e->track))
            return;
        key = ch == 9 ? e->d1 : e->d1 + s->transpose;   /* the percussion channel keeps its keys */
        key = key < 0 ? 0 : key > 127 ? 127 : key;
        if (*on)
            fluid_synth_noteoff(s->synth, ch, *on - 1);
        *on = key + 1;
        s->onTrack[ch][e->d1] = e->track;
        fluid_synth_noteon(s->synth, ch, key, e->d2);
    } else if (kind == 0x80 || kind == 0x90) {
        if (*on)
            fluid_synth_noteoff(s->synth, ch, *on - 1);
        *on = 0;
    } else if (kind == 0xB0)
        fluid_synth_cc(s->synth, ch, e->d1, e->d2);
    else if (kind == 0xC0) {
        fluid_synth_program_change(s->synth, ch, e->d1);
        s->program[ch] = e->d1;
    } else if (kind == 0xE0)
        fluid_synth_pitch_bend(s->synth, ch, e->d1 | e->d2 << 7);
}

/* Stops the notes that mute and solo now silence: a channel left with none of its notes at once. */
static void hush(Slot *s)
{
    if (s->kind != SONG)
        return;
    for (int ch = 0; ch < 16; ch++) {
        int keep = 0;
        for (int k = 0; k < 128; k++)
            keep |= s->onKey[ch][k] && !silenced(s, ch, s->onTrack[ch][k]);
        for (int k = 0; k < 128; k++)
            if (s->onKey[ch][k] && silenced(s, ch, s->onTrack[ch][k])) {
                if (keep)
                    fluid_synth_noteoff(s->synth, ch, s->onKey[ch][k] - 1);
                else
                    fluid_synth_all_sounds_off(s->synth, ch);
                s->onKey[ch][k] = 0;
            }
        if (channel_silenced(s, ch))
            fluid_synth_all_sounds_off(s->synth, ch);
    }
}

/* Moves a song to ms, setting programs and controllers as the events before it leave them. */
static void seek(Slot *s, double ms)
{
    fluid_synth_system_reset(s->synth);
    memset(s->onKey, 0, sizeof s->onKey);
    memset(s->program, 0, sizeof s->program);
    for (s->next = 0; s->next < s->nev && s->ev[s->next].ms < ms; s->next++)
        dispatch(s, &s->ev[s->next], 0);
    s->pos = ms;
}

static unsigned be(const unsigned char *p, int n)
{
    unsigned v = 0;
    while (n--)
        v = v << 8 | *p++;
    return v;
}

static long varlen(const unsigned char *b, long end, long *i)
{
    long v = 0;
    int c;
    do {
        if (*i >= end)
            return -1;
        c = b[(*i)++];
        v = v << 7 | (c & 0x7f);
    } while (c & 0x80);
    return v;
}

static int by_time(const void *a, const void *b)
{
    const Event *x = a, *y = b;
    return x->tick != y->tick ? (x->tick > y->tick) - (x->tick < y->tick) : x->seq - y->seq;
}

/* Reads a Standard MIDI File, format 0 or 1, into the slot's event list. */
static int parse_midi(Slot *s, const unsigned char *b, long n)
{
    if (n < 14 || memcmp(b, "MThd", 4))
        return -1;
    int format = be(b + 8, 2), tracks = be(b + 10, 2), division = be(b + 12, 2), cap = 0;
    if (format > 1 || (division & 0x8000) || !division)
        return -1;
    long p = 8 + be(b + 4, 4);
    for (int t = 0; t < tracks; t++) {
        if (p + 8 > n || memcmp(b + p, "MTrk", 4) || be(b + p + 4, 4) > n - p - 8)
            return -1;
        long i = p + 8, end = i + be(b + p + 4, 4);
        unsigned tick = 0;
        int running = 0;
        while (i < end) {
            long delta = varlen(b, end, &i), len;
            if (delta < 0 || i >= end)
                return -1;
            tick += delta;
            Event e = { .tick = tick, .track = t, .status = b[i] };
            if (b[i] & 0x80)
                i++;
            else if (running)
                e.status = running;
            else
                return -1;
            if (e.status >= 0xF0) {
                running = 0;
                if (e.status == 0xFF && i < end)
                    e.d1 = b[i++];
                if ((len = varlen(b, end, &i)) < 0 || len > end - i)
                    return -1;
                if (e.status == 0xFF && e.d1 == 0x51 && len == 3)
                    e.tempo = be(b + i, 3);
                else if (e.status != 0xFF || e.d1 != 0x2F) {
                    i += len;
                    continue;
                }
                i += len;
            } else {
                running = e.status;
                int two = (e.status & 0xE0) != 0xC0;    /* program and channel pressure take one */
                if (i + two >= end)
                    return -1;
                e.d1 = b[i++] & 0x7f;
                if (two)
                    e.d2 = b[i++] & 0x7f;
            }
            if (s->nev == cap && !(s->ev = realloc(s->ev, (cap = cap * 2 + 64) * sizeof(Event))))
                return -1;
            e.seq = s->nev;
            s->ev[s->nev++] = e;
            if (e.status == 0xFF && e.d1 == 0x2F)
                break;
        }
        p = end;
    }
    qsort(s->ev, s->nev, sizeof(Event), by_time);
    double ms = 0, tempo = 500000;
    unsigned last = 0;
    for (int k = 0; k < s->nev; k++) {
        ms += (s->ev[k].tick - last) * tempo / (division * 1000.0);
        last = s->ev[k].tick;
        s->ev[k].ms = ms;
        if (s->ev[k].tempo)
            tempo = s->ev[k].tempo;
    }
    s->dur = ms;
    return 0;
}

static int load_song(Slot *s, const char *path)
{
    FILE *f = fopen(path, "rb");
    long n = -1;
    unsigned char *b = NULL;
    if (f && !fseek(f, 0, SEEK_END) && (n = ftell(f)) >= 0 && (b = malloc(n + 1))) {
        rewind(f);
        n = fread(b, 1, n, f);
    }
    if (f)
        fclose(f);
    int ret = b && s->synth ? parse_midi(s, b, n) : -1;
    free(b);
    if (ret) {
        free(s->ev);
        s->ev = NULL;
        s->nev = 0;
        return -1;
    }
    s->kind = SONG;
    seek(s, 0);
    return 0;
}

/* ---- sounds ---- */

static int load_sound(Slot *s, const char *path)
{
    SF_INFO info = { 0 };
    SF_INSTRUMENT inst;
    SNDFILE *f = sf_open(path, SFM_READ, &info);
    if (!f)
        return -1;
    s->wave = malloc((info.frames + 1) * info.channels * sizeof(float));
    if (!s->wave || info.frames < 1 || (s->frames = sf_readf_float(f, s->wave, info.frames)) < 1) {
        free(s->wave);
        s->wave = NULL;
        sf_close(f);
        return -1;
    }
    switch (info.format & SF_FORMAT_SUBMASK) {
    case SF_FORMAT_PCM_S8: case SF_FORMAT_PCM_U8: s->bits = 8; break;
    case SF_FORMAT_PCM_16: s->bits = 16; break;
    case SF_FORMAT_PCM_24: s->bits = 24; break;
    default: s->bits = 32;
    }
    s->channels = info.channels;
    s->rate = info.samplerate;
    s->basePitch = 60;
    s->loopStart = s->loopEnd = 0;
    if (sf_command(f, SFC_GET_INSTRUMENT, &inst, sizeof inst) == SF_TRUE) {
        s->basePitch = inst.basenote;
        if (inst.loop_count > 0 && inst.loops[0].end > inst.loops[0].start && inst.loops[0].end <= s->frames) {
            s->loopStart = inst.loops[0].start;
            s->loopEnd = inst.loops[0].end;
        }
    }
    sf_close(f);
    s->kind = SOUND;
    s->frame = 0;
    return 0;
}

static float sample(Slot *s, sf_count_t k)
{
    float v = 0;
    for (int c = 0; c < s->channels; c++)
        v += s->wave[k * s->channels + c];
    return v / s->channels;
}

/* ---- slots and the render thread ---- */

static void rewind_slot(Slot *s)
{
    s->playing = s->paused = 0;
    if (s->kind == SONG)
        seek(s, 0);
    s->frame = 0;
}

static void unload(Slot *s)
{
    rewind_slot(s);
    free(s->ev);
    free(s->wave);
    s->ev = NULL;
    s->wave = NULL;
    s->nev = s->next = 0;
    s->frames = 0;
    s->pos = s->dur = 0;
    s->kind = EMPTY;
    s->loops = s->transpose = 0;
    s->tempo = 1;
    memset(s->chMute, 0, sizeof s->chMute);
    memset(s->chSolo, 0, sizeof s->chSolo);
    memset(s->trMute, 0, sizeof s->trMute);
    memset(s->trSolo, 0, sizeof s->trSolo);
    if (s->synth)
        fluid_synth_system_reset(s->synth);
}

/* Renders n frames of the slot, mono, into out. */
static void render_slot(Slot *s, float *out, int n)
{
    if (s->kind == SONG) {
        float l[STEP], r[STEP];
        while (s->next < s->nev && s->ev[s->next].ms <= s->pos)
            dispatch(s, &s->ev[s->next++], 1);
        fluid_synth_write_float(s->synth, n, l, 0, 1, r, 0, 1);
        for (int i = 0; i < n; i++)
            out[i] = (l[i] + r[i]) / 2;
        s->pos += n * 1000.0 / S.rate * s->tempo;
        if (s->next >= s->nev) {
            if (s->loops > 0) {
                s->loops--;
                seek(s, 0);
            } else
                rewind_slot(s);
        }
        return;
    }
    double step = (double)s->rate / S.rate * pow(2, s->transpose / 12.0);
    int loop = s->loopEnd > s->loopStart;
    for (int i = 0; i < n; i++) {
        if (s->loops > 0 && s->frame >= (loop ? s->loopEnd : s->frames)) {
            s->loops--;
            s->frame -= loop ? s->loopEnd - s->loopStart : s->frames;
        }
        if (!s->playing || s->frame >= s->frames) {
            rewind_slot(s);
            out[i] = 0;
            continue;
        }
        sf_count_t k = (sf_count_t)s->frame;
        float a = sample(s, k), b = k + 1 < s->frames ? sample(s, k + 1) : a;
        out[i] = a + (b - a) * (float)(s->frame - k);
        s->frame += step;
    }
}

/* The slot's resonant low-pass: lowpass/255 of the way from the dry signal to the filtered one. */
static void filter(Slot *s, float *x, int n)
{
    if (!s->lowpass)
        return;
    double fc = fmin(s->cutoff, 0.45 * S.rate), q = M_SQRT1_2 + s->resonance / 127.0 * 12;
    double w = 2 * M_PI * fc / S.rate, alpha = sin(w) / (2 * q), c = cos(w), a0 = 1 + alpha;
    double b0 = (1 - c) / 2 / a0, b1 = (1 - c) / a0, a1 = -2 * c / a0, a2 = (1 - alpha) / a0;
    double amount = s->lowpass / 255.0;
    for (int i = 0; i < n; i++) {
        double y = b0 * x[i] + s->z1;
        s->z1 = b1 * x[i] - a1 * y + s->z2;
        s->z2 = b0 * x[i] - a2 * y;
        x[i] += (float)(amount * (y - x[i]));
    }
}

static void count_voices(Slot *s)
{
    memset(s->chVoices, 0, sizeof s->chVoices);
    s->voices = 0;
    if (!s->playing || s->paused)
        return;
    if (s->kind == SOUND) {
        s->voices = 1;
        return;
    }
    fluid_voice_t *v[S.midiVoices + 1];
    fluid_synth_get_voicelist(s->synth, v, S.midiVoices + 1, -1);
    for (int i = 0; i <= S.midiVoices && v[i]; i++)
        if (fluid_voice_is_playing(v[i])) {
            s->chVoices[fluid_voice_get_channel(v[i]) & 15]++;
            s->voices++;
        }
}

static void *render(void *unused)
{
    struct timespec next, t0, t1;
    float mix[BLOCK], buf[STEP];
    clock_gettime(CLOCK_MONOTONIC, &next);
    LOCK;
    while (!S.quit) {
        clock_gettime(CLOCK_MONOTONIC, &t0);
        double blockMs = BLOCK * 1000.0 / S.rate;
        int any = 0;
        memset(mix, 0, sizeof mix);
        for (int k = 0; k < SLOTS; k++) {
            Slot *s = &S.slot[k];
            if (s->fading) {
                s->fadeDone += blockMs;
                s->fading = s->fadeDone < s->fadeMs;
                s->volume = s->fading ? s->fadeFrom + (s->fadeTo - s->fadeFrom) * s->fadeDone / s->fadeMs : s->fadeTo;
            }
            if (s->playing && !s->paused) {
                double gain = s->volume / 100 * (s->kind == SONG ? S.masterVolume : S.sfxVolume) / 100 / S.mixCount;
                any = 1;
                for (int o = 0; o < BLOCK; o += STEP) {
                    if (s->playing)
                        render_slot(s, buf, STEP);
                    else
                        memset(buf, 0, sizeof buf);
                    filter(s, buf, STEP);
                    for (int i = 0; i < STEP; i++)
                        mix[o + i] += (float)(buf[i] * gain);
                }
            }
            count_voices(s);
        }
        if (any && S.out) {
            for (int i = 0; i < BLOCK; i++)
                mix[i] *= S.deviceVolume / 100.0f;
            sf_write_float(S.out, mix, BLOCK);
        }
        clock_gettime(CLOCK_MONOTONIC, &t1);
        S.cpu = lround(((t1.tv_sec - t0.tv_sec) * 1e3 + (t1.tv_nsec - t0.tv_nsec) / 1e6) * 100 / blockMs);
        next.tv_nsec += (long)(blockMs * 1e6);
        next.tv_sec += next.tv_nsec / 1000000000;
        next.tv_nsec %= 1000000000;
        UNLOCK;
        clock_nanosleep(CLOCK_MONOTONIC, TIMER_ABSTIME, &next, NULL);
        LOCK;
    }
    UNLOCK;
    return NULL;
}

/* ---- system ---- */

/* Loads a SoundFont into both synthesizers in place of the bank in force. */
static int load_bank(const char *path)
{
    int id[SLOTS], k;
    if (!path || !fluid_is_soundfont(path))
        return -1;
    for (k = 0; k < SLOTS; k++)
        if ((id[k] = fluid_synth_sfload(S.slot[k].synth, path, 1)) == FLUID_FAILED) {
            while (k--)
                fluid_synth_sfunload(S.slot[k].synth, id[k], 1);
            return -1;
        }
    for (k = 0; k < SLOTS; k++) {
        if (S.slot[k].sfid >= 0)
            fluid_synth_sfunload(S.slot[k].synth, S.slot[k].sfid, 1);
        S.slot[k].sfid = id[k];
    }
    if (S.bank != path) {
        free(S.bank);
        S.bank = strdup(path);
    }
    return 0;
}

static void make_synths(void)
{
    fluid_settings_setnum(S.settings, "synth.sample-rate", S.rate);
    fluid_settings_setint(S.settings, "synth.polyphony", S.midiVoices);
    fluid_settings_setnum(S.settings, "synth.gain", 1.0);
    for (int k = 0; k < SLOTS; k++) {
        if (S.slot[k].synth)
            delete_fluid_synth(S.slot[k].synth);
        S.slot[k].synth = new_fluid_synth(S.settings);
        S.slot[k].sfid = -1;
    }
}

static void destroy_system(void)
{
    if (!S.up)
        return;
    S.quit = 1;
    UNLOCK;
    pthread_join(S.thread, NULL);
    LOCK;
    S.up = 0;
    for (int k = 0; k < SLOTS; k++) {
        unload(&S.slot[k]);
        delete_fluid_synth(S.slot[k].synth);
        S.slot[k].synth = NULL;
    }
    if (S.out)
        sf_close(S.out);
    S.out = NULL;
    free(S.bank);
    S.bank = NULL;
}

static void set_midi_voices(long n)
{
    S.midiVoices = n;
    fluid_settings_setint(S.settings, "synth.polyphony", n);
    for (int k = 0; k < SLOTS; k++)
        if (S.slot[k].synth)
            fluid_synth_set_polyphony(S.slot[k].synth, n);
}

JNI(void, _1jni_1initialize)
{
    LOCK;
    if (S.owner) {                  /* a new player takes over from the one before */
        destroy_system();
        (*env)->DeleteGlobalRef(env, S.owner);
    }
    S.owner = (*env)->NewGlobalRef(env, self);
    S.rate = 44100;
    S.bits = 16;
    S.deviceVolume = S.masterVolume = S.sfxVolume = 100;
    S.midiVoices = 8;
    S.soundVoices = 1;
    S.mixCount = 8;
    S.cur = 0;
    for (int k = 0; k < SLOTS; k++) {
        Slot *s = &S.slot[k];
        unload(s);
        memset(s, 0, sizeof *s);
        s->sfid = -1;
        s->tempo = 1;
        s->volume = 100;
        s->cutoff = 512;
    }
    UNLOCK;
}

JNI(void, _1jni_1delete)
{
    LOCK;
    if (S.owner && (*env)->IsSameObject(env, self, S.owner)) {
        destroy_system();
        if (S.settings)
            delete_fluid_settings(S.settings);
        S.settings = NULL;
        (*env)->DeleteGlobalRef(env, S.owner);
        S.owner = NULL;
    }
    UNLOCK;
}

JNI(jlong, Init)
{
    LOCK;
    if (!S.settings)
        S.settings = new_fluid_settings();
    UNLOCK;
    return S.settings ? 0 : -1;
}

JNI(jint, CreateSystem, jstring bank, jboolean b, jshort midiVoices, jshort soundVoices)
{
    const char *path = (*env)->GetStringUTFChars(env, bank, NULL);
    int ret = -1;
    LOCK;
    if (S.settings && S.owner) {
        destroy_system();
        S.midiVoices = midiVoices;
        S.soundVoices = soundVoices;
        make_synths();
        ret = load_bank(path);
        open_out();
        S.quit = 0;
        S.up = !pthread_create(&S.thread, NULL, render, NULL);
    }
    UNLOCK;
    (*env)->ReleaseStringUTFChars(env, bank, path);
    return ret;
}

JNI(jint, DestroySystem)
{
    LOCK;
    destroy_system();
    UNLOCK;
    return 0;
}

JNI(jint, SetDefaultBank, jstring bank)
{
    const char *path = (*env)->GetStringUTFChars(env, bank, NULL);
    LOCK;
    int ret = S.up ? load_bank(path) : -1;
    UNLOCK;
    (*env)->ReleaseStringUTFChars(env, bank, path);
    return ret;
}

JNI(jint, SetCurrentSong, jlong n)
{
    if (n < 0 || n >= SLOTS)
        return -1;
    LOCK;
    S.cur = (int)n;
    UNLOCK;
    return 0;
}

JNI(jlong, Load, jstring file)
{
    const char *path = (*env)->GetStringUTFChars(env, file, NULL);
    LOCK;
    unload(CUR);
    int ret = load_song(CUR, path) && load_sound(CUR, path) ? -1 : 0;
    UNLOCK;
    (*env)->ReleaseStringUTFChars(env, file, path);
    return ret;
}

JNI(void, Unload)
{
    LOCK;
    unload(CUR);
    UNLOCK;
}

JNI(void, Start)
{
    LOCK;
    Slot *s = CUR;
    int sounds = 0;
    for (int k = 0; k < SLOTS; k++)
        sounds += S.slot[k].kind == SOUND && S.slot[k].playing;
    if (s->kind && S.up && (s->kind == SONG || s->playing || sounds < S.soundVoices)) {
        s->playing = 1;
        s->paused = 0;
    }
    UNLOCK;
}

JNI(void, Stop)
{
    LOCK;
    rewind_slot(CUR);
    UNLOCK;
}

JNI(jint, Pause)
{
    LOCK;
    CUR->paused = CUR->playing;
    UNLOCK;
    return 0;
}

JNI(jint, Resume)
{
    LOCK;
    CUR->paused = 0;
    UNLOCK;
    return 0;
}

JNI(jboolean, AnyPlaying)
{
    int any = 0;
    LOCK;
    for (int k = 0; k < SLOTS; k++)
        any |= S.slot[k].playing;
    UNLOCK;
    return any;
}

JNI(jlong, GetDuration)
{
    LOCK;
    Slot *s = CUR;
    double ms = s->kind == SONG ? s->dur : s->kind == SOUND ? s->frames * 1000.0 / s->rate : 0;
    UNLOCK;
    return (jlong)ms;
}

JNI(jlong, GetPosition)
{
    LOCK;
    Slot *s = CUR;
    double ms = s->kind == SONG ? s->pos : s->kind == SOUND ? s->frame * 1000 / s->rate : 0;
    UNLOCK;
    return (jlong)ms;
}

JNI(jint, SetPosition, jlong ms)
{
    int ret = 0;
    LOCK;
    Slot *s = CUR;
    if (ms < 0)
        ms = 0;
    if (s->kind == SONG)
        seek(s, fmin(ms, s->dur));
    else if (s->kind == SOUND)
        s->frame = fmin(ms * (double)s->rate / 1000, s->frames);
    else
        ret = -1;
    UNLOCK;
    return ret;
}

JNI(jlong, GetActiveVoices, jlongArray channelVoices, jlongArray channelPrograms, jint option)
{
    jlong voices[16], programs[16], total = 0;
    LOCK;
    for (int k = 0; k < SLOTS; k++)
        total += S.slot[k].voices;
    for (int ch = 0; ch < 16; ch++) {
        voices[ch] = CUR->chVoices[ch];
        programs[ch] = CUR->kind == SONG ? CUR->program[ch] : -1;
    }
    UNLOCK;
    (*env)->SetLongArrayRegion(env, channelVoices, 0, 16, voices);
    (*env)->SetLongArrayRegion(env, channelPrograms, 0, 16, programs);
    return total;
}

JNI(jlong, GetCPULoad) { return S.cpu; }

/* ---- volumes, pitch, tempo, filter, fade ---- */

JNI(jint, SetVolume, jlong v)
{
    LOCK;
    CUR->volume = v;
    CUR->fading = 0;
    UNLOCK;
    return 0;
}

JNI(jint, SetDeviceVolume, jlong v) { S.deviceVolume = v; return 0; }
JNI(jint, SetMasterVolume, jlong v) { S.masterVolume = v; return 0; }
JNI(jlong, GetMasterVolume) { return S.masterVolume; }
JNI(jint, SetMasterSoundEffectsVolume, jlong v) { S.sfxVolume = v; return 0; }
JNI(jlong, GetMasterSoundEffectsVolume) { return S.sfxVolume; }
JNI(void, Transpose, jlong n) { LOCK; CUR->transpose = n; UNLOCK; }
JNI(jint, SetTempoFactor, jlong n) { LOCK; CUR->tempo = n; UNLOCK; return 0; }
JNI(jint, SetFilterCutoffFreq, jlong f) { LOCK; CUR->cutoff = f; UNLOCK; return 0; }
JNI(jint, SetFilterLowpass, jlong a) { LOCK; CUR->lowpass = a; UNLOCK; return 0; }
JNI(jint, SetFilterResonance, jlong r) { LOCK; CUR->resonance = r; UNLOCK; return 0; }
JNI(jlong, GetFilterCutoffFreq) { return CUR->cutoff; }
JNI(jlong, GetFilterLowpass) { return CUR->lowpass; }
JNI(jlong, GetFilterResonance) { return CUR->resonance; }

JNI(jint, Fade, jlong volume, jlong ms, jboolean async)
{
    LOCK;
    Slot *s = CUR;
    s->fadeFrom = s->volume;
    s->fadeTo = volume;
    s->fadeMs = ms;
    s->fadeDone = 0;
    s->fading = ms > 0 && S.up;
    if (!s->fading)
        s->volume = volume;
    while (!async && s->fading) {
        UNLOCK;
        usleep(5000);
        LOCK;
    }
    UNLOCK;
    return 0;
}

/* ---- mixer ---- */

JNI(jlong, GetSampleRate) { return S.rate; }
JNI(jlong, GetBits) { return S.bits; }

JNI(jint, SetSampleRate, jlong rate)
{
    if (rate < 8000 || rate > 96000)    /* the range FluidSynth takes */
        return -1;
    LOCK;
    S.rate = rate;
    if (S.up) {
        make_synths();
        if (S.bank)
            load_bank(S.bank);
        for (int k = 0; k < SLOTS; k++)
            if (S.slot[k].kind == SONG)
                seek(&S.slot[k], S.slot[k].pos);
        open_out();
    }
    UNLOCK;
    return 0;
}

JNI(jint, SetBits, jlong bits)
{
    if (bits != 8 && bits != 16)
        return -1;
    LOCK;
    S.bits = bits;
    if (S.up)
        open_out();
    UNLOCK;
    return 0;
}

JNI(jint, GetVoiceLimit, jlong channel, jlong which) { return S.midiVoices; }

JNI(jint, SetVoiceLimit, jlong n, jlong channel, jboolean useOn)
{
    if (n < 1)
        return -1;
    LOCK;
    set_midi_voices(n);
    UNLOCK;
    return 0;
}

JNI(jshort, GetVoiceMixCount, jlong index) { return S.mixCount; }

JNI(jint, SetVoiceMixCount, jlong n)
{
    if (n < 1)
        return -1;
    S.mixCount = n;
    return 0;
}

JNI(jint, SetRendererVoicePoolSizes, jboolean b, jlong midiVoices, jlong soundVoices)
{
    if (midiVoices < 1 || soundVoices < 0)
        return -1;
    LOCK;
    set_midi_voices(midiVoices);
    S.soundVoices = soundVoices;
    UNLOCK;
    return 0;
}

/* ---- mute and solo ---- */

static jint mute(int *flags, jlong n, jboolean on)
{
    if (n < 0 || n >= 16)
        return -1;
    LOCK;
    flags[n] = on;
    hush(CUR);
    UNLOCK;
    return 0;
}

JNI(jint, ChannelMute, jlong ch, jboolean on) { return mute(CUR->chMute, ch, on); }
JNI(jint, ChannelSolo, jlong ch, jboolean on) { return mute(CUR->chSolo, ch, on); }
JNI(jint, TrackMute, jlong t, jboolean on) { return mute(CUR->trMute, t, on); }
JNI(jint, TrackSolo, jlong t, jboolean on) { return mute(CUR->trSolo, t, on); }

/* ---- sample info and loops ---- */

JNI(void, GetSampleInfo)
{
    static const char *names[] = { "sampleRate", "bitSize", "channels", "baseMidiPitch",
                                   "waveSize", "waveFrames", "startLoop", "endLoop" };
    jlong v[8] = { 0 };
    LOCK;
    Slot *s = CUR;
    if (s->kind == SOUND) {
        jlong info[8] = { s->rate, s->bits, s->channels, s->basePitch,
                          s->frames * s->channels * (s->bits / 8), s->frames, s->loopStart, s->loopEnd };
        memcpy(v, info, sizeof v);
    }
    UNLOCK;
    jclass c = (*env)->GetObjectClass(env, self);
    for (int i = 0; i < 8; i++)
        (*env)->SetLongField(env, self, (*env)->GetFieldID(env, c, names[i], "J"), v[i]);
}

JNI(jint, SetLoopPoints, jlong start, jlong end)
{
    int ret = -1;
    LOCK;
    Slot *s = CUR;
    if (s->kind == SOUND && start >= 0 && end > start && end <= s->frames) {
        s->loopStart = start;
        s->loopEnd = end;
        ret = 0;
    }
    UNLOCK;
    return ret;
}

JNI(jint, SetLoopCount, jlong n)
{
    LOCK;
    CUR->loops = n;
    UNLOCK;
    return 0;
}
