/*
 * Starts the metronome and the two loop services as the page does and checks what they play
 * through Robolectric's SoundPool and MediaPlayer shadows. Playback runs on the services' own
 * timing, so the tests poll with waitUntil. The loop tests mark a sample loaded by hand before
 * anything plays. Each test stops what it started, so later checks see only the service they
 * began.
 */
package com.melrelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;

import com.melrelor.services.LoopService;
import com.melrelor.services.LoopServiceMP;
import com.melrelor.services.MetronomeService;
import com.melrelor.utils.Constants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

public class SoundTest extends AppTest {

    /** Records the pools whose streams were stopped; the framework's stop() is native. */
    @Implements(SoundPool.class)
    public static class StopRecordingSoundPool extends ShadowSoundPool {
        /**
         * Kept in a static list so the test can read it without a handle on the shadow.
         */
        static final List<SoundPool> stopped = new ArrayList<SoundPool>();
        @RealObject
        SoundPool pool;

        @Implementation
        protected void stop(int streamID) {
            stopped.add(pool);
        }
    }

    private static void waitUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        // Polls every 10 ms for up to 300 tries, about 3 s, then asserts so that a timeout fails
        // the test.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    private int loopPlays(SoundPool pool, int cadence) {
        int plays = 0;
        // Sums plays over the ten samples named m1r to m10r followed by the cadence, looked up as
        // raw resources by name.
        for (int i = 1; i <= 10; i++) {
            plays += shadowOf(pool).getResourcePlaybacks(app.getResources().getIdentifier("m" + i + "r" + cadence, "raw", app.getPackageName())).size();
        }
        return plays;
    }

    @Test
    public void metronomeTicksThreeBaseBeatsThenTheAccent() throws Exception {
        open();
        // Cadence 240, one step per beat and sound 1, read back below through the getters.
        api("start", "240", "1", "1");
        MetronomeService metronome = run(MetronomeService.class);
        assertEquals("240", api("getCadencia"));
        assertEquals("1", api("getSteps"));
        assertEquals("1", api("getSound"));

        ShadowSoundPool pool = shadowOf(MetronomeService.soundPool);
        long start = System.nanoTime();
        waitUntil(() -> pool.wasResourcePlayed(R.raw.a2));
        // Three plays of a1 before the first a2 is the base-then-accent pattern.
        assertEquals(3, pool.getResourcePlaybacks(R.raw.a1).size());
        // Four beats at 60000 / 240 * 1 = 250 ms apart: the accent comes about 750 ms after start.
        assertTrue(System.nanoTime() - start > 600_000_000L);

        api("stop");
        stop(metronome);
        pool.clearPlayed();
        // 400 ms is longer than one 250 ms beat, so a metronome still running would have ticked.
        Thread.sleep(400);
        assertEquals(0, pool.getResourcePlaybacks(R.raw.a1).size());

        api("playSound", "3");
        assertTrue(pool.wasResourcePlayed(R.raw.c1));
    }

    @Test
    public void loopPlaysTheCadenceSamplesAndStopLoopSilencesIt() throws Exception {
        open();
        api("startLoop", "160", "1");
        LoopService first = run(LoopService.class);
        assertEquals("160", api("getCadenciaLoop"));
        assertEquals("1", api("getMinutes"));
        // Nothing plays until a sample is reported loaded.
        assertEquals(0, loopPlays(LoopService.soundPool160, 160));
        // Marking m10r160 loaded is enough for exactly one sample play.
        shadowOf(LoopService.soundPool160).notifyResourceLoaded(R.raw.m10r160, true);
        waitUntil(() -> loopPlays(LoopService.soundPool160, 160) == 1);

        api("stopLoop");
        stop(first);
        api("startLoop", "170", "1");
        LoopService second = run(LoopService.class);
        shadowOf(LoopService.soundPool170).notifyResourceLoaded(R.raw.m10r170, true);
        waitUntil(() -> loopPlays(LoopService.soundPool170, 170) >= 1);
        // The extra wait gives the stopped 160 service time to play again if it still listened.
        Thread.sleep(300);
        // Only the running service plays: the stopped one no longer answers message 12.
        assertEquals(1, loopPlays(LoopService.soundPool170, 170));
        assertEquals(1, loopPlays(LoopService.soundPool160, 160));
        api("stopLoop");
        stop(second);
    }

    @Test
    @Config(shadows = StopRecordingSoundPool.class)
    public void aNewStartLoopStopsTheLoopThatPlays() throws Exception {
        open();
        api("startLoop", "160", "1");
        LoopService service = run(LoopService.class);
        shadowOf(LoopService.soundPool160).notifyResourceLoaded(R.raw.m10r160, true);
        waitUntil(() -> loopPlays(LoopService.soundPool160, 160) == 1);
        SoundPool playing = LoopService.soundPool160;

        // The running service gets the page's next start, as the system hands it on.
        api("startLoop", "160", "2");
        // Start id 2 hands the second start to the same instance, as a repeated startService does.
        service.onStartCommand(shadowOf(app).getNextStartedService(), 0, 2);
        assertTrue(StopRecordingSoundPool.stopped.contains(playing));
    }

    @Test
    public void loopServiceMPPlaysAndSwapsThroughMediaPlayer() throws Exception {
        List<MediaPlayer> players = new ArrayList<MediaPlayer>();
        // The create listener collects every player the service makes; the info provider gives
        // each source a 1000 ms length so that it can prepare.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        Intent intent = new Intent(app, LoopServiceMP.class)
                .putExtra(Constants.SHARED_PREFERENCES_CADENCIA_LOOP, "165")
                .putExtra(Constants.SHARED_PREFERENCES_MINUTOS_LOOP, "2");
        LoopServiceMP service = Robolectric.buildService(LoopServiceMP.class, intent).create().startCommand(0, 1).get();
        List<DataSource> samples = new ArrayList<DataSource>();
        for (int i = 1; i <= 10; i++) {
            int id = app.getResources().getIdentifier("m" + i + "r165", "raw", app.getPackageName());
            // The ten 165 samples as resource URIs, used to check which one the player was given.
            samples.add(DataSource.toDataSource(app, Uri.parse("android.resource://com.melrelor/" + id)));
        }
        MediaPlayer player = players.get(0);
        waitUntil(() -> shadowOf(player).getOnPreparedListener() != null);
        // Idling runs the prepared callback, which starts playback.
        idle();
        assertTrue(player.isPlaying());
        DataSource sample = shadowOf(player).getDataSource();
        assertTrue(samples.contains(sample));

        service.stopAndplayLoop(165);
        idle();
        assertTrue(player.isPlaying());
        assertTrue(samples.contains(shadowOf(player).getDataSource()));
        // Swapping keeps the same player but loads a different sample.
        assertNotEquals(sample, shadowOf(player).getDataSource());

        // A second start replaces the player, and the one that played is released.
        service.onStartCommand(intent, 0, 2);
        // END is the state a player reaches after release().
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        MediaPlayer second = players.get(1);
        waitUntil(() -> shadowOf(second).getOnPreparedListener() != null);
        idle();
        assertTrue(second.isPlaying());

        service.onDestroy();
        // onDestroy makes no new player and leaves the second one stopped.
        assertEquals(2, players.size());
        assertTrue(!second.isPlaying());
    }
}
