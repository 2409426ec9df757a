/*
 * Runs the whole pong sketch in-process and drives it as a player would. Commands go out as raw
 * HTTP requests to port 8080. Every read or write of sketch fields and pixels is queued through
 * afterDraw, and AfterDraw.post runs it on the animation thread, so it never interleaves with
 * draw. The test thread blocks on frameCount through waitFor and frames. Because one sketch serves
 * every test, play() resets scores, paddles and ball before each game test.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Queue;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.IntSupplier;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import processing.core.PApplet;

/**
 * Drives the real sketch: one pong for the whole class, commands sent over HTTP to port 8080,
 * fields and pixels read on the sketch's own thread once a frame has been drawn. The tests run in
 * the order of the jobs in jobs.md.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PongTest {
    /**
     * Opaque ARGB values in the form PApplet.get returns, compared exactly against sampled pixels.
     */
    static final int WHITE = 0xFFFFFFFF;
    static final int BLACK = 0xFF000000;
    /**
     * Shared by all tests, so state left by one test carries into the next unless play()
     * overwrites it.
     */
    static final pong sketch = new pong();
    /**
     * A concurrent queue because the test thread adds steps while the sketch thread polls them.
     */
    static final Queue<Runnable> afterDraw = new ConcurrentLinkedQueue<>();

    /** Runs one queued step a frame on the sketch's thread, right after draw(). */
    public static class AfterDraw {
        /**
         * Processing calls this after every draw because it is registered under "post". It runs at
         * most one step per frame, so two queued reads land on different frames; the paddle and
         * ball tests rely on that to see frameCount advance between reads.
         */
        public void post() {
            Runnable step = afterDraw.poll();
            if (step != null) {
                step.run();
            }
        }
    }

    @BeforeClass
    public static void start() {
        // Registered before runSketch so that the queue is drained from the very first frame.
        sketch.registerMethod("post", new AfterDraw());
        PApplet.runSketch(new String[] { "pong" }, sketch);
        // Waits past the first frames so setup has run and width, height and the title page exist
        // before any test reads them.
        waitFor(() -> sketch.frameCount > 2);
    }

    static <T> T atFrameEnd(Callable<T> step) throws Exception {
        // The FutureTask lets the test thread wait for the result. An exception thrown on the
        // sketch thread comes back from get as an ExecutionException, and a step that has not run
        // within 30 s ends in a TimeoutException.
        FutureTask<T> task = new FutureTask<>(step);
        afterDraw.add(task);
        return task.get(30, TimeUnit.SECONDS);
    }

    /** Polls frameCount until the condition holds, for at most 600 frames (or 30 s if frames stop). */
    static void waitFor(BooleanSupplier condition) {
        // The frame limit bounds the wait while frames are running, and the wall-clock deadline
        // covers a sketch whose frameCount has stopped. The assert evaluates the condition once
        // more, so a miss fails with the frame reached.
        int last = sketch.frameCount + 600;
        long deadline = System.currentTimeMillis() + 30_000;
        while (!condition.getAsBoolean() && sketch.frameCount < last && System.currentTimeMillis() < deadline) {
            Thread.onSpinWait();
        }
        assertTrue("condition not reached by frame " + sketch.frameCount, condition.getAsBoolean());
    }

    static void frames(int count) {
        // For example, at frameCount 100 with count 5, this returns once frameCount is 105 or
        // more.
        int until = sketch.frameCount + count;
        waitFor(() -> sketch.frameCount >= until);
    }

    static String send(String request) throws Exception {
        try (Socket socket = new Socket("localhost", 8080)) {
            socket.setSoTimeout(10_000);
            OutputStream out = socket.getOutputStream();
            // The blank line ends the HTTP/1.0 request. readAllBytes returns only when the server
            // closes the connection, and a server that never closes it makes the read fail after
            // the 10 s timeout.
            out.write((request + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            out.flush();
            InputStream in = socket.getInputStream();
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    static void command(String letter) throws Exception {
        // The reply is discarded; callers check the command's effect on the sketch instead.
        send("GET /?commande=" + letter + " HTTP/1.0");
    }

    /** Starts play with both scores at 0, the paddles still at 200 and the ball in mid-field. */
    static void play() throws Exception {
        command("s");
        // The reset runs on the sketch thread after the command has been answered, so it overrides
        // whatever start values the command set, and no draw sees it half done.
        atFrameEnd(() -> {
            sketch.SCORE_GAUCHE = 0;
            sketch.SCORE_DROIT = 0;
            sketch.movingLeftPaddleUp = sketch.movingLeftPaddleDown = false;
            sketch.movingRightPaddleUp = sketch.movingRightPaddleDown = false;
            sketch.raquetteGauche = sketch.raquetteDroite = 200;
            return ball(200, 200, 2, 2);
        });
    }

    /** Places the ball as if it had come from one step back; call on the sketch's thread. */
    static Void ball(int x, int y, int dx, int dy) {
        sketch.ballX = x;
        sketch.ballY = y;
        // For example, ball(6, 300, -2, -2) sets the previous position to (8, 302).
        sketch.prevBallX = x - dx;
        sketch.prevBallY = y - dy;
        sketch.deplacementX = dx;
        sketch.deplacementY = dy;
        return null;
    }

    @Test
    public void job1_startShowsTitlePage() throws Exception {
        assertEquals(400, sketch.width);
        assertEquals(500, sketch.height);
        frames(3);
        // No command has been received yet, so times is 0 and Value still holds "--".
        assertEquals(0, sketch.times);
        assertEquals("--", sketch.Value);
        assertEquals(400, sketch.background2.width); // GameStart has drawn the placeholder and fitted it
        boolean redTitle = atFrameEnd(() -> {
            // Scans row 85 from x 140 to 259 for one clearly red pixel.
            for (int x = 140; x < 260; x++) {
                int c = sketch.get(x, 85);
                if (sketch.red(c) > 200 && sketch.green(c) < 80 && sketch.blue(c) < 80) {
                    return true;
                }
            }
            return false;
        });
        assertTrue("PONG in red on the title page", redTitle);
    }

    @Test
    public void job2_requestSetsLastCommandAndIsAnswered() throws Exception {
        String reply = send("GET /?commande=z HTTP/1.0");
        assertTrue(reply, reply.startsWith("HTTP/1.0 200 OK\nContent-Type: text/html\n\n"));
        assertTrue(reply, reply.endsWith("Ip Valide vous pouvez continuer"));
        assertEquals("z", sketch.Value);

        // The favicon request gets the same reply but leaves Value at "z".
        assertEquals(reply, send("GET /favicon.ico HTTP/1.0"));
        assertEquals("z", sketch.Value);
        command("e");
    }

    @Test
    public void job3_startDrawsField() throws Exception {
        // Before play starts, this pixel is white.
        assertEquals(WHITE, (int) atFrameEnd(() -> sketch.get(100, 410)));
        play();
        assertEquals(1, sketch.times);
        frames(2);
        assertNotEquals("ground", WHITE, (int) atFrameEnd(() -> sketch.get(100, 410)));
        assertNotEquals("net", WHITE, (int) atFrameEnd(() -> sketch.get(205, 30)));
    }

    @Test
    public void job4_leftPaddle() throws Exception {
        paddle("z", "b", "e", () -> sketch.raquetteGauche);
    }

    @Test
    public void job5_rightPaddle() throws Exception {
        paddle("g", "d", "f", () -> sketch.raquetteDroite);
    }

    static void paddle(String up, String down, String stop, IntSupplier top) throws Exception {
        play();
        command(up);
        int[] first = atFrameEnd(() -> new int[] { sketch.frameCount, top.getAsInt() });
        int[] next = atFrameEnd(() -> new int[] { sketch.frameCount, top.getAsInt() });
        // The paddle moves 5 per frame: if 3 frames pass between the two reads, the top falls by
        // 15.
        assertEquals(-5 * (next[0] - first[0]), next[1] - first[1]);
        // The top stops at 0 and at 350, and it stays there five frames later.
        waitFor(() -> top.getAsInt() == 0);
        frames(5);
        assertEquals(0, (int) atFrameEnd(top::getAsInt));

        command(down);
        waitFor(() -> top.getAsInt() == 350);
        frames(5);
        assertEquals(350, (int) atFrameEnd(top::getAsInt));

        command(up);
        waitFor(() -> top.getAsInt() < 300);
        command(stop);
        // After the stop command the position read must hold through the next frames.
        int stopped = atFrameEnd(top::getAsInt);
        frames(5);
        assertEquals(stopped, (int) atFrameEnd(top::getAsInt));
    }

    @Test
    public void job6_ballMovesAndMissScores() throws Exception {
        play();
        int[] first = atFrameEnd(() -> new int[] { sketch.frameCount, sketch.ballX, sketch.ballY });
        int[] next = atFrameEnd(() -> new int[] { sketch.frameCount, sketch.ballX, sketch.ballY });
        // With a step of 2 on both axes, each frame adds 2 to ballX and 2 to ballY.
        int steps = next[0] - first[0];
        assertEquals(2 * steps, next[1] - first[1]);
        assertEquals(2 * steps, next[2] - first[2]);

        // The left paddle stands at 200-260, the ball passes at y 300: a miss on the left side.
        atFrameEnd(() -> ball(6, 300, -2, -2));
        // The score is read only once ballX is back at 10 or beyond.
        waitFor(() -> sketch.ballX >= 10);
        assertEquals(1.0f, sketch.SCORE_DROIT, 0);
        assertEquals(0f, sketch.SCORE_GAUCHE, 0);

        // On the right the ball passes at the left paddle's height, far from the right paddle.
        atFrameEnd(() -> {
            // Moves the right paddle to the top, well away from y 220.
            sketch.raquetteDroite = 0;
            return ball(394, 220, 2, 2);
        });
        waitFor(() -> sketch.ballX <= 390);
        assertEquals(1.0f, sketch.SCORE_GAUCHE, 0);
    }

    @Test
    public void job6_paddleSendsBallBackWithoutScore() throws Exception {
        play();
        atFrameEnd(() -> ball(30, 230, -2, -2));
        // A sign change in deplacementX marks the hit, and ballX above 10 shows the turn happened
        // at the paddle.
        waitFor(() -> sketch.deplacementX > 0);
        assertTrue("turned at the paddle, x = " + sketch.ballX, sketch.ballX > 10);
        assertEquals(0f, sketch.SCORE_DROIT, 0);
    }

    @Test
    public void job7_fiveShowsResultAndSixEndsMatch() throws Exception {
        play();
        atFrameEnd(() -> {
            // 4.5 plus one left-side miss gives 5.5, which passes the threshold of 5.
            sketch.SCORE_DROIT = 4.5f;
            return ball(6, 300, -2, -2);
        });
        waitFor(() -> sketch.SCORE_DROIT >= 5);
        // Samples one field pixel and one pixel in each half of the result screen.
        int[] screen = atFrameEnd(() -> new int[] { sketch.get(100, 300), sketch.get(155, 75), sketch.get(355, 75) });
        assertEquals("black result screen", BLACK, screen[0]);
        assertEquals("YOU LOSE on the left half", WHITE, screen[1]);
        assertEquals("YOU WIN on the right half", BLACK, screen[2]);

        // A further miss past 5 ends the match: times returns to 0 and both scores are cleared.
        atFrameEnd(() -> ball(6, 300, -2, -2));
        waitFor(() -> sketch.times == 0);
        assertEquals(0f, sketch.SCORE_DROIT, 0);
        assertEquals(0f, sketch.SCORE_GAUCHE, 0);
    }

    @Test
    public void job7_leftWinnerShownOnLeftHalf() throws Exception {
        play();
        // The assignment is an expression whose int value is boxed, so the lambda is a valid
        // Callable.
        atFrameEnd(() -> sketch.SCORE_GAUCHE = 5);
        int[] screen = atFrameEnd(() -> new int[] { sketch.get(155, 75), sketch.get(355, 75) });
        assertEquals("YOU WIN on the left half", BLACK, screen[0]);
        assertEquals("YOU LOSE on the right half", WHITE, screen[1]);
    }
}
