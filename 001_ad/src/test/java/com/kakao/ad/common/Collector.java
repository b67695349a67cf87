package com.kakao.ad.common;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.rules.ExternalResource;

import java.util.ArrayList;
import java.util.List;

import stubs.CollectorStub;

/**
 * Starts the collector stand-in for each test and points the SDK at it through its setting.
 */
public class Collector extends ExternalResource {

    private CollectorStub stub;

    @Override
    protected void before() throws Throwable {
        stub = CollectorStub.start(0);
        System.setProperty(CommonConfig.BASE_URL_PROPERTY, stub.url());
    }

    @Override
    protected void after() {
        stub.stop();
    }

    /** Waits for count bodies and returns them as JSON. */
    public List<JSONObject> received(int count) throws Exception {
        List<JSONObject> bodies = new ArrayList<>();
        for (String body : stub.await(count, 10000)) {
            bodies.add(new JSONObject(body));
        }
        assertEquals(count, bodies.size());
        return bodies;
    }

    /** How many bodies have come after waiting a second more, to tell that no more come. */
    public int countAfterASecond() throws InterruptedException {
        Thread.sleep(1000);
        return stub.bodies().size();
    }
}
