/*
 * Writes a gas, an electricity and a water reading to TableMeterReading against the Robolectric
 * application, reads them back and deletes one. It checks that rows come back in insertion order,
 * as their subclass and with their fields.
 */
package com.ralvibex.glideutilities.sqlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ralvibex.glideutilities.jackson.tenant.dashboard.ElectricityReading;
import com.ralvibex.glideutilities.jackson.tenant.dashboard.GasReading;
import com.ralvibex.glideutilities.jackson.tenant.dashboard.MeterReading;
import com.ralvibex.glideutilities.jackson.tenant.dashboard.WaterReading;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The offline readings table keeps a reading of each service until it is deleted. */
@RunWith(RobolectricTestRunner.class)
public class TableMeterReadingTest {

    /**
     * Every reading gets id 3001, so rows are told apart by getReadingId and not by getId.
     */
    private static MeterReading reading(MeterReading meterReading, String service, String reading, String reading2) {
        meterReading.setId(3001);
        meterReading.setService(service);
        meterReading.setDate("01/12/2026");
        meterReading.setReading(reading);
        meterReading.setReading2(reading2);
        return meterReading;
    }

    @Test
    public void storesEachServiceAndDeletesOne() {
        TableMeterReading table = new TableMeterReading(RuntimeEnvironment.getApplication());
        table.addMeterReading(reading(new GasReading(), "gas", "1200", ""));
        // Only electricity has a second reading; gas and water pass an empty one.
        table.addMeterReading(reading(new ElectricityReading(), "electricity", "5400", "2100"));
        table.addMeterReading(reading(new WaterReading(), "water", "88", ""));

        List<MeterReading> readings = table.getAllReadings();
        assertEquals(3, readings.size());
        // The list is typed MeterReading, so instanceof shows that each row comes back as the
        // subclass it was saved as.
        assertTrue(readings.get(0) instanceof GasReading);
        assertTrue(readings.get(1) instanceof ElectricityReading);
        assertEquals("2100", readings.get(1).getReading2());
        assertTrue(readings.get(2) instanceof WaterReading);
        assertEquals(3001, readings.get(2).getId());

        // Deleting the middle row leaves gas and water, so water moves to index 1.
        table.deleteReading(readings.get(1).getReadingId());
        readings = table.getAllReadings();
        assertEquals(2, readings.size());
        assertEquals("water", readings.get(1).getService());
    }
}
