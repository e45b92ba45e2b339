/*
 * Checks that the metrica wrapper passes plain events and events with JSON parameters to the
 * activated SDK, whose own log lines under the "AppMetrica" tag are awaited.
 */
package com.jaldania.trains;

import com.yandex.metrica.YandexMetrica;
import com.yandex.metrica.YandexMetricaConfig;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class MetricaTest extends RunnerCase
{
    @Test
    public void eventsReachTheActivatedSdk() throws Exception
    {
        // the app's start activates the SDK with its key
        YandexMetrica.activate(RunnerActivity.CurrentActivity,
                YandexMetricaConfig.newConfigBuilder(System.getProperty("metrica.api.key")).withLogs().build());

        gm_yandex_metrica metrica = new gm_yandex_metrica();
        metrica.reportEvent("level_start");
        metrica.reportEvent_ext("purchase", "{\"a\":\"b\"}");

        // The JSON parameter {"a":"b"} is logged once under "yoyo" as event->key->value.
        assertEquals(1, logged("yoyo", "$$ purchase->a->b").size());
        waitFor("AppMetrica", "Event received: level_start");
        waitFor("AppMetrica", "Event received: purchase. With value: {\"a\":\"b\"}");
    }
}
