/*
 * Checks TimeManager's ifRest answers and rest listener, CalendarUtil.desToMin, and the three pay
 * outcomes of ParentsCenter, each on a fresh UnityTestHost. The time test writes the saved count
 * straight into SpUtil under the context TimeManager kept, after stopping the count so no tick
 * overwrites it.
 */
package com.gq.hp.downloadlib.parentscenter;

import android.app.Application;

import com.gq.hp.downloadlib.commen.LoginStateHolder;
import com.gq.hp.downloadlib.http.HttpSender;
import com.gq.hp.downloadlib.utils.SpUtil;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import standin.ProductServer;
import support.UnityTestHost;

import static com.gq.hp.downloadlib.parentscenter.ParentsSocialJobsTest.hm;
import static com.gq.hp.downloadlib.parentscenter.ParentsSocialJobsTest.timeContext;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The rules the parents-centre jobs rest on: rest answers, time texts, pay branches.
 */
@RunWith(RobolectricTestRunner.class)
public class ParentsCenterRulesTest {

    private UnityTestHost host;
    private Application app;

    @Before
    public void setUp() throws Exception {
        host = new UnityTestHost();
        app = host.activity.getApplication();
    }

    @After
    public void tearDown() {
        // Cancels the count so no tick from this test runs on into the next.
        TimeManager.getInstance(app).cancelFuture();
        host.stop();
    }

    // ifRest: 0 switches off, 3 outside the window, 1 using, 2 resting; a used-up count starts a
    // rest and tells the listener. Both day kinds are set, windows are relative to now. Before the
    // window the rest ends when it begins.
    @Test
    public void ifRestAnswers() throws Exception {
        TimeManager time = TimeManager.getInstance(app);
        final AtomicInteger rests = new AtomicInteger();
        time.addRestListener(new TimeManager.RestListener() {
            @Override
            public void onRest() {
                rests.incrementAndGet();
            }
        });
        // Starts from no saved count, so the first answers depend only on the limits.
        stopCount(time);
        SpUtil.putString(timeContext(), "timeUse", "");

        time.saveTimeLimit(limits(false, hm(-60), hm(60)));
        assertEquals(0, time.ifRest());
        time.saveTimeLimit(limits(true, hm(60), hm(120)));
        assertEquals(3, time.ifRest());
        long begin = time.getRestEnd() - System.currentTimeMillis();
        // hm drops seconds: at 10:30:45 hm(60) is 11:30, 59 min 15 s away, so the gap is just
        // under 60 minutes and 58 leaves slack.
        assertTrue(String.valueOf(begin), begin > 58 * 60000 && begin <= 60 * 60000);
        time.saveTimeLimit(limits(true, hm(-60), hm(60)));
        assertEquals(1, time.ifRest());

        stopCount(time);
        // A saved rest with 120 s left gives answer 2 and a rest end up to 120 s ahead; loading a
        // saved rest does not call the listener.
        SpUtil.putString(timeContext(), "timeUse", "{\"type\":1,\"leftTime\":120000}");
        assertEquals(2, time.ifRest());
        long end = time.getRestEnd();
        assertTrue(end > System.currentTimeMillis() + 100000 && end <= System.currentTimeMillis() + 120000);
        assertEquals(0, rests.get());

        // One second of use left: the first tick ends it and a 5 minute rest begins.
        stopCount(time);
        SpUtil.putString(timeContext(), "timeUse", "{\"type\":0,\"leftTime\":1000}");
        assertEquals(1, time.ifRest());
        // Polls up to 250 steps of 20 ms until the saved count switches to type 1, a rest.
        for (int i = 0; i < 250 && !SpUtil.getString(timeContext(), "timeUse").contains("\"type\":1"); i++) {
            Thread.sleep(20);
        }
        assertEquals(1, rests.get());
        assertEquals(2, time.ifRest());
        // The 5 minute rest from limits ends more than 4 minutes from now.
        assertTrue(time.getRestEnd() > System.currentTimeMillis() + 4 * 60000);
    }

    @Test
    public void desToMin() {
        // Minutes from a duration text, e.g. 60 for the one-hour text.
        assertEquals(5, CalendarUtil.desToMin("5分钟"));
        assertEquals(60, CalendarUtil.desToMin("1小时"));
    }

    // Pay flow: bought -> true without an order; cancelled payment (-2) -> false at once, without a
    // pay check; prepay refused -> false.
    @Test
    public void payBranches() throws Exception {
        ParentsCenter centre = new ParentsCenter(host.activity);
        final List<Boolean> results = Collections.synchronizedList(new ArrayList<Boolean>());
        // Collects each isBuy report in order; the list is synchronized since reports may arrive
        // from another thread.
        centre.addIsBuyListener(new ParentsCenter.IsBuyListener() {
            @Override
            public void isBuy(boolean isbuy) {
                results.add(isbuy);
            }
        });

        LoginStateHolder.saveLoginState(app, "4004", "", "Tom", "1", "2019-1-1", "");
        // The server marks 4004 as paid, so toPay answers true and no prepay request for 4004 is
        // sent, as checked below.
        host.server.markPaid("4004");
        centre.toPay();
        awaitSize(results, 1);
        assertEquals(Collections.singletonList(true), results);
        assertFalse(host.server.requests().toString().contains("pay_prepay?uid=4004"));

        PayResp cancelled = new PayResp();
        cancelled.errCode = -2;
        // Asserted without waiting, so the false report for errCode -2 happens inside onPayResp.
        centre.onPayResp(cancelled);
        assertEquals(asList(true, false), results);

        LoginStateHolder.saveLoginState(app, "5005", "", "Tom", "1", "2019-1-1", "");

        File data = Files.createTempDirectory("refused").toFile();
        // Copies the example data so the refusing server answers everything else as usual, with
        // only pay_prepay.json replaced by a failure.
        for (File file : new File("example/data").listFiles()) {
            Files.copy(file.toPath(), new File(data, file.getName()).toPath());
        }
        Files.write(new File(data, "pay_prepay.json").toPath(), "{\"result\":\"fail\"}".getBytes(StandardCharsets.UTF_8));
        ProductServer refusing = ProductServer.start(data);
        System.setProperty(HttpSender.SERVER_PROPERTY, refusing.baseUrl());
        try {
            centre.toPay();
            // The third report, index 2, is the answer to this refused prepay.
            awaitSize(results, 3);
            assertEquals(false, results.get(2));
            assertTrue(refusing.requests().toString().contains("pay_prepay?uid=5005"));
        } finally {
            // Restores the host's server even when an assertion fails, since the property is
            // JVM-wide.
            System.setProperty(HttpSender.SERVER_PROPERTY, host.server.baseUrl());
            refusing.stop();
        }
    }

    private void awaitSize(List<Boolean> results, int size) {
        // Polls up to 250 steps of 20 ms; the exact size check also fails on extra reports.
        for (int i = 0; i < 250 && results.size() < size; i++) {
            host.run(20);
        }
        assertEquals(size, results.size());
    }

    // Stops the running count and lets a tick in flight finish before the test writes the count.
    private static void stopCount(TimeManager time) throws InterruptedException {
        time.cancelFuture();
        Thread.sleep(50);
    }

    // The same switch, window, 1 hour of use and 5 minutes of rest for workdays and weekends.
    private static TimeLimitBean limits(boolean open, String begin, String end) {
        return new TimeLimitBean(open, open, begin, end, "1小时", "5分钟", begin, end, "1小时", "5分钟");
    }
}
